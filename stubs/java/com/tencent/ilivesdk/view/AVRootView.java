// Stand-in for the iLive SDK's AVRootView (SDK not served here): a plain ViewGroup holding ten video tiles (no real video).
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ilivesdk.ILiveFunc;

public class AVRootView extends FrameLayout {
    private static final int MAX_VIEW = 10;

    /** Told once the tiles exist (right after the listener is set). */
    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    private FrameLayout videoGroup;
    private final AVVideoView[] subViews = new AVVideoView[MAX_VIEW];
    private boolean autoOrientation = true;
    private int gravity = Gravity.LEFT;
    private int subMarginX;
    private int subMarginY;
    private int subPadding;
    private int roleDt;

    public AVRootView(Context context) {
        super(context);
        init(context);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        videoGroup = new FrameLayout(context);
        addView(videoGroup, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < MAX_VIEW; i++) {
            subViews[i] = new AVVideoView(context);
            videoGroup.addView(subViews[i], new LayoutParams(0, 0));
        }
    }

    public ViewGroup getVideoGroup() {
        return videoGroup;
    }

    public void setAutoOrientation(boolean autoOrientation) {
        this.autoOrientation = autoOrientation;
    }

    public void setSubCreatedListener(final onSubViewCreatedListener listener) {
        if (listener == null) {
            return;
        }
        ILiveFunc.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onSubViewCreated();
            }
        });
    }

    /**
     * Shows (identifier, srcType) in the first free tile (or the tile already showing it).
     *
     * @return false when all tiles are busy
     */
    public boolean renderVideoView(boolean bindFirst, String identifier, int srcType, boolean autoLayout) {
        int index = findUserViewIndex(identifier, srcType);
        if (index < 0) {
            for (int i = 0; i < MAX_VIEW; i++) {
                if (subViews[i].getIdentifier() == null) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            return false;
        }
        return subViews[index].render(identifier, srcType);
    }

    public void closeUserView(String identifier, int srcType, boolean autoLayout) {
        int index = findUserViewIndex(identifier, srcType);
        if (index >= 0) {
            subViews[index].close();
        }
    }

    /** Index of the tile showing (identifier, srcType), or -1. */
    public int findUserViewIndex(String identifier, int srcType) {
        if (identifier == null) {
            return -1;
        }
        for (int i = 0; i < MAX_VIEW; i++) {
            if (identifier.equals(subViews[i].getIdentifier()) && subViews[i].getVideoSrcType() == srcType) {
                return i;
            }
        }
        return -1;
    }

    /** Tile 0..9. */
    public AVVideoView getViewByIndex(int index) {
        return subViews[index];
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSubMarginX(int subMarginX) {
        this.subMarginX = subMarginX;
    }

    public void setSubMarginY(int subMarginY) {
        this.subMarginY = subMarginY;
    }

    public void setSubPadding(int subPadding) {
        this.subPadding = subPadding;
        for (AVVideoView v : subViews) {
            v.setPadding(subPadding, subPadding, subPadding, subPadding);
        }
    }

    public void setRoleDt(int roleDt) {
        this.roleDt = roleDt;
    }
}
