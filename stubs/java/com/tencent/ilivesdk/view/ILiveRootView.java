// Stand-in for the iLive SDK's ILiveRootView (SDK not served here): a plain View that renders one user's video (no real video).
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;

public class ILiveRootView extends BaseVideoView {
    public ILiveRootView(Context context) {
        super(context);
    }

    public ILiveRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows (identifier, srcType) here; onHasVideo follows on the main looper if that stream is on. */
    public boolean render(String identifier, int srcType) {
        return startRender(identifier, srcType);
    }

    public void closeVideo() {
        stopRender();
    }

    /** No effect: a plain View draws in layout order. */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }
}
