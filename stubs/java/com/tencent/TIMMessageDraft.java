// Stand-in for the Tencent IM SDK's TIMMessageDraft (SDK not served here): unsent elements kept on a conversation.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessageDraft {
    private final List<TIMElem> elems = new ArrayList<>();
    private long timestamp = System.currentTimeMillis() / 1000;

    public void addElem(TIMElem elem) {
        if (elem != null) {
            elems.add(elem);
        }
    }

    public List<TIMElem> getElems() {
        return elems;
    }

    /** Seconds, like TIMMessage.timestamp(); set when the draft is made and again when it is stored. */
    public long getTimestamp() {
        return timestamp;
    }

    void touch() {
        timestamp = System.currentTimeMillis() / 1000;
    }
}
