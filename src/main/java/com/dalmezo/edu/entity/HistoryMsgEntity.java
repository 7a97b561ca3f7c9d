/*
 * Read-only search-result message. Sender icon, name, content and time are plain strings, and time
 * is left unformatted as received.
 */
package com.dalmezo.edu.entity;

/**
 * 聊天记录查找结果的一条消息
 */
public class HistoryMsgEntity {

    private String sendIcon;
    private String sendName;
    private String content;
    private String time;

    public String getSendIcon() {
        return sendIcon;
    }

    public String getSendName() {
        return sendName;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
