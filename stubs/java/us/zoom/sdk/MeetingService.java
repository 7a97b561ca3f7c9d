// Stand-in for the Zoom SDK's MeetingService (not served here): no meeting engine here; it checks the start request.
package us.zoom.sdk;

import android.content.Context;
import android.text.TextUtils;

public class MeetingService {

    /** Result: the request is well-formed (there is no meeting engine here to open the meeting). */
    public static final int RESULT_SUCCESS = 0;
    /** Result: no meeting number or no access token. */
    public static final int RESULT_INCORRECT_PARAMS = 1;

    MeetingService() {
    }

    /** 0 when the parameters name a meeting and carry the access token, else 1. */
    public int startMeetingWithParams(Context context, StartMeetingParamsWithoutLogin params) {
        if (params == null || TextUtils.isEmpty(params.meetingNo) || TextUtils.isEmpty(params.zoomAccessToken)) {
            return RESULT_INCORRECT_PARAMS;
        }
        return RESULT_SUCCESS;
    }
}
