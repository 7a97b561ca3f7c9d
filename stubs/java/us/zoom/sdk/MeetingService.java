// Stand-in for the Zoom SDK's MeetingService (not served here): no meeting engine here; it checks the start request.
package us.zoom.sdk;

import android.content.Context;
import android.text.TextUtils;

public class MeetingService {

    MeetingService() {
    }

    /**
     * MeetingError.MEETING_ERROR_SUCCESS when the request is well-formed (there is no meeting engine here to
     * open the meeting); MEETING_ERROR_INCORRECT_MEETING_NUMBER without a meeting number;
     * MEETING_ERROR_INVALID_ARGUMENTS without parameters or access token.
     */
    public int startMeetingWithParams(Context context, StartMeetingParamsWithoutLogin params) {
        if (params == null || TextUtils.isEmpty(params.zoomAccessToken)) {
            return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        }
        if (TextUtils.isEmpty(params.meetingNo)) {
            return MeetingError.MEETING_ERROR_INCORRECT_MEETING_NUMBER;
        }
        return MeetingError.MEETING_ERROR_SUCCESS;
    }
}
