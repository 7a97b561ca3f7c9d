// Stand-in for the Tencent IM SDK's TIMUserStatusListener (SDK not served here): kicked offline / signature expired.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
