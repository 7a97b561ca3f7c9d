/*
 * Reads a video file's duration, encoded size and rotation through MediaMetadataRetriever, and
 * derives whether it displays in portrait. Any read failure leaves the affected fields at zero.
 * The retriever is released in every case.
 */
package com.dalmezo.media.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * 读取视频信息(时长/宽高/方向)
 */
public class VideoUtil {

    /**
     * 读不到的项为 0; 文件不可读时返回全 0 的信息, 不返回 null
     */
    public static VideoInfoEntity getVideoInfo(String path) {
        VideoInfoEntity info = new VideoInfoEntity();
        if (TextUtils.isEmpty(path)) {
            return info;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Each key goes through parseLong, so a missing or non-numeric value becomes 0 instead
            // of throwing.
            info.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception ignored) {
        } finally {
            try {
                // release is wrapped as well, so a failure here cannot escape the method.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // 旋转 90/270 度时, 显示的宽高与编码的宽高互换
        if (info.rotation == 90 || info.rotation == 270) {
            // Example: 1920x1080 encoded with rotation 90 displays 1080 wide and 1920 tall, so the
            // result is true; with rotation 0 it is false. Square or all-zero sizes give false.
            info.oriVertical = info.width > info.height;
        } else {
            info.oriVertical = info.height > info.width;
        }
        return info;
    }

    private static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // trim tolerates surrounding whitespace; a fraction such as "12.5", or a value beyond
            // the long range, returns 0.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static class VideoInfoEntity {
        //时长(毫秒)
        private long duration;
        //编码宽高(像素)
        private int width;
        private int height;
        private int rotation;
        //显示方向是否为竖屏
        private boolean oriVertical;

        public long getDuration() {
            return duration;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public boolean isOriVertical() {
            return oriVertical;
        }
    }
}
