/*
 * Lazily created singleton that stores the application context and an app id, forwards them to
 * TICManager, and holds which server endpoints the SDK uses. The endpoint fields are static and
 * default to the release set; enableTestEnv can switch both to the test set. initSDK should run
 * before enableTestEnv, since that method reads appId.
 */
package com.tencent.ticsdk;

import android.content.Context;

import com.tencent.boardsdk.BoardSDK;
import com.tencent.boardsdk.log.Logger;

public class TICSDK {
    private static final String TAG = "TICSDK";
    private static final String VERSION = "1.5.6";
    private static TICSDK instance;
    private static final byte[] SYNC = new byte[1];

    private Context context;
    private int appId;
    public static final String TICSDK_SERVER_TEST = "https://yun.tim.qq.com/v4/ilvb_test/ticsdk_server";
    public static final String TICSDK_SERVER_RELEASE = "https://yun.tim.qq.com/v4/ilvb_edu/ticsdk_server";
    public static String TICSDK_SERVER = TICSDK_SERVER_RELEASE;
    public static final String RECORD_SERVER_TEST = "https://yun.tim.qq.com/v4/ilvb_test/record";
    public static final String RECORD_SERVER_RELEASE = "https://yun.tim.qq.com/v4/ilvb_edu/record";
    public static String RECORD_SERVER = RECORD_SERVER_RELEASE;

    public static TICSDK getInstance() {
        if (instance == null) {
            // Double-checked creation: the inner null check stops two threads that both saw null
            // from each creating an instance.
            synchronized (SYNC) {
                if (null == instance) {
                    instance = new TICSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @param appId 腾讯云特殊的APPID
     */
    public void initSDK(Context context, int appId) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held.
        this.context = context.getApplicationContext();
        this.appId = appId;
        TICManager.getInstance().init(this.context, appId);
    }

    public Context getContext() {
        return context;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * 启用测试环境
     *
     * @param enableTestEnv 是否启用测试环境，仅对特定的appId生效
     */
    @Deprecated
    public void enableTestEnv(boolean enableTestEnv) {
        // Only one fixed appId may use the test set; any other, including the 0 held before
        // initSDK runs, forces the release URLs.
        if (appId != 1400127140) {
            enableTestEnv = false;
        }
        TICSDK_SERVER = enableTestEnv ? TICSDK_SERVER_TEST : TICSDK_SERVER_RELEASE;
        RECORD_SERVER = enableTestEnv ? RECORD_SERVER_TEST : RECORD_SERVER_RELEASE;
        Logger.i(TAG, "enableTestEnv:" + enableTestEnv + " TICSDK_SERVER: " + TICSDK_SERVER);
        BoardSDK.getInstance().enableTestEnv(enableTestEnv);
    }

    /**
     * 获取SDK版本号
     */
    public String getVersion() {
        return VERSION;
    }
}
