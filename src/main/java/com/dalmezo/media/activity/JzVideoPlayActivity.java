/*
 * Plays one video in a JzvdStd player, taking its URL, thumbnail URL and auto-play flag from a
 * VideoPrvEntity passed as the "video" intent extra. onCreate binds the views and reads the extra,
 * then init configures the player. Leaving the foreground releases every Jzvd player.
 */
package com.dalmezo.media.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.media.R;
import com.dalmezo.media.model.VideoPrvEntity;

/**
 * JiaoZiVideoPlayer
 */

public class JzVideoPlayActivity extends BaseActivity implements JzvdStd.OnVideoContainerTapListener {
    private LinearLayout mJvcpaTopLayout;
    private JzvdStd mJvcpaJvdVideoplayer;
    private TextView mJvcpaTvTitle;
    private VideoPrvEntity mVideoEntity;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_jz_video_play, BaseConfig.StatusBarTextMode.white, R.id.jvcpa_v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJvcpaJvdVideoplayer = findViewById(R.id.jvcpa_jvd_videoplayer);
        mJvcpaTopLayout = findViewById(R.id.jvcpa_top_layout);
        // The activity's own top bar is hidden, so the player's back button, wired to finish in
        // init, is the visible way out.
        mJvcpaTopLayout.setVisibility(View.GONE);
        findViewById(R.id.jvcpa_rl_act_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mJvcpaTvTitle = findViewById(R.id.jvcpa_tv_title);
        mVideoEntity = getIntent().getParcelableExtra("video");
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing in onPause stops playback whenever the activity leaves the foreground, not
        // only when it is destroyed.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        // With an empty or null video URL the player is never set up and no thumbnail is loaded,
        // yet the back button, hidden controls and tap listener below are still applied.
        if (!TextUtils.isEmpty(mVideoEntity.getVideourl())) {
            mJvcpaJvdVideoplayer.setUp(mVideoEntity.getVideourl(), "", 2);
            mJvcpaJvdVideoplayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.load(this, mVideoEntity.getImageurl(), mJvcpaJvdVideoplayer.thumbImageView);
        }
        mJvcpaJvdVideoplayer.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mJvcpaJvdVideoplayer.backButton.setImageResource(R.mipmap.ic_media_act_back_white);
        mJvcpaJvdVideoplayer.batteryTimeLayout.setVisibility(View.GONE);
        mJvcpaJvdVideoplayer.fullscreenButton.setVisibility(View.GONE);
        mJvcpaJvdVideoplayer.addOnVideoContainerTapListener(this);
        // Auto-play passes the player's own start button to its click handler, the same path a
        // user tap takes.
        if (mVideoEntity.isAotuPlay()) {
            mJvcpaJvdVideoplayer.onClick(mJvcpaJvdVideoplayer.startButton);
        }
    }

    /**
     * Taps on the video container are received but ignored here.
     */
    @Override
    public void onVideoContainerTap(boolean show) {
    }

}
