// Stand-in for the Zoom SDK's MeetingError (not served here): the start-meeting result codes used here.
package us.zoom.sdk;

public interface MeetingError {

    int MEETING_ERROR_SUCCESS = 0;
    int MEETING_ERROR_INCORRECT_MEETING_NUMBER = 1;
    int MEETING_ERROR_INVALID_ARGUMENTS = 99;
}
