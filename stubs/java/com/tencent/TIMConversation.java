// Stand-in for the Tencent IM SDK's TIMConversation (SDK not served here): one conversation (type + peer): its messages as the IM service gave them, unread count and draft.
package com.tencent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    /** Oldest first, in order of arrival. */
    private final List<TIMMessage> messages = new ArrayList<>();
    private long unread;
    private TIMMessageDraft draft;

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

    /** Marks every message of this conversation as read, here and on the IM service. */
    public void setReadMessage() {
        long upto = 0;
        synchronized (this) {
            unread = 0;
            for (TIMMessage m : messages) {
                upto = Math.max(upto, m.id);
            }
        }
        final String me = TIMManager.getInstance().getLoginUser();
        final String session = TIMManager.getInstance().getSession();
        if (me == null || upto == 0) {
            return;
        }
        final String last = String.valueOf(upto);
        TIMManager.runOnNet(() -> {
            try {
                TIMManager.call("/read", "identifier", me, "session", session, "type", type.name(), "peer", peer, "upto", last);
            } catch (Exception ignored) {
                // the mark is set again at the next read
            }
        });
    }

    /**
     * Gives up to count messages, newest first, on the main looper. With last non-null, the page
     * starts with the message just older than last (the next page of history).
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
        TIMManager.postToMain(() -> cb.onSuccess(page));
    }

    /**
     * Sends msg as the logged-in user: shown here at once (Sending); its files are uploaded and the
     * IM service stores it for the peer; then status SendSucc and cb.onSuccess(msg) on the main
     * looper, or SendFail and cb.onError (6014 when nobody is logged in).
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final String me = TIMManager.getInstance().getLoginUser();
        final String session = TIMManager.getInstance().getSession();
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
            messages.add(msg);
        }
        TIMManager.runOnNet(() -> {
            int code;
            String desc;
            try {
                JSONObject res = TIMManager.call("/send", "identifier", me, "session", session, "type", type.name(),
                        "peer", peer, "elems", msg.elemsJson().toString());
                code = res.optInt("code", -1);
                desc = res.optString("message");
                if (code == 0) {
                    msg.sent(res.optLong("id"), res.optLong("time"));
                }
            } catch (Exception e) {
                code = TIMManager.ERR_NETWORK;
                desc = "network error: " + e.getMessage();
            }
            final int c = code;
            final String d = desc;
            TIMManager.postToMain(() -> {
                msg.setStatus(c == 0 ? TIMMessageStatus.SendSucc : TIMMessageStatus.SendFail);
                if (cb == null) {
                    return;
                }
                if (c == 0) {
                    cb.onSuccess(msg);
                } else {
                    cb.onError(c, d);
                }
            });
        });
    }

    /** Adds a message of the service (counted unread when asked and not own); false if it is here already. */
    synchronized boolean add(TIMMessage msg, boolean countUnread) {
        for (TIMMessage m : messages) {
            if (m.id == msg.id) {
                return false;
            }
        }
        msg.attach(this, msg.getSender(), msg.isSelf(), TIMMessageStatus.SendSucc);
        messages.add(msg);
        if (countUnread && !msg.isSelf()) {
            unread++;
        }
        return true;
    }

    synchronized void setUnread(long unread) {
        this.unread = unread;
    }

    /** Forgets the messages and unread count (a new login loads them again). */
    synchronized void clear() {
        messages.clear();
        unread = 0;
    }
}
