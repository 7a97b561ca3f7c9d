package com.dalmezo.edu.opensdk.pay;

/**
 * <pre>
 *     desc  : 支付结果事件（EventBus）：微信 WXPayEntryActivity、支付宝 AlipayOpenAPI 发出，UnifyPayActivity 接收
 *             code : 0 支付成功，-2 用户取消，-1 支付失败
 * </pre>
 */

public class PayResultEvent {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILURE = -1;
    public static final int CODE_CANCEL = -2;

    /**
     * Starts as failure: a sender that never sets the code (e.g. an unknown WeChat answer) must not
     * count as paid.
     */
    private int code = CODE_FAILURE;
    private String msg;

    public PayResultEvent() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
