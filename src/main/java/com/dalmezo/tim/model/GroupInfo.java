/*
 * Looks up group names in the shared profile cache through one lazily created instance.
 */
package com.dalmezo.tim.model;

import com.dalmezo.tim.data.TIMGroupInfo;
import com.dalmezo.tim.data.TIMProfileDataProxy;

/**
 * 群资料查询, 数据来自 TIMProfileDataProxy 的缓存
 */
public class GroupInfo {

    private static GroupInfo instance;

    private GroupInfo() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized GroupInfo getInstance() {
        if (instance == null) {
            instance = new GroupInfo();
        }
        return instance;
    }

    /**
     * 获取群名称, 未知时返回 ""(不返回 null)
     *
     * @param identify 群组ID
     */
    public String getGroupName(String identify) {
        TIMGroupInfo groupInfo = TIMProfileDataProxy.getInstance().getGroupInfo(identify);
        // An unknown group and a known group without a name both give "", so callers need no null
        // check.
        if (groupInfo == null || groupInfo.getGroupName() == null) {
            return "";
        }
        return groupInfo.getGroupName();
    }
}
