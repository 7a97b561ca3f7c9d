package com.dalmezo.tim.presentation.viewfeatures;

import com.tencent.TIMFriendStatus;

/**
 * Receives status results for adding or deleting a friend and for moving a friend into a named
 * group.
 */
public interface FriendshipManageView{

    /**
     * 添加好友结果
     */
    void onAddFriend(TIMFriendStatus status);

    /**
     * 删除好友结果
     */
    void onDelFriend(TIMFriendStatus status);

    void onChangeGroup(TIMFriendStatus status, String groupName);
}
