package com.dalmezo.commlib.event;

/**
 * 事件消息类，可使用EventBus发消息
 */
public class SystemMsgEvent {
    /**
     * For MSG_ACCOUNT_OFFLINE, getMsgInfo always returns the fixed INFO_2 text and ignores the
     * stored msgInfo; MSG_TOKEN_DISABLE without a text gives INFO_1. Other codes return the stored
     * text, which is "" when built with the one-argument constructor.
     */
    private int msg;
    private String msgInfo;
    /**
     * token过期
     */
    public final static int MSG_TOKEN_DISABLE = 0;
    /**
     * 被他人（包括自己）顶出
     */
    public final static int MSG_ACCOUNT_OFFLINE = 1;
    /**
     * 腾讯im有新消息提醒
     */
    public final static int MSG_TIM_MSG_NEW = 2;
    /**
     * im未读消息数量提醒
     */
    public final static int MSG_TIM_MSG_UNREAD_COUNT_CHANGE = 3;
    /**
     * im登录成功
     */
    public final static int MSG_TIM_LOGIIN_SUCCESS = 4;


    public SystemMsgEvent(int msg) {
        this.msg = msg;
        this.msgInfo = "";
    }

    public SystemMsgEvent(int msg, String msgInfo) {
        this.msg = msg;
        this.msgInfo = msgInfo;
    }

    public int getMsg() {
        return msg;
    }

    public void setMsg(int msg) {
        this.msg = msg;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getMsgInfo() {
        if (this.msg == MSG_ACCOUNT_OFFLINE) {
            return INFO_2;
        }
        if (this.msg == MSG_TOKEN_DISABLE && (this.msgInfo == null || this.msgInfo.isEmpty())) {
            return INFO_1;
        }
        return this.msgInfo;
    }

    private final static String INFO_1 = "登录信息已过期，请重新登录";
    private final static String INFO_2 = "您的账号已在其他设备登录";
}
