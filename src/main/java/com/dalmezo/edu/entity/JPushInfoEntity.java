/*
 * Saved push-registration record. Setters fill registrationId, token and the sync flag before
 * saving, and only sync has a getter, so through this class the object mainly answers whether the
 * stored id has already been sent.
 */
package com.dalmezo.edu.entity;

import org.litepal.crud.DataSupport;

/**
 * 极光推送注册信息(类与表对应)
 */
public class JPushInfoEntity extends DataSupport {

    /**
     * 极光推送注册id
     */
    private String registrationId;
    /**
     * 是否已同步到服务器
     */
    private boolean sync;
    /**
     * 同步时所用的登录 token
     */
    private String token;

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
