// Stand-in for the Tencent IM SDK's TIMCallBack (SDK not served here): result of a call without a value.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
