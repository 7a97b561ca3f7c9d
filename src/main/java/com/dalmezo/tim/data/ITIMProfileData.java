/*
 * Contract through which the app supplies user and group profiles by id.
 */
package com.dalmezo.tim.data;

public interface ITIMProfileData {
    TIMUserInfo getUserInfo(String userId);

    TIMGroupInfo getGroupInfo(String groupId);
}
