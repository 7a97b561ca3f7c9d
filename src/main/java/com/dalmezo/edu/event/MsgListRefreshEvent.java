/*
 * A stateless marker event: posting an instance is the whole signal, since it carries no data.
 */
package com.dalmezo.edu.event;

/**
 * 消息列表需要刷新
 */
public class MsgListRefreshEvent {

    public MsgListRefreshEvent() {
    }
}
