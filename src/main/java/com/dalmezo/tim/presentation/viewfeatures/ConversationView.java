/*
 * Conversation list screen, built once from a conversation list and then refreshed or updated per
 * message, friendship notice, group info change or removal.
 */
package com.dalmezo.tim.presentation.viewfeatures;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.List;

public interface ConversationView extends MvpView{

    /**
     * 初始化会话页面
     */
    void initView(List<TIMConversation> conversationList);
    /**
     * 刷新会话列表
     */
    void refresh();

    /**
     * 更新消息
     */
    void updateMessage(TIMMessage message);

    /**
     * 好友关系链更新时的通知
     */
    void updateFriendshipMessage();
    void updateGroupInfo(TIMGroupCacheInfo info);
    /**
     * Drops the conversation whose identifier matches.
     */
    void removeConversation(String identify);
}
