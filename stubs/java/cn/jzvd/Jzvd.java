// Stand-in for JiaoZiVideoPlayer's Jzvd (not served here in the API the code calls): a FrameLayout video player on MediaPlayer + TextureView.
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A FrameLayout video player whose controls are built in code: a play button, a seek bar with time
 * labels, a fullscreen button and a spinner, laid over a TextureView that a MediaPlayer draws
 * into. A tap on the start button calls startVideo, which resets whichever player CURRENT_JZVD
 * names, takes that static slot for this player and prepares asynchronously. The prepared,
 * completion and error listeners ignore any MediaPlayer other than the one this player still
 * holds, and setState refreshes the controls and starts or stops a 300 ms progress poll. The
 * SurfaceTexture survives view moves and is released only in reset, so enterFullscreen can lift
 * the view into the activity's content and exitFullscreen can put it back at its old index with
 * its old layout params. FULLSCREEN_JZVD records that move, backPress undoes it, and
 * releaseAllVideos resets the current player.
 */
public class Jzvd extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        TextureView.SurfaceTextureListener {

    private static final String TAG = "Jzvd";

    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_LIST = 1;
    /** The player is the whole screen of its activity: the back button shows. */
    public static final int SCREEN_FULLSCREEN = 2;
    public static final int SCREEN_TINY = 3;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_AUTO_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    /** The player that holds the media player now, if any. */
    static Jzvd CURRENT_JZVD;
    /** The player moved over its activity's content by the fullscreen button, if any. */
    static Jzvd FULLSCREEN_JZVD;

    public ImageView startButton;
    public ImageView fullscreenButton;

    protected FrameLayout textureViewContainer;
    protected LinearLayout bottomContainer;
    protected SeekBar progressBar;
    protected TextView currentTimeTextView;
    protected TextView totalTimeTextView;
    protected ProgressBar loadingProgressBar;

    protected String url;
    protected String title;
    protected int screen;
    protected int state;

    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private SurfaceTexture savedSurfaceTexture;
    private Surface surface;
    private Handler handler;
    private Runnable progressTask;
    private boolean seeking;

    // where the view sat before the fullscreen button moved it
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;
    private boolean windowWasFullscreen;

    public Jzvd(Context context) {
        super(context);
        init(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Builds the child views; subclasses add theirs after calling super. */
    protected void init(Context context) {
        handler = new Handler(Looper.getMainLooper());
        setBackgroundColor(Color.BLACK);
        float dp = context.getResources().getDisplayMetrics().density;

        textureViewContainer = new FrameLayout(context);
        addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        bottomContainer = new LinearLayout(context);
        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
        bottomContainer.setGravity(Gravity.CENTER_VERTICAL);
        bottomContainer.setBackgroundColor(0x99000000);
        bottomContainer.setPadding((int) (8 * dp), 0, 0, 0);
        currentTimeTextView = timeText(context);
        bottomContainer.addView(currentTimeTextView);
        progressBar = new SeekBar(context);
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(this);
        bottomContainer.addView(progressBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        totalTimeTextView = timeText(context);
        bottomContainer.addView(totalTimeTextView);
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fullscreenButton.setOnClickListener(this);
        bottomContainer.addView(fullscreenButton, new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * dp), Gravity.BOTTOM));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        startButton.setContentDescription("播放");
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams((int) (56 * dp), (int) (56 * dp), Gravity.CENTER));

        loadingProgressBar = new ProgressBar(context);
        loadingProgressBar.setVisibility(GONE);
        addView(loadingProgressBar, new LayoutParams((int) (48 * dp), (int) (48 * dp), Gravity.CENTER));

        state = STATE_NORMAL;
    }

    private static TextView timeText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(12);
        tv.setText(formatTime(0));
        return tv;
    }

    /** url: http(s) address, content/file uri or file path; screen: SCREEN_NORMAL .. SCREEN_TINY. */
    public void setUp(String url, String title, int screen) {
        if (url != null && url.equals(this.url) && state != STATE_NORMAL
                && state != STATE_AUTO_COMPLETE && state != STATE_ERROR) {
            return;
        }
        if (CURRENT_JZVD == this) {
            releaseAllVideos();
        }
        this.url = url;
        this.title = title;
        this.screen = screen;
        setState(STATE_NORMAL);
        progressBar.setProgress(0);
        currentTimeTextView.setText(formatTime(0));
        totalTimeTextView.setText(formatTime(0));
    }

    protected boolean isFullscreen() {
        return screen == SCREEN_FULLSCREEN || FULLSCREEN_JZVD == this;
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            if (url == null || url.isEmpty()) {
                return;
            }
            switch (state) {
                case STATE_PLAYING:
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    setState(STATE_PAUSE);
                    break;
                case STATE_PAUSE:
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    setState(STATE_PLAYING);
                    break;
                case STATE_PREPARING:
                    break;
                default:
                    startVideo();
                    break;
            }
        } else if (v == fullscreenButton) {
            if (FULLSCREEN_JZVD == this) {
                exitFullscreen();
            } else {
                enterFullscreen();
            }
        }
    }

    /** Stops any other player, then opens and plays this player's url. */
    protected void startVideo() {
        releaseAllVideos();
        CURRENT_JZVD = this;
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        textureViewContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setKeepScreenOn(true);
        setState(STATE_PREPARING);
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != mediaPlayer) {
                        return;
                    }
                    mp.start();
                    totalTimeTextView.setText(formatTime(mp.getDuration()));
                    setState(STATE_PLAYING);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != mediaPlayer) {
                        return;
                    }
                    progressBar.setProgress(progressBar.getMax());
                    currentTimeTextView.setText(totalTimeTextView.getText());
                    setState(STATE_AUTO_COMPLETE);
                    releasePlayer();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp == mediaPlayer) {
                        Log.w(TAG, "playback error " + what + "/" + extra + " for " + url);
                        setState(STATE_ERROR);
                        releasePlayer();
                    }
                    return true;
                }
            });
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        loadingProgressBar.setVisibility(VISIBLE);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        loadingProgressBar.setVisibility(GONE);
                    }
                    return false;
                }
            });
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    fitTexture(width, height);
                }
            });
            if (url.startsWith("/")) {
                player.setDataSource(url);
            } else {
                player.setDataSource(getContext(), Uri.parse(url));
            }
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + url, e);
            setState(STATE_ERROR);
            releasePlayer();
        }
    }

    /** Stops playback and shows the player as before start. */
    protected void reset() {
        releasePlayer();
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (savedSurfaceTexture != null) {
            savedSurfaceTexture.release();
            savedSurfaceTexture = null;
        }
        if (CURRENT_JZVD == this) {
            CURRENT_JZVD = null;
        }
        if (state != STATE_NORMAL) {
            setState(STATE_NORMAL);
        }
    }

    private void releasePlayer() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        stopProgressUpdates();
        setKeepScreenOn(false);
        loadingProgressBar.setVisibility(GONE);
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Stops every player. */
    public static void releaseAllVideos() {
        Jzvd current = CURRENT_JZVD;
        CURRENT_JZVD = null;
        if (current != null) {
            current.reset();
        }
    }

    /** Leaves the fullscreen entered with the fullscreen button; false when there was none (the caller handles back). */
    public static boolean backPress() {
        Jzvd full = FULLSCREEN_JZVD;
        if (full != null) {
            full.exitFullscreen();
            return true;
        }
        return false;
    }

    protected void setState(int newState) {
        state = newState;
        onStateChanged();
    }

    /** Updates the controls for the current state. */
    protected void onStateChanged() {
        startButton.setImageResource(state == STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        startButton.setContentDescription(state == STATE_PLAYING ? "暂停" : "播放");
        startButton.setVisibility(state == STATE_PREPARING ? INVISIBLE : VISIBLE);
        loadingProgressBar.setVisibility(state == STATE_PREPARING ? VISIBLE : GONE);
        if (state == STATE_PLAYING) {
            startProgressUpdates();
        } else {
            stopProgressUpdates();
        }
    }

    private void startProgressUpdates() {
        stopProgressUpdates();
        progressTask = new Runnable() {
            @Override
            public void run() {
                MediaPlayer mp = mediaPlayer;
                if (mp == null || state != STATE_PLAYING) {
                    return;
                }
                try {
                    int duration = mp.getDuration();
                    int position = mp.getCurrentPosition();
                    if (!seeking && duration > 0) {
                        progressBar.setProgress((int) (position * (long) progressBar.getMax() / duration));
                        currentTimeTextView.setText(formatTime(position));
                        totalTimeTextView.setText(formatTime(duration));
                    }
                } catch (IllegalStateException ignored) {
                }
                handler.postDelayed(this, 300);
            }
        };
        handler.post(progressTask);
    }

    private void stopProgressUpdates() {
        if (progressTask != null) {
            handler.removeCallbacks(progressTask);
            progressTask = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mediaPlayer != null) {
            try {
                currentTimeTextView.setText(formatTime(progress * (long) mediaPlayer.getDuration() / seekBar.getMax()));
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        MediaPlayer mp = mediaPlayer;
        if (mp != null && (state == STATE_PLAYING || state == STATE_PAUSE)) {
            try {
                mp.seekTo((int) (seekBar.getProgress() * (long) mp.getDuration() / seekBar.getMax()));
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        if (savedSurfaceTexture != null && textureView != null) {
            // back on screen after a move (fullscreen): keep drawing into the same texture
            textureView.setSurfaceTexture(savedSurfaceTexture);
            return;
        }
        savedSurfaceTexture = st;
        surface = new Surface(st);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // kept until reset(), so the picture survives moving the view
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }

    /** Sizes the texture to the video's aspect ratio inside the container. */
    private void fitTexture(int videoWidth, int videoHeight) {
        if (textureView == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int cw = textureViewContainer.getWidth();
        int ch = textureViewContainer.getHeight();
        if (cw <= 0 || ch <= 0) {
            return;
        }
        float scale = Math.min(cw / (float) videoWidth, ch / (float) videoHeight);
        textureView.setLayoutParams(new LayoutParams((int) (videoWidth * scale), (int) (videoHeight * scale),
                Gravity.CENTER));
    }

    /** Moves the player over its activity's content. */
    protected void enterFullscreen() {
        Activity activity = scanForActivity(getContext());
        if (activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        if (FULLSCREEN_JZVD != null && FULLSCREEN_JZVD != this) {
            FULLSCREEN_JZVD.exitFullscreen();
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalLayoutParams = getLayoutParams();
        normalParent.removeView(this);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        windowWasFullscreen = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FULLSCREEN_JZVD = this;
        onStateChanged();
    }

    /** Puts the player back where it was before enterFullscreen. */
    protected void exitFullscreen() {
        if (FULLSCREEN_JZVD != this) {
            return;
        }
        FULLSCREEN_JZVD = null;
        Activity activity = scanForActivity(getContext());
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (normalParent != null) {
            normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()), normalLayoutParams);
        }
        normalParent = null;
        normalLayoutParams = null;
        if (activity != null && !windowWasFullscreen) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        onStateChanged();
    }

    static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    static String formatTime(long millis) {
        if (millis <= 0) {
            return "00:00";
        }
        long total = millis / 1000;
        long h = total / 3600;
        long m = total % 3600 / 60;
        long s = total % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
