/*
 * Runs a payment screen for one product that is paid by WeChat Pay or Alipay. It reads the product
 * id and amount from the launching intent, then sends them to the server with the user's token. It
 * passes the returned order parameters to UnifyPayInterface, which starts the chosen payment. The
 * outcome returns as a PayResultEvent through EventBus. On success, a handler message triggers a
 * server query by the stored outTradeNo, and the query's outcome opens UnifyPayResultActivity with
 * a true or false "result" extra before this screen finishes. Every request is tagged
 * "UnifyPayActivity", so onDestroy can cancel all of them at once.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.opensdk.pay.PayResultEvent;
import com.dalmezo.edu.opensdk.pay.UnifyPayInterface;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 统一收银台支付页面
 * </pre>
 */
public class UnifyPayActivity extends BaseActivity implements View.OnClickListener {
    private TextView mUpaTvMoney;
    private ImageView mUpaIvWxpaySelect, mUpaIvAlipaySelect;
    /**
     * WeChat Pay is selected until the user taps the Alipay row, and onClick keeps this flag and
     * the two selection icons in step.
     */
    private boolean mCurrentPayIsWX = true;
    private UnifyPayInterface mUnifyPay;
    /**
     * Both values come as strings from the intent extras "id" and "money" and are sent unchanged
     * as productId and payAmount.
     */
    private String mGoodsId, mGoodsMoney;


    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_unify_pay, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "支付订单");
        findViewById(R.id.v_bottom_line).setVisibility(View.GONE);

        // Registration here is paired with the unregister in onDestroy; without it, onMessageEvent
        // would never receive payment results.
        EventBus.getDefault().register(this);

        mUpaTvMoney = findViewById(R.id.upa_tv_money);
        mUpaIvWxpaySelect = findViewById(R.id.upa_iv_wxpay_select);
        mUpaIvAlipaySelect = findViewById(R.id.upa_iv_alipay_select);
        findViewById(R.id.upa_ll_wxpay).setOnClickListener(this);
        findViewById(R.id.upa_ll_alipay).setOnClickListener(this);
        findViewById(R.id.upa_tv_pay).setOnClickListener(this);

        mUnifyPay = new UnifyPayInterface(this);

        mGoodsId = getIntent().getStringExtra("id");
        mGoodsMoney = getIntent().getStringExtra("money");
        // The amount is shown exactly as passed in, with no formatting or validation.
        mUpaTvMoney.setText(mGoodsMoney);
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag stops any pending pay or query request, so its callback will not touch
        // a destroyed activity.
        OkGo.getInstance().cancelTag("UnifyPayActivity");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upa_ll_wxpay:
                mCurrentPayIsWX = true;
                mUpaIvWxpaySelect.setImageResource(R.mipmap.ic_pay_selected);
                mUpaIvAlipaySelect.setImageResource(R.mipmap.ic_pay_unselected);
                break;
            case R.id.upa_ll_alipay:
                mCurrentPayIsWX = false;
                mUpaIvWxpaySelect.setImageResource(R.mipmap.ic_pay_unselected);
                mUpaIvAlipaySelect.setImageResource(R.mipmap.ic_pay_selected);
                break;
            case R.id.upa_tv_pay:
                // The dialog stays up until the request's onSuccess or onError hides it.
                showProgressDialog();
                if (mCurrentPayIsWX)
                    httpWXPay();
                else
                    httpAliPay();
                break;
            default:
                break;
        }
    }

    /**
     * 支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayResultEvent event) {
        //0、支付成功
        //-2、用户取消
        if (event.getCode() == 0){
            showProgressDialog();
            // A success code only starts a check; the 1000 ms delay gives the server time before
            // httpRequestPayResult asks it for the order status. Cancel and other codes only show
            // a toast and leave the user on this screen to try again.
            mHandler.sendEmptyMessageDelayed(ACTION_WHAT_PAY_QUERY, 1000);
        }
        else if(event.getCode() == -2){
            ToastUtil.toast(this, "已取消");
        }
        else{
            ToastUtil.toast(this, "支付失败" + event.getMsg());
        }
    }

    /**
     * 微信支付请求
     */
    private void httpWXPay() {
        // The server prepares a WeChat order for this product and amount, and its data object
        // carries the fields that mUnifyPay.wxPay needs.
        OkGo.<String>post("https://api.example/pay/wxpay")
                .tag("UnifyPayActivity")
                .params("token", App.getCurrentUser().getToken())
                .params("productId", mGoodsId)
                .params("payAmount", mGoodsMoney)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideProgressDialog();
                        ApiResponse resp = new ApiResponse(response.body());
                        if (resp.isResponseOK()) {
                            JSONObject dataObj = resp.getJSONData();
                            if (dataObj != null) {
                                // The trade number is kept so that the later status query can name
                                // this order.
                                mRespOutTradeNo = dataObj.optString("outTradeNo");
                                String appid = dataObj.optString("appid");
                                String partnerid = dataObj.optString("partnerId");
                                String prepayid = dataObj.optString("prepayid");
                                String packageName = dataObj.optString("package");
                                String noncestr = dataObj.optString("noncestr");
                                String timestamp = dataObj.optString("timestamp");
                                String sign = dataObj.optString("sign");
                                // The argument order here differs from the order in which the
                                // fields are read. Any change must keep it matching the wxPay
                                // signature.
                                mUnifyPay.wxPay(appid, partnerid, prepayid, noncestr, timestamp, packageName, sign);
                            }
                        } else {
                            ToastUtil.toast(UnifyPayActivity.this, resp.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideProgressDialog();
                        ToastUtil.toast(UnifyPayActivity.this, "支付失败");
                    }
                });
    }

    /**
     * 支付宝支付请求
     */
    private void httpAliPay() {
        // Works like httpWXPay, but the server returns one signed orderString that is handed to
        // mUnifyPay.aliPay.
        OkGo.<String>post("https://api.example/pay/alipay")
                .tag("UnifyPayActivity")
                .params("token", App.getCurrentUser().getToken())
                .params("productId", mGoodsId)
                .params("payAmount", mGoodsMoney)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideProgressDialog();
                        ApiResponse resp = new ApiResponse(response.body());
                        if (resp.isResponseOK()) {
                            JSONObject dataObj = resp.getJSONData();
                            if (dataObj != null) {
                                mRespOutTradeNo = dataObj.optString("outTradeNo");
                                String orderStr = dataObj.optString("orderString");
                                // If the string is empty, no payment starts and the progress
                                // dialog is already hidden, so the user stays on this screen.
                                if (!TextUtils.isEmpty(orderStr)) {
                                    mUnifyPay.aliPay(orderStr);
                                }
                            }
                        } else {
                            ToastUtil.toast(UnifyPayActivity.this, resp.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideProgressDialog();
                        ToastUtil.toast(UnifyPayActivity.this, "支付失败");
                    }
                });
    }

    /**
     * Message codes for mHandler: 0 queries the server, 1 opens the success result screen and 2
     * opens the failure result screen.
     */
    private static final int ACTION_WHAT_PAY_QUERY = 0x0000;
    private static final int ACTION_WHAT_PAY_SUCCESS = 0x0001; //成功
    private static final int ACTION_WHAT_PAY_FAILURE = 0x0002; //失败
    /**
     * This is written by whichever pay request succeeded last and read by httpRequestPayResult.
     */
    private String mRespOutTradeNo;

    /**
     * 支付状态查询
     */
    private void httpRequestPayResult() {
        // Any OK response from the order query counts as paid, and any other response or network
        // error counts as failed. Both outcomes go through mHandler after 200 ms.
        OkGo.<String>post("https://api.example/pay/orderquery")
                .tag("UnifyPayActivity")
                .params("token", App.getCurrentUser().getToken())
                .params("outTradeNo", mRespOutTradeNo)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideProgressDialog();
                        ApiResponse resp = new ApiResponse(response.body());
                        if (resp.isResponseOK()) {
                            mHandler.sendEmptyMessageDelayed(ACTION_WHAT_PAY_SUCCESS, 200);
                        } else {
                            mHandler.sendEmptyMessageDelayed(ACTION_WHAT_PAY_FAILURE, 200);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideProgressDialog();
                        mHandler.sendEmptyMessageDelayed(ACTION_WHAT_PAY_FAILURE, 200);
                    }
                });
    }


    /**
     * The handler is created during activity construction, so its messages run on the thread that
     * built the activity. Delayed messages are therefore handled in order on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_WHAT_PAY_QUERY:
                    httpRequestPayResult();
                    break;
                case ACTION_WHAT_PAY_SUCCESS:
                    // The "result" boolean is the only data passed to the result screen.
                    Intent intent = new Intent(UnifyPayActivity.this, UnifyPayResultActivity.class);
                    intent.putExtra("result", true);
                    startActivity(intent);
                    // The enter-from-bottom transition pairs with the exit-to-top transition that
                    // UnifyPayResultActivity applies in its finish.
                    UnifyPayActivity.this.overridePendingTransition(R.anim.anim_activity_trans_enter_from_bottom, R.anim.anim_activity_trans_not_ani);
                    // Finishing removes the payment screen, so leaving the result screen does not
                    // return to it.
                    UnifyPayActivity.this.finish();
                    break;
                case ACTION_WHAT_PAY_FAILURE:
                    intent = new Intent(UnifyPayActivity.this, UnifyPayResultActivity.class);
                    intent.putExtra("result", false);
                    startActivity(intent);
                    UnifyPayActivity.this.overridePendingTransition(R.anim.anim_activity_trans_enter_from_bottom, R.anim.anim_activity_trans_not_ani);
                    UnifyPayActivity.this.finish();
                    break;
            }
        }
    };

}
