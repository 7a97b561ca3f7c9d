package com.dalmezo.tim.presentation.viewfeatures;

import com.tencent.TIMUserProfile;

import java.util.List;

/**
 * Receives a list of user profiles for display.
 */
public interface FriendInfoView{

    void showUserInfo(List<TIMUserProfile> profiles);
}
