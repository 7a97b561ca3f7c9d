package com.dalmezo.edu.opensdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.dalmezo.edu.opensdk.pay.PayResultEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * <pre>
 *     desc  : 支付宝 SDK 封装：支付结果以 PayResultEvent 发出（0 成功，-2 取消，-1 失败）
 * </pre>
 */

public class AlipayOpenAPI {

    /**
     * 支付宝 resultStatus：9000 成功，6001 用户取消；其余（4000 失败、8000 处理中、6002 网络错误等）按失败处理，
     * 订单状态以服务端为准
     */
    private static final String STATUS_SUCCESS = "9000";
    private static final String STATUS_CANCEL = "6001";

    private Activity mActivity;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public AlipayOpenAPI(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 调起支付宝支付
     *
     * @param orderInfo 服务端签名后的订单串
     */
    public void pay(String orderInfo) {
        // PayTask blocks until the pay flow ends, so it runs on its own thread; the event is
        // posted back on the main thread.
        new Thread(() -> {
            String status = null;
            try {
                PayTask payTask = new PayTask(mActivity);
                Map<String, String> result = payTask.payV2(orderInfo, true);
                if (result != null) {
                    status = result.get("resultStatus");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            PayResultEvent event = new PayResultEvent();
            if (STATUS_SUCCESS.equals(status)) {
                event.setCode(PayResultEvent.CODE_SUCCESS);
            } else if (STATUS_CANCEL.equals(status)) {
                event.setCode(PayResultEvent.CODE_CANCEL);
            } else {
                event.setCode(PayResultEvent.CODE_FAILURE);
            }
            event.setMsg("(alipay:" + status + ")");
            mMainHandler.post(() -> EventBus.getDefault().post(event));
        }).start();
    }
}
