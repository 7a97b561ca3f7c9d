/*
 * Single callback for the result code of entering the classroom.
 */
package com.solterio.callback;

/**
 * 进入网络教室的结果回调（在主线程回调），错误码见 SolteRioError
 */
public interface OnResultCallback {
    void onResult(int resultCode);
}
