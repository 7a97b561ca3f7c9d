// Stand-in for the TIC SDK's IClassroomIMListener (SDK class missing from the tree): messages received in the classroom.
package com.tencent.ticsdk.listener;

import com.tencent.TIMMessage;

/**
 * cmd is 0 for a message to the whole classroom (the classroom group) and 1 for a message sent to
 * this user alone; userId is the sender.
 */
public interface IClassroomIMListener {
    void onRecvTextMsg(int cmd, String userId, String text);

    void onRecvCustomMsg(int cmd, String userId, byte[] data);

    /** A classroom message with neither text nor custom data (e.g. a face or a video). */
    void onRecvMessage(TIMMessage message);
}
