// Stand-in for the Zoom SDK's ZoomError (not served here): the init result codes used here.
package us.zoom.sdk;

public interface ZoomError {

    int ZOOM_ERROR_SUCCESS = 0;
}
