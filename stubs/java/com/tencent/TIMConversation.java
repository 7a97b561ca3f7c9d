// Stand-in for the Tencent IM SDK's TIMConversation (SDK not served here): one conversation (type + peer) with its messages, unread count and draft, kept in memory.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    /** Oldest first, in order of arrival. */
    private final List<TIMMessage> messages = new ArrayList<>();
    private long unread;
    private TIMMessageDraft draft;
    private long nextSeq;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public synchronized boolean hasDraft() {
        return draft != null && !draft.getElems().isEmpty();
    }

    /** The stored draft, or null when there is none. */
    public synchronized TIMMessageDraft getDraft() {
        return hasDraft() ? draft : null;
    }

    /** Stores the draft (stamped now); null or an empty draft removes it. */
    public synchronized void setDraft(TIMMessageDraft draft) {
        if (draft == null || draft.getElems().isEmpty()) {
            this.draft = null;
        } else {
            draft.touch();
            this.draft = draft;
        }
    }

    public synchronized long getUnreadMessageNum() {
        return unread;
    }

    /** Marks every message of this conversation as read. */
    public synchronized void setReadMessage() {
        unread = 0;
    }

    /**
     * Gives up to count stored messages, newest first, on the main looper. With last non-null, the
     * page starts with the message just older than last (the next page of history).
     */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> page = new ArrayList<>();
        synchronized (this) {
            int start = messages.size() - 1;
            if (last != null) {
                int at = messages.indexOf(last);
                start = at < 0 ? -1 : at - 1;
            }
            for (int i = start; i >= 0 && page.size() < count; i--) {
                page.add(messages.get(i));
            }
        }
        if (cb == null) {
            return;
        }
        TIMManager.postToMain(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(page);
            }
        });
    }

    /**
     * Sends msg as the logged-in user: stored here as own message, status SendSucc, then
     * cb.onSuccess(msg) on the main looper. Fails with 6014 when nobody is logged in.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final String me = TIMManager.getInstance().getLoginUser();
        if (msg == null || me == null) {
            if (msg != null) {
                msg.setStatus(TIMMessageStatus.SendFail);
            }
            TIMManager.postError(cb, msg == null ? TIMManager.ERR_INVALID_PARAMETERS : TIMManager.ERR_NOT_LOGGED_IN,
                    msg == null ? "message is null" : "not logged in");
            return;
        }
        synchronized (this) {
            msg.attach(this, me, true, TIMMessageStatus.Sending);
            msg.seq = nextSeq++;
            messages.add(msg);
        }
        TIMManager.postToMain(new Runnable() {
            @Override
            public void run() {
                msg.setStatus(TIMMessageStatus.SendSucc);
                if (cb != null) {
                    cb.onSuccess(msg);
                }
            }
        });
    }

    /** Stores a message from another user and counts it as unread (used by TIMManager.deliverMessage). */
    synchronized void receive(TIMMessage msg, String sender) {
        msg.attach(this, sender, false, TIMMessageStatus.SendSucc);
        msg.seq = nextSeq++;
        messages.add(msg);
        unread++;
    }
}
