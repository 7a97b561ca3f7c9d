// Stand-in for the Zoom SDK's StartMeetingParamsWithoutLogin (not served here): plain parameters for starting a meeting.
package us.zoom.sdk;

public class StartMeetingParamsWithoutLogin {

    public String meetingNo;
    public String displayName;
    public String userId;
    public int userType;
    public String zoomToken;
    public String zoomAccessToken;
}
