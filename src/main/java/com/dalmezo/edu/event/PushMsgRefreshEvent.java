package com.dalmezo.edu.event;

/**
 * 推送未读数变化，消息页刷新对应类别的红点
 */
public class PushMsgRefreshEvent {

    /**
     * 类别: 1 课程提醒, 2 作业提醒, 3 系统消息, 4 学校公告
     */
    private int msgType;

    public PushMsgRefreshEvent(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }
}
