// Stand-in for the Tencent IM SDK's TIMMessage (SDK not served here): a chat message held in memory by the in-process IM stand-in.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    private TIMConversation conversation;
    private String sender;
    private boolean self;
    private long timestamp = System.currentTimeMillis() / 1000;
    private TIMMessageStatus status = TIMMessageStatus.Sending;
    /** Order of arrival in the conversation; ties in timestamp() are broken by it. */
    long seq;

    /** @return 0 when added, 1 when elem is null */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public int getElementCount() {
        return elems.size();
    }

    /** The conversation the message was sent to or received in; null until sent or delivered. */
    public TIMConversation getConversation() {
        return conversation;
    }

    /** Identifier of the user who sent it; the logged-in user for own messages. */
    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    /** The receive option of the group it came from (groups here always notify); C2C messages notify too. */
    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    /** Seconds since the epoch at which the message was sent or received. */
    public long timestamp() {
        return timestamp;
    }

    public TIMMessageStatus status() {
        return status;
    }

    void attach(TIMConversation conversation, String sender, boolean self, TIMMessageStatus status) {
        this.conversation = conversation;
        this.sender = sender;
        this.self = self;
        this.status = status;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }
}
