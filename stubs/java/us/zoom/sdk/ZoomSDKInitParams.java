// Stand-in for the Zoom SDK's ZoomSDKInitParams (not served here): plain init settings.
package us.zoom.sdk;

public class ZoomSDKInitParams {

    /** Web domain of the Zoom service, e.g. "zoom.us". */
    public String domain;
    public boolean enableLog;
}
