/*
 * Reads a friend's id, display name and avatar URL from a wrapped user record.
 */
package com.dalmezo.tim.model;

import com.dalmezo.tim.data.TIMUserInfo;

/**
 * 好友(单聊对象)资料
 */
public class FriendProfile {

    private TIMUserInfo userInfo;

    public FriendProfile(TIMUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 获取身份标识
     */
    public String getIdentify() {
        return userInfo.gettId();
    }

    /**
     * 获取显示名称, 没有昵称时为身份标识
     */
    public String getName() {
        // A null or empty nickname falls back to the id; e.g. nickname "" with id u1 gives u1.
        if (userInfo.getNickName() == null || userInfo.getNickName().equals("")) {
            return userInfo.gettId();
        }
        return userInfo.getNickName();
    }

    /**
     * 获取头像地址
     */
    public String getAvatarUrl() {
        return userInfo.getImgUrl();
    }
}
