// Stand-in for the Board SDK's IWbCallBack (SDK class missing from the tree): result of a whiteboard call.
package com.tencent.boardsdk.board;

public interface IWbCallBack<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
