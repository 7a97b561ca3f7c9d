/*
 * Starts Zoom SDK initialization with a domain taken from Global.webDomain, or zoom.us when that
 * is empty, and relays the SDK's asynchronous result to the callback given to the latest initSDK
 * call. The helper is a lazily created singleton and is itself the SDK's initialize listener.
 */
package com.solterio.zoom;

import android.content.Context;
import android.text.TextUtils;

import com.solterio.Global;

import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * 初始化 Zoom SDK：使用 SdkGetConfig 下发的域名（Global.webDomain），结果通过 InitAuthSDKCallback 回调
 */
public class InitAuthSDKHelper implements ZoomSDKInitializeListener, Constants {
    /**
     * Created on first getInstance, under the class lock because the method is static
     * synchronized.
     */
    private static InitAuthSDKHelper mInitAuthSDKHelper;
    private InitAuthSDKCallback mInitAuthSDKCallback;

    private InitAuthSDKHelper() {
    }

    public static synchronized InitAuthSDKHelper getInstance() {
        if (mInitAuthSDKHelper == null) {
            mInitAuthSDKHelper = new InitAuthSDKHelper();
        }
        return mInitAuthSDKHelper;
    }

    /**
     * 初始化 Zoom SDK
     * @param context 你的Application Context
     * @param callback 初始化结果回调
     */
    public void initSDK(Context context, InitAuthSDKCallback callback) {
        // Each call replaces the stored callback, so if initSDK runs twice before a result
        // arrives, only the second caller is told.
        mInitAuthSDKCallback = callback;
        ZoomSDKInitParams initParams = new ZoomSDKInitParams();
        initParams.domain = TextUtils.isEmpty(Global.webDomain) ? ZOOM_DEFAULT_DOMAIN : Global.webDomain;
        initParams.enableLog = false;
        // Passing this as the listener routes the result to onZoomSDKInitializeResult below.
        ZoomSDK.getInstance().initialize(context, this, initParams);
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // Without a stored callback, the result is dropped.
        if (mInitAuthSDKCallback != null) {
            mInitAuthSDKCallback.onZoomSDKInitializeResult(errorCode, internalErrorCode);
        }
    }
}
