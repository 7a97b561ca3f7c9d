// Stand-in for the Zoom SDK's MeetingService (not served here): no meeting engine here; it checks the start request and records the meeting it would open.
package us.zoom.sdk;

import android.content.Context;
import android.text.TextUtils;

public class MeetingService {

    private volatile StartMeetingParamsWithoutLogin startedMeeting;

    MeetingService() {
    }

    /** Stand-in record: the meeting started last (what the user would see open), or null. */
    public StartMeetingParamsWithoutLogin getStartedMeeting() {
        return startedMeeting;
    }

    /** Stand-in hook: the user left the meeting. */
    public void leaveStartedMeeting() {
        startedMeeting = null;
    }

    /**
     * MeetingError.MEETING_ERROR_SUCCESS when the request is well-formed (there is no meeting engine here to
     * open the meeting: it is recorded); MEETING_ERROR_INCORRECT_MEETING_NUMBER without a meeting number;
     * MEETING_ERROR_INVALID_ARGUMENTS without parameters or access token.
     */
    public int startMeetingWithParams(Context context, StartMeetingParamsWithoutLogin params) {
        if (params == null || TextUtils.isEmpty(params.zoomAccessToken)) {
            return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        }
        if (TextUtils.isEmpty(params.meetingNo)) {
            return MeetingError.MEETING_ERROR_INCORRECT_MEETING_NUMBER;
        }
        startedMeeting = params;
        return MeetingError.MEETING_ERROR_SUCCESS;
    }
}
