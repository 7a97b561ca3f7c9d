package com.solterio.zoom;

/**
 * Zoom SDK 初始化结果回调（在主线程回调）
 */
public interface InitAuthSDKCallback {
    /**
     * @param errorCode         0 成功，其他为失败
     * @param internalErrorCode SDK 内部错误码
     */
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
