// Stand-in for the iLive SDK's ILiveCallBack (SDK not served here): result of a live-engine call.
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
