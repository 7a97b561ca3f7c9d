package com.dalmezo.tim.presentation.viewfeatures;

import com.tencent.TIMFriendFutureItem;

import java.util.List;

/**
 * Receives friendship messages: either the full list, or one latest item with an estimated unread
 * count.
 */
public interface FriendshipMessageView{

    /**
     * 好友关系链消息（全量）
     */
    void onGetFriendshipMessage(List<TIMFriendFutureItem> msgs);

    /**
     * 好友关系链消息（增量）
     */
    void onGetFriendshipLastMessage(TIMFriendFutureItem msg,long unreadCntEstimate);

}
