/*
 * Starts a Zoom meeting without login through the SDK's meeting service and returns the SDK's
 * result code unchanged. When the SDK is not initialized, it returns 2 instead of calling the
 * service.
 */
package com.solterio.zoom.meeting;

import android.content.Context;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;

/**
 * 免登录开会（API 用户，凭 zak）
 */
public class JoinMeetingHelper {
    /**
     * SDK 未初始化时的返回值（SolteRio 将其记为未知错误）
     */
    public static final int RESULT_SDK_NOT_INITIALIZED = 2;

    private static JoinMeetingHelper mJoinMeetingHelper;

    private JoinMeetingHelper() {
    }

    public static synchronized JoinMeetingHelper getInstance() {
        if (mJoinMeetingHelper == null) {
            mJoinMeetingHelper = new JoinMeetingHelper();
        }
        return mJoinMeetingHelper;
    }

    /**
     * 开始会议
     * @return 0 已开始，其他为错误码
     */
    public int startMeetingWithParams(Context context, StartMeetingParamsWithoutLogin params) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // The meeting service is requested only after isInitialized is true; otherwise the null
        // path returns 2.
        MeetingService meetingService = zoomSDK.isInitialized() ? zoomSDK.getMeetingService() : null;
        if (meetingService == null) {
            return RESULT_SDK_NOT_INITIALIZED;
        }
        return meetingService.startMeetingWithParams(context, params);
    }
}
