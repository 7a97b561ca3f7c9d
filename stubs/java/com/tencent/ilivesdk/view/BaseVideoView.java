// Stand-in for the iLive SDK's BaseVideoView (SDK not served here): a plain View that stands for one user's video picture (no real video).
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.ilivesdk.ILiveFunc;
import com.tencent.ilivesdk.core.ILiveRoomManager;

/**
 * Shows which user it renders: a dark tile, lighter while that user's stream is on (as reported to
 * ILiveRoomManager), with the user id written on it. Stream changes reach the VideoListener on
 * the main looper.
 */
public class BaseVideoView extends View {

    public enum BaseRenderMode {
        SCALE_TO_FIT,
        BLACK_TO_FILL
    }

    private String identifier;
    private int srcType;
    private VideoListener videoListener;
    private BaseRenderMode sameDirectionRenderMode = BaseRenderMode.BLACK_TO_FILL;
    private BaseRenderMode diffDirectionRenderMode = BaseRenderMode.BLACK_TO_FILL;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    public void setSameDirectionRenderMode(BaseRenderMode mode) {
        this.sameDirectionRenderMode = mode;
    }

    public void setDiffDirectionRenderMode(BaseRenderMode mode) {
        this.diffDirectionRenderMode = mode;
    }

    /** The user whose stream this view shows, or null. */
    public String getIdentifier() {
        return identifier;
    }

    public int getVideoSrcType() {
        return srcType;
    }

    /** Starts showing (identifier, srcType); reports onHasVideo if that stream is on. */
    protected boolean startRender(String identifier, int srcType) {
        this.identifier = identifier;
        this.srcType = srcType;
        ILiveRoomManager.getInstance().attachView(this);
        invalidate();
        if (identifier != null && ILiveRoomManager.getInstance().isVideoAvailable(identifier, srcType)) {
            onStreamChanged(identifier, srcType, true);
        }
        return true;
    }

    /** Stops showing any stream (no callback: the stream itself did not stop). */
    protected void stopRender() {
        this.identifier = null;
        invalidate();
    }

    /** Called by ILiveRoomManager when a stream this view shows starts or stops. */
    public void onStreamChanged(final String id, final int type, final boolean available) {
        postInvalidate();
        ILiveFunc.postToMain(new Runnable() {
            @Override
            public void run() {
                // The view may have switched to another user meanwhile.
                if (videoListener == null || id == null || !id.equals(identifier) || type != srcType) {
                    return;
                }
                if (available) {
                    videoListener.onHasVideo(id, type);
                    videoListener.onFirstFrameRecved(640, 480, 0, id);
                } else {
                    videoListener.onNoVideo(id, type);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean on = identifier != null && ILiveRoomManager.getInstance().isVideoAvailable(identifier, srcType);
        canvas.drawColor(on ? Color.rgb(0x3C, 0x5A, 0x78) : Color.rgb(0x20, 0x20, 0x20));
        if (identifier != null && getWidth() > 0) {
            paint.setColor(on ? Color.WHITE : Color.GRAY);
            paint.setTextSize(Math.max(12f, Math.min(getWidth(), getHeight()) / 8f));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(identifier, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
