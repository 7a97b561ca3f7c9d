// Stand-in for the TIC SDK's IClassEventListener (SDK class missing from the tree): events of the classroom.
package com.tencent.ticsdk.listener;

import com.tencent.ilivesdk.ILiveCallBack;

import java.util.List;

public interface IClassEventListener {
    /** The recorder asks for the local time; answer with callback.onSuccess(millis). */
    void onRecordTimestampRequest(ILiveCallBack<Long> callback);

    void onMemberJoin(List<String> memberIds);

    void onMemberQuit(List<String> memberIds);

    void onClassroomDestroy();

    void onLiveVideoDisconnect(int errCode, String errMsg);
}
