/*
 * Wraps the WeChat open SDK for payment and web-page sharing. Every call builds and registers a
 * fresh IWXAPI, either for the configured wx_app_id or, for payment, for the id supplied with the
 * order. pay copies server values into a PayReq unchanged; when WeChat is missing or rejects the
 * request, it posts a failure PayResultEvent on the main thread itself. shareUrl builds a webpage
 * message, and toThumbData shrinks an optional JPEG thumbnail to the size limit.
 */
package com.dalmezo.edu.opensdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalmezo.edu.R;
import com.dalmezo.edu.opensdk.pay.PayResultEvent;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;

/**
 * <pre>
 *     desc  : 微信开放平台 SDK 封装：支付、网页分享（会话 / 朋友圈）
 *             AppID 为本安装的设置：res/values/strings_opensdk.xml 中的 wx_app_id（不含任何密钥）
 * </pre>
 */

public class WXOpenAPI {

    /**
     * 分享场景：0 会话，1 朋友圈
     */
    public static final int SCENE_SESSION = 0;
    public static final int SCENE_TIMELINE = 1;

    /**
     * 微信缩略图上限 32K，边长取 150 像素
     */
    private static final int THUMB_SIZE = 150;
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    private Context mContext;

    public WXOpenAPI(Context context) {
        this.mContext = context;
    }

    /**
     * 配置的微信 AppID
     */
    public String getAppId() {
        return mContext.getString(R.string.wx_app_id);
    }

    /**
     * 创建并注册 IWXAPI（WXPayEntryActivity 用它处理微信回调）
     */
    public IWXAPI createWXAPI() {
        return createWXAPI(getAppId());
    }

    private IWXAPI createWXAPI(String appId) {
        // A new instance is created and registered on each call; nothing is cached between calls.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
        api.registerApp(appId);
        return api;
    }

    /**
     * 调起微信支付。参数为服务端统一下单后返回的值，原样放入 PayReq。
     * The result comes back through WXPayEntryActivity. When the request cannot even be handed to
     * WeChat (not installed, rejected), a failure PayResultEvent is posted here instead, so the
     * pay screen is not left waiting.
     */
    public void pay(String appId, String partnerId, String prepayId, String nonceStr,
                    String timeStamp, String packageValue, String sign) {
        // The order's app id must be the registered one; the configured id is the fallback.
        String payAppId = TextUtils.isEmpty(appId) ? getAppId() : appId;
        IWXAPI api = createWXAPI(payAppId);
        // With WeChat not installed, the failure is posted and no request is built.
        if (!api.isWXAppInstalled()) {
            postPayFailure("(wxpay:未安装微信)");
            return;
        }
        PayReq req = new PayReq();
        req.appId = payAppId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        // false means the request never reached WeChat. On true, the outcome is left to the WeChat
        // callback path.
        if (!api.sendReq(req)) {
            postPayFailure("(wxpay:sendReq)");
        }
    }

    /**
     * 分享网页到微信
     *
     * @param thumb 缩略图，可为 null
     * @param scene 0 会话，1 朋友圈
     */
    public void shareUrl(String title, String description, String webpageUrl, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            byte[] thumbData = toThumbData(thumb);
            if (thumbData != null) {
                msg.thumbData = thumbData;
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "webpage" plus the current milliseconds, giving each share its
        // own id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any scene value other than 1 falls back to the chat session.
        req.scene = scene == SCENE_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        createWXAPI().sendReq(req);
    }

    /**
     * 缩放到 150 像素以内并压缩为 JPEG，超过 32K 时降低质量；仍然过大则不带缩略图
     */
    private byte[] toThumbData(Bitmap bitmap) {
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            // The scale only shrinks, since it is capped at 1. For example, 600×300 gives 150/600
            // = 0.25 and a 150×75 thumbnail, while a 100×80 image keeps its size.
            float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(w, h));
            // Math.max(1, …) keeps very thin images from scaling to a zero side: 3000×10 gives
            // 150×0.5, which truncates to 0 and becomes 150×1.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
            // Tries JPEG quality 90, 70, 50 and 30 and returns the first result of at most 32768
            // bytes. If all four are larger, or anything throws, null is returned and the message
            // goes out without a thumbnail.
            for (int quality = 90; quality >= 30; quality -= 20) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
                byte[] data = out.toByteArray();
                if (data.length <= THUMB_MAX_BYTES) {
                    return data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A new main-looper Handler is made per call, so the event reaches subscribers on the main
     * thread whichever thread pay ran on.
     */
    private void postPayFailure(String msg) {
        PayResultEvent event = new PayResultEvent();
        event.setCode(PayResultEvent.CODE_FAILURE);
        event.setMsg(msg);
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(event));
    }
}
