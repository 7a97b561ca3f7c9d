// Stand-in for the Tencent IM SDK's TIMConnListener (SDK not served here): connection state of the IM service.
package com.tencent;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
