/*
 * Resolves user and group profiles through a memory cache in front of an app-supplied
 * ITIMProfileData provider. Lookups check the map first, then ask the provider and cache any
 * non-null answer under the requested id. Refresh calls overwrite entries under the info's own
 * tId. IMApp installs the provider and reads names from here when building notifications; without
 * a provider, only refreshed entries can be found.
 */
package com.dalmezo.tim.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TIMProfileDataProxy {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile TIMProfileDataProxy proxy;
    private ITIMProfileData itimProfileData;
    /**
     * Keyed by user id; entries stay until overwritten, as nothing removes them.
     */
    private Map<String, TIMUserInfo> identifier2TIMUserInfoeMap = new HashMap<>();
    private Map<String, TIMGroupInfo> identifier2TIMGroupInfoMap = new HashMap<>();


    private TIMProfileDataProxy() {

    }

    public static TIMProfileDataProxy getInstance() {
        if (proxy == null) {
            synchronized (TIMProfileDataProxy.class) {
                if (proxy == null) {
                    proxy = new TIMProfileDataProxy();
                }
            }
        }
        return proxy;
    }

    /**
     * 设置用户及群组资料来源
     *
     * @param itimProfileData
     */
    public void setITIMProfileData(ITIMProfileData itimProfileData) {
        this.itimProfileData = itimProfileData;
    }


    /**
     * Example: the first getUserInfo("u1") misses, asks the provider, and caches its answer under
     * "u1". A second call returns that cached object without calling the provider. A null answer
     * is not cached, so the provider is asked again next time.
     */
    public TIMUserInfo getUserInfo(String identifier) {
        if (identifier2TIMUserInfoeMap != null && identifier2TIMUserInfoeMap.containsKey(identifier)) {
            return identifier2TIMUserInfoeMap.get(identifier);
        }
        if (itimProfileData != null) {
            TIMUserInfo userInfo = itimProfileData.getUserInfo(identifier);
            if (userInfo != null) {
                if (identifier2TIMUserInfoeMap == null) {
                    identifier2TIMUserInfoeMap = new HashMap<>();
                }
                identifier2TIMUserInfoeMap.put(identifier, userInfo);
                return userInfo;
            }
        }
        return null;
    }

    /**
     * Same cache-then-provider flow as getUserInfo, for groups.
     */
    public TIMGroupInfo getGroupInfo(String identifier) {
        if (identifier2TIMGroupInfoMap != null && identifier2TIMGroupInfoMap.containsKey(identifier)) {
            return identifier2TIMGroupInfoMap.get(identifier);
        }
        if (itimProfileData != null) {
            TIMGroupInfo groupInfo = itimProfileData.getGroupInfo(identifier);
            if (groupInfo != null) {
                if (identifier2TIMGroupInfoMap == null) {
                    identifier2TIMGroupInfoMap = new HashMap<>();
                }
                identifier2TIMGroupInfoMap.put(identifier, groupInfo);
                return groupInfo;
            }
        }
        return null;
    }

    /**
     * Adds or replaces the entry under userInfo.gettId(). A null info or an empty id is ignored,
     * though the map is still created if absent.
     */
    public void refreshUserInfo(TIMUserInfo userInfo){
        if(identifier2TIMUserInfoeMap != null){
            if(userInfo != null && !TextUtils.isEmpty(userInfo.gettId())){
                identifier2TIMUserInfoeMap.put(userInfo.gettId(),userInfo);
            }
        }else{
            if(identifier2TIMUserInfoeMap == null){
                identifier2TIMUserInfoeMap = new HashMap<>();
            }
            if(userInfo != null && !TextUtils.isEmpty(userInfo.gettId())){
                identifier2TIMUserInfoeMap.put(userInfo.gettId(),userInfo);
            }
        }
    }

    /**
     * Same as refreshUserInfo, keyed by the group's tId.
     */
    public void refreshGroupInfo(TIMGroupInfo groupInfo){
        if(identifier2TIMGroupInfoMap != null){
            if(groupInfo != null && !TextUtils.isEmpty(groupInfo.gettId())){
                identifier2TIMGroupInfoMap.put(groupInfo.gettId(),groupInfo);
            }
        }else{
            if(identifier2TIMGroupInfoMap == null){
                identifier2TIMGroupInfoMap = new HashMap<>();
            }
            if(groupInfo != null && !TextUtils.isEmpty(groupInfo.gettId())){
                identifier2TIMGroupInfoMap.put(groupInfo.gettId(),groupInfo);
            }
        }
    }
}
