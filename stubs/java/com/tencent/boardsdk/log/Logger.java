// Stand-in for the Board SDK's Logger (SDK class missing from the tree): writes to android.util.Log.
package com.tencent.boardsdk.log;

import android.util.Log;

public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
