/*
 * Shows a chat video message full screen. The static element, set before launch, gives the
 * snapshot and video UUIDs. Each is looked up in the file cache and downloaded through the
 * element's callbacks when absent. The thumbnail is drawn as soon as its file exists, and playback
 * starts once the video file is cached, which also hides the loading bar and the separate
 * thumbnail. The element is cleared on destroy, so it must be assigned again before each launch;
 * without it nothing is set up.
 */
package com.dalmezo.tim.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.tim.R;
import com.dalmezo.tim.utils.FileUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMVideoElem;

public class VideoPrvActivity extends BaseActivity {

    /**
     * Read in onCreate and set to null in onDestroy, so one assignment serves one screen instance.
     */
    public static TIMVideoElem mTIMVideoElem;

    private ImageView mVideoThum;
    private ProgressBar mLoadingView;
    private JzvdStd mJvcpaJvdVideoplayer;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_video_prv);
    }

    @Override
    protected void onCreate(@Nullable Bundle _Bundle) {
        super.onCreate(_Bundle);
        mJvcpaJvdVideoplayer = findViewById(R.id.vpa_jvd_videoplayer);
        mVideoThum = findViewById(R.id.vpa_iv_thum);
        mLoadingView = findViewById(R.id.vpa_pb_loading);
        // With no element, the views keep their layout state and no download starts.
        if (mTIMVideoElem != null) {
            init();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every player so the video does not keep playing behind another screen; nothing
        // restarts it on resume.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTIMVideoElem = null;
    }

    private void init() {
        mJvcpaJvdVideoplayer.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mJvcpaJvdVideoplayer.backButton.setImageResource(com.dalmezo.media.R.mipmap.ic_media_act_back_white);
        mJvcpaJvdVideoplayer.batteryTimeLayout.setVisibility(View.GONE);
        mJvcpaJvdVideoplayer.fullscreenButton.setVisibility(View.GONE);
        // The thumbnail and the video are handled independently, so the thumbnail can appear while
        // the video is still downloading.
        if (FileUtil.isCacheFileExist(mTIMVideoElem.getSnapshotInfo().getUuid())) {
            setupThumb();
        } else {
            downloadThum();
        }
        if (FileUtil.isCacheFileExist(mTIMVideoElem.getVideoInfo().getUuid())) {
            playVideo();
        } else {
            downloadVideo();
        }
    }

    private void playVideo() {
        mLoadingView.setVisibility(View.GONE);
        mVideoThum.setVisibility(View.GONE);
        mJvcpaJvdVideoplayer.setVisibility(View.VISIBLE);
        mJvcpaJvdVideoplayer.setUp(FileUtil.getCacheFilePath(mTIMVideoElem.getVideoInfo().getUuid())
                , "", 2);
        // Simulates a tap on the start button so playback begins without user input.
        mJvcpaJvdVideoplayer.onClick(mJvcpaJvdVideoplayer.startButton);
    }

    private void setupThumb() {
        // Checked again because this is also the snapshot download's success path; if the file is
        // missing, nothing changes.
        if (FileUtil.isCacheFileExist(mTIMVideoElem.getSnapshotInfo().getUuid())) {
            String droidcacheUrl = FileUtil.getCacheFilePath(mTIMVideoElem.getSnapshotInfo().getUuid());
            mJvcpaJvdVideoplayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The same cached image goes into the player's own thumbnail and the separate
            // thumbnail view, which stays visible until playVideo hides it.
            ImageLoader.load(this, droidcacheUrl, mJvcpaJvdVideoplayer.thumbImageView);
            mVideoThum.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.load(this, droidcacheUrl, mVideoThum);
        }
    }

    private void downloadThum() {
        mTIMVideoElem.getSnapshotInfo().getImage(FileUtil.getCacheFilePath(mTIMVideoElem.getSnapshotInfo().getUuid()), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
                // The callback can arrive after the screen has closed, and its views are not
                // touched then.
                if (!isDestroyed()) {
                    setupThumb();
                }
            }
        });
    }

    private void downloadVideo() {
        // Final so the callback can check again the same cache entry that the download writes to.
        final String fileName = mTIMVideoElem.getVideoInfo().getUuid();
        mTIMVideoElem.getVideoInfo().getVideo(FileUtil.getCacheFilePath(fileName),
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess() {
                        // Plays only if the screen is still open and the file is actually present
                        // after the reported success.
                        if (!isDestroyed() && FileUtil.isCacheFileExist(fileName)) {
                            playVideo();
                        }
                    }
                });
    }

}
