/*
 * Lazily created singleton for voice playback and for reading media durations. At most one
 * MediaPlayer is kept in player: play stops the previous one first, and completion calls stop, so
 * isPlaying turns false when a clip ends. getDuration does not touch player and uses a new
 * MediaMetadataRetriever on each call.
 */
package com.dalmezo.tim.utils;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

/**
 * 媒体工具: 读取时长, 播放语音(同一时间只播放一个)
 */
public class MediaUtil {

    private static final String TAG = "MediaUtil";

    private static MediaUtil instance;

    private MediaPlayer player;

    private MediaUtil() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized MediaUtil getInstance() {
        if (instance == null) {
            instance = new MediaUtil();
        }
        return instance;
    }

    /**
     * 获取音视频文件时长
     *
     * @return 毫秒, 读不到时为 0
     */
    public long getDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata value is a millisecond string; a value that cannot be parsed throws,
            // and the catch returns 0.
            return TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration.trim());
        } catch (Exception e) {
            return 0;
        } finally {
            // release has its own catch, so an error while releasing cannot replace the value
            // already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 播放文件, 先停止正在播放的
     */
    public void play(String path) {
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The stop here also clears player, so isPlaying reports false after playback
                    // ends.
                    stop();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            // player is set only once start succeeds; on failure it stays null, because stop
            // already ran at the top.
            player = mediaPlayer;
        } catch (Exception e) {
            Log.w(TAG, "play failed: " + path, e);
            mediaPlayer.release();
        }
    }

    public boolean isPlaying() {
        // True from a successful start until stop or completion.
        return player != null;
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (player != null) {
            try {
                // stop can throw IllegalStateException in some player states; release still runs
                // afterwards.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }
}
