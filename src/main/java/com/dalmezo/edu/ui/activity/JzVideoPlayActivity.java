/*
 * Plays one video handed over in the launching Intent's "res" extra, using a JzvdStd player.
 * onCreate binds the views, hides the top bar, reads the VideoEntity and then calls init, which
 * sets up the player source, thumbnail and controls. onPause releases every Jzvd player, so
 * playback stops whenever the screen leaves the foreground.
 */
package com.dalmezo.edu.ui.activity;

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
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.VideoEntity;

public class JzVideoPlayActivity extends BaseActivity implements JzvdStd.OnVideoContainerTapListener {

    @Override
    public BaseConfig getActivityBaseConfig() {
        // BaseActivity receives the layout, white status bar text and the status bar view id from
        // this config.
        return new BaseConfig(R.layout.activity_jz_video_play, BaseConfig.StatusBarTextMode.white, R.id.jvcpa_v_status_bar);
    }

    private JzvdStd mJvcpaJvdVideoplayer;
    private LinearLayout mJvcpaTopLayout;
    private TextView mJvcpaTvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJvcpaJvdVideoplayer = findViewById(R.id.jvcpa_jvd_videoplayer);
        mJvcpaTopLayout = findViewById(R.id.jvcpa_top_layout);
        mJvcpaTopLayout.setVisibility(View.GONE);
        findViewById(R.id.jvcpa_rl_act_back).setOnClickListener(v -> finish());
        mJvcpaTvTitle = findViewById(R.id.jvcpa_tv_title);
        // mVideoEntity has to be assigned here before init, because init reads it at once.
        mVideoEntity = getIntent().getParcelableExtra("res");
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    private VideoEntity mVideoEntity;

    private void init() {
        // The player gets a source and thumbnail only when the URL is non-empty; the back button,
        // battery bar and fullscreen button settings below run in either case.
        if (!TextUtils.isEmpty(mVideoEntity.getVideourl())) {
            mJvcpaJvdVideoplayer.setUp(mVideoEntity.getVideourl(), "", 2);
            mJvcpaJvdVideoplayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.load(this, mVideoEntity.getImageurl(), mJvcpaJvdVideoplayer.thumbImageView);
        }
        // The player's own back button finishes the screen, just like the top bar back button.
        mJvcpaJvdVideoplayer.backButton.setOnClickListener(v -> finish());
        mJvcpaJvdVideoplayer.backButton.setImageResource(R.mipmap.ic_act_back_white);
        mJvcpaJvdVideoplayer.batteryTimeLayout.setVisibility(View.GONE);
        mJvcpaJvdVideoplayer.fullscreenButton.setVisibility(View.GONE);
        mJvcpaJvdVideoplayer.addOnVideoContainerTapListener(this);
    }

    @Override
    public void onVideoContainerTap(boolean viewVisible) {
    }
}
