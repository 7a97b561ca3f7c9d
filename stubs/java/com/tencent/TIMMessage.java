// Stand-in for the Tencent IM SDK's TIMMessage (SDK not served here): a chat message; read from and written to the IM service as JSON.
package com.tencent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    private TIMConversation conversation;
    private String sender;
    private boolean self;
    private long timestamp = System.currentTimeMillis() / 1000;
    private TIMMessageStatus status = TIMMessageStatus.Sending;
    /** The IM service's id of the message; 0 until sent. */
    long id;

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
    }

    /** The service stored the sent message under id at time (seconds). */
    void sent(long id, long time) {
        this.id = id;
        this.timestamp = time;
    }

    /** The elements as the IM service keeps them (files are uploaded first). */
    JSONArray elemsJson() throws IOException, JSONException {
        JSONArray a = new JSONArray();
        for (TIMElem e : elems) {
            a.put(e.toJson());
        }
        return a;
    }

    /** A message of the IM service: {id, from, self, time, elems}. */
    static TIMMessage fromJson(JSONObject m) {
        TIMMessage msg = new TIMMessage();
        msg.id = m.optLong("id");
        msg.sender = m.optString("from");
        msg.self = m.optBoolean("self");
        msg.timestamp = m.optLong("time");
        msg.status = TIMMessageStatus.SendSucc;
        JSONArray a = m.optJSONArray("elems");
        for (int i = 0; a != null && i < a.length(); i++) {
            TIMElem e = TIMElem.fromJson(a.optJSONObject(i));
            if (e != null) {
                msg.elems.add(e);
            }
        }
        return msg;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }
}
