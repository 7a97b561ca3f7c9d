/*
 * Hosts one video in a JzvdStd player that shows a thumbnail before playback, hides the back,
 * battery/time and fullscreen controls, and relays taps on the video container to one listener
 * along with the player's isSetUp flag. Video and thumbnail URLs are given through setupUrl before
 * the view is created, because setUp and the thumbnail load happen in onCreateView. Both URLs are
 * saved under "videoUrl" and "imageUrl" and restored when the fragment is recreated; the listener
 * is not saved and must be added again.
 */
package com.dalmezo.media.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.jzvd.JzvdStd;

import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.media.R;

/**
 * @see cn.jzvd.JzvdStd
 */

public class VideoPlayerFragment extends Fragment implements JzvdStd.OnVideoContainerTapListener {

    JzvdStd mVideoPlayer;
    private String videoUrl;
    private String imageUrl;

    OnVideoViewTapListener mOnVideoViewTapListener;

    public interface OnVideoViewTapListener {
        void onVideoViewTap(boolean isSetUp);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_player, container, false);

        mVideoPlayer = view.findViewById(R.id.vpf_vp_videoplayer);

        // Restores only when both fields are null; if setupUrl set either one, the saved pair is
        // ignored.
        if (savedInstanceState != null && videoUrl == null && imageUrl == null) {
            videoUrl = savedInstanceState.getString("videoUrl");
            imageUrl = savedInstanceState.getString("imageUrl");
        }

        // VideoPlayer
        mVideoPlayer.setUp(videoUrl, "", 2);
        // FIT_CENTER scales the thumbnail to fit the player with its aspect ratio kept, so none of
        // it is cropped.
        mVideoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.load(getContext(), imageUrl, mVideoPlayer.thumbImageView);
        mVideoPlayer.backButton.setVisibility(View.GONE);
        mVideoPlayer.batteryTimeLayout.setVisibility(View.GONE);
        mVideoPlayer.fullscreenButton.setVisibility(View.GONE);
        // Registers this fragment so that onVideoContainerTap below receives the player's
        // container taps.
        mVideoPlayer.addOnVideoContainerTapListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoUrl", videoUrl);
        outState.putString("imageUrl", imageUrl);
    }

    /**
     * Must run before onCreateView to take effect, since the player is set up only there.
     */
    public void setupUrl(String videoUrl, String imageUrl) {
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
    }

    /**
     * Despite its name it takes the video tap listener; a second call replaces the first.
     */
    public void addOnPhotoViewTapListener(OnVideoViewTapListener onVideoViewTapListener){
        mOnVideoViewTapListener = onVideoViewTapListener;
    }

    @Override
    public void onVideoContainerTap(boolean isSetUp) {
        // Taps with no listener registered are dropped.
        if(mOnVideoViewTapListener != null){
            mOnVideoViewTapListener.onVideoViewTap(isSetUp);
        }
    }
}
