package com.dalmezo.tim.model;

import org.litepal.crud.DataSupport;

/**
 * 群组@提醒记录(类与表对应)
 * <p>
 *     gId: 群组ID; cId: 被@的当前用户ID; remind: 是否有未读的@消息
 * <p>
 *     以 "gId = ? and cId = ?" 为键, 收到@时置 true, 进入该群聊天时清除
 */
public class IMGroupRemindEntity extends DataSupport {

    private String gId;
    private String cId;
    private boolean remind;

    public IMGroupRemindEntity() {
    }

    public void setgId(String gId) {
        this.gId = gId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }
}
