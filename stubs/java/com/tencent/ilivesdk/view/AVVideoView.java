// Stand-in for the iLive SDK's AVVideoView (SDK not served here): one video tile inside an AVRootView, placed by position and size.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AVVideoView extends BaseVideoView {
    private int posLeft;
    private int posTop;
    private int posWidth;
    private int posHeight;

    public AVVideoView(Context context) {
        super(context);
    }

    public void setPosLeft(int posLeft) {
        this.posLeft = posLeft;
    }

    public void setPosTop(int posTop) {
        this.posTop = posTop;
    }

    public void setPosWidth(int posWidth) {
        this.posWidth = posWidth;
    }

    public void setPosHeight(int posHeight) {
        this.posHeight = posHeight;
    }

    /** Applies the position and size set above; a zero size hides the tile. */
    public void autoLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.max(0, posWidth), Math.max(0, posHeight));
        lp.leftMargin = posLeft;
        lp.topMargin = posTop;
        setLayoutParams(lp);
        setVisibility(posWidth > 0 && posHeight > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    boolean render(String identifier, int srcType) {
        return startRender(identifier, srcType);
    }

    void close() {
        stopRender();
    }
}
