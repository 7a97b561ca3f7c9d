// Stand-in for the iLive SDK's ILiveLog (SDK not served here): error logging to android.util.Log.
package com.tencent.ilivesdk.core;

import android.util.Log;

public class ILiveLog {
    public static void ke(String tag, String method, String module, int errCode, String errMsg) {
        Log.e(tag, method + " failed: module=" + module + " code=" + errCode + " msg=" + errMsg);
    }
}
