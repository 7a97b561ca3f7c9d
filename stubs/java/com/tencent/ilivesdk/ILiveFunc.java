// Stand-in for the iLive SDK's ILiveFunc (SDK not served here): delivers call results on the main looper.
package com.tencent.ilivesdk;

import android.os.Handler;
import android.os.Looper;

public class ILiveFunc {
    private static Handler mainHandler;

    /** Calls cb.onSuccess(data) on the main looper; a null cb is ignored. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void notifySuccess(final ILiveCallBack cb, final Object data) {
        if (cb == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(data);
            }
        });
    }

    /** Calls cb.onError(module, code, msg) on the main looper; a null cb is ignored. */
    @SuppressWarnings("rawtypes")
    public static void notifyError(final ILiveCallBack cb, final String module, final int code, final String msg) {
        if (cb == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                cb.onError(module, code, msg);
            }
        });
    }

    /** Stand-in helper shared by the live-engine stand-ins: runs r on the main looper. */
    public static void postToMain(Runnable r) {
        synchronized (ILiveFunc.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }
}
