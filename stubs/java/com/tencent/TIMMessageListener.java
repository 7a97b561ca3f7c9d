// Stand-in for the Tencent IM SDK's TIMMessageListener (SDK not served here): new messages pushed to the app.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /**
     * @return true to stop the later listeners from seeing these messages
     */
    boolean onNewMessages(List<TIMMessage> msgs);
}
