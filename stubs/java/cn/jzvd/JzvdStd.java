// Stand-in for JiaoZiVideoPlayer's JzvdStd (not served here in the API the code calls): the player with title bar, thumbnail and tap-to-toggle controls.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JzvdStd extends Jzvd {

    /** Told after each tap on the video area; the flag says whether the controls are now shown. */
    public interface OnVideoContainerTapListener {
        void onVideoContainerTap(boolean show);
    }

    public ImageView backButton;
    public ImageView thumbImageView;
    public LinearLayout batteryTimeLayout;

    protected LinearLayout topContainer;
    protected TextView titleTextView;

    private OnVideoContainerTapListener tapListener;
    private boolean controlsShown;

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        float dp = context.getResources().getDisplayMetrics().density;

        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbImageView.setOnClickListener(this);
        // over the video picture, under the controls
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        topContainer = new LinearLayout(context);
        topContainer.setOrientation(LinearLayout.HORIZONTAL);
        topContainer.setGravity(Gravity.CENTER_VERTICAL);
        topContainer.setBackgroundColor(0x99000000);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backButton.setOnClickListener(this);
        topContainer.addView(backButton, new LinearLayout.LayoutParams((int) (44 * dp), (int) (44 * dp)));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(16);
        titleTextView.setSingleLine(true);
        topContainer.addView(titleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        batteryTimeLayout = new LinearLayout(context);
        topContainer.addView(batteryTimeLayout);
        addView(topContainer, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * dp), Gravity.TOP));

        textureViewContainer.setOnClickListener(this);
        controlsShown = true;
        onStateChanged();
    }

    public void addOnVideoContainerTapListener(OnVideoContainerTapListener listener) {
        tapListener = listener;
    }

    @Override
    public void setUp(String url, String title, int screen) {
        super.setUp(url, title, screen);
        titleTextView.setText(title);
        showControls(true);
    }

    @Override
    public void onClick(View v) {
        if (v == textureViewContainer || v == thumbImageView) {
            // Each tap only toggles the controls, and they stay as set; the library's JzvdStd also
            // starts a timer that hides them again a few seconds into playback, which this stub
            // never does.
            showControls(!controlsShown);
            if (tapListener != null) {
                tapListener.onVideoContainerTap(controlsShown);
            }
            return;
        }
        if (v == backButton) {
            backPress();
            return;
        }
        super.onClick(v);
    }

    private void showControls(boolean show) {
        controlsShown = show;
        onStateChanged();
    }

    @Override
    protected void onStateChanged() {
        super.onStateChanged();
        if (topContainer == null) {
            return; // still in the super constructor
        }
        boolean started = state == STATE_PLAYING || state == STATE_PAUSE;
        thumbImageView.setVisibility(started || state == STATE_PREPARING ? GONE : VISIBLE);
        topContainer.setVisibility(controlsShown ? VISIBLE : GONE);
        bottomContainer.setVisibility(controlsShown && started ? VISIBLE : GONE);
        backButton.setVisibility(isFullscreen() ? VISIBLE : GONE);
        if (started && !controlsShown) {
            startButton.setVisibility(GONE);
        }
    }
}
