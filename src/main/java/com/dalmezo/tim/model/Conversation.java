/*
 * Defines the contract for one row of the conversation list. Subclasses supply the avatar, name,
 * unread count, last-message summary and time, and they handle opening the chat and marking it
 * read; the shared id, type and name fields are left for them to fill.
 */
package com.dalmezo.tim.model;

import android.content.Context;
import android.text.SpannableString;

import com.tencent.TIMConversationType;

/**
 * 会话数据(会话列表的一行)
 */
public abstract class Conversation {

    //会话对象id
    protected String identify;

    //会话类型
    protected TIMConversationType type;

    //会话对象名称
    protected String name;

    public Conversation() {
    }

    /**
     * 获取头像
     */
    public abstract int getAvatar();

    /**
     * 跳转到聊天界面或会话详情
     *
     * @param context 跳转上下文
     */
    public abstract void navToDetail(Context context);

    /**
     * 获取最后一条消息摘要
     */
    public abstract String getLastMessageSummary();

    /**
     * 获取最后一条消息摘要(带颜色标记)
     */
    public abstract SpannableString getLastMessageSummaryWithSpan();

    /**
     * 获取名称
     */
    public abstract String getName();

    /**
     * 获取未读消息数量
     */
    public abstract long getUnreadNum();

    /**
     * 将所有消息标记为已读
     */
    public abstract void readAllMessage();

    /**
     * 获取最后一条消息的时间(秒)
     */
    public abstract long getLastMessageTime();
}
