package com.dalmezo.tim.presentation.viewfeatures;

import com.tencent.TIMFriendGroup;
import com.tencent.TIMUserProfile;

import java.util.List;

/**
 * Receives the user's friend groups and, separately, the member profiles of one named group.
 */
public interface MyFriendGroupInfo extends MvpView{

    void showMyGroupList(List<TIMFriendGroup> myFriendGroup);
    void showGroupMember(String groupName,List<TIMUserProfile> members);
}
