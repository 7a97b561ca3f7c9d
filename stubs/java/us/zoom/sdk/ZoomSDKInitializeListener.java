// Stand-in for the Zoom SDK's ZoomSDKInitializeListener (not served here): result of ZoomSDK.initialize.
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {

    /** errorCode 0: success. */
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
