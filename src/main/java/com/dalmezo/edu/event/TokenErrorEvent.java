/*
 * Carries a single message string, set at construction and only read through getMsg.
 */
package com.dalmezo.edu.event;

/**
 * 登录失效(例如账号在其他设备登录)
 */
public class TokenErrorEvent {

    private String msg;

    public TokenErrorEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
