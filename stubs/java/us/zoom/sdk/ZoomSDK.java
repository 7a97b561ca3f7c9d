// Stand-in for the Zoom SDK's ZoomSDK (not served here): the meeting SDK is a native device/host library; this keeps its init state and hands out the meeting service stand-in.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZoomSDK {

    /** Version reported by this stand-in. */
    public static final String VERSION = "0.0.0-standin";

    private static final ZoomSDK INSTANCE = new ZoomSDK();

    private volatile boolean initialized;
    private volatile Context initContext;
    private volatile ZoomSDKInitParams initParams;
    private final MeetingService meetingService = new MeetingService();

    private ZoomSDK() {
    }

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    public String getVersion(Context context) {
        return VERSION;
    }

    /** Marks the SDK ready and reports ZoomError.ZOOM_ERROR_SUCCESS to the listener on the main thread. */
    public void initialize(Context context, final ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        initialized = true;
        initContext = context;
        initParams = params;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onZoomSDKInitializeResult(ZoomError.ZOOM_ERROR_SUCCESS, 0);
                }
            });
        }
    }

    /** Stand-in record: the Context and settings of the last initialize. */
    public Context getInitContext() {
        return initContext;
    }

    public ZoomSDKInitParams getInitParams() {
        return initParams;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The meeting service, or null before initialize. */
    public MeetingService getMeetingService() {
        return initialized ? meetingService : null;
    }
}
