/*
 * Wraps a single action code, fixed in the constructor and read via getAction; 0 asks for a
 * reload.
 */
package com.dalmezo.edu.event;

/**
 * 通知网页容器执行操作
 */
public class WebviewActionEvent {

    /**
     * 操作: 0 重新加载
     */
    private int action;

    public WebviewActionEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
