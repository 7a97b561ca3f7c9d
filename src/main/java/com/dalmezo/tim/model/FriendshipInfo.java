/*
 * Looks up friend profiles in the shared profile cache through one lazily created instance.
 */
package com.dalmezo.tim.model;

import com.dalmezo.tim.data.TIMProfileDataProxy;
import com.dalmezo.tim.data.TIMUserInfo;

/**
 * 好友资料查询, 数据来自 TIMProfileDataProxy 的缓存
 */
public class FriendshipInfo {

    private static FriendshipInfo instance;

    private FriendshipInfo() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized FriendshipInfo getInstance() {
        if (instance == null) {
            instance = new FriendshipInfo();
        }
        return instance;
    }

    /**
     * 获取好友资料, 未知时返回 null
     *
     * @param identify 好友id
     */
    public FriendProfile getProfile(String identify) {
        TIMUserInfo userInfo = TIMProfileDataProxy.getInstance().getUserInfo(identify);
        // Each call wraps the cached record in a fresh FriendProfile; a cache miss gives null.
        return userInfo == null ? null : new FriendProfile(userInfo);
    }
}
