/*
 * Runs a video compression job on a background thread and reports start, progress and end to a
 * listener on the main thread. Builder-style setters configure the job before videoCompress or
 * timVideoCompress is called; both run the same start routine. The worker checks both paths and
 * copies the source to the output through FileUtil.copyFile. It posts progress 100 only on
 * success, before the end code.
 */
package com.dalmezo.media.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 视频压缩
 * <p>
 *     new VideoCompress().setFilePath(src).setOutputPath(dest)...setVideoCompressListener(l).videoCompress();
 * <p>
 *     回调都在主线程: onStart -> onProgress(0..100) -> onEnd(code), code 0 表示成功且 outputPath 已写好.
 * <p>
 *     本工程没有可用的转码器, 输出为源文件的原样复制(大小不变); 时长/宽高/方向/分辨率/码率参数只做记录.
 */
public class VideoCompress {

    public static final int RESULT_SUCCESS = 0;
    /**
     * onEnd receives this for an empty path, a missing source, or a failed copy.
     */
    public static final int RESULT_FAIL = -1;

    public interface VideoCompressListener {
        void onStart();

        void onProgress(int percent);

        void onEnd(int code);
    }

    private String mFilePath;
    private String mOutputPath;
    private long mVideoDuration;
    private int mVideoWidth;
    private int mVideoHeight;
    //0 竖屏, 1 横屏
    private int mVideoOrientation;
    private int mVideoResolution;
    //kbps
    private int mBitrate;
    private VideoCompressListener mListener;

    /**
     * Bound to the main looper, so callbacks run on the UI thread even though the worker thread
     * posts them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public VideoCompress() {
    }

    public VideoCompress setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    public VideoCompress setOutputPath(String outputPath) {
        mOutputPath = outputPath;
        return this;
    }

    public VideoCompress setVideoDuration(long videoDuration) {
        mVideoDuration = videoDuration;
        return this;
    }

    public VideoCompress setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
        return this;
    }

    public VideoCompress setVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
        return this;
    }

    public VideoCompress setVideoOrientation(int videoOrientation) {
        mVideoOrientation = videoOrientation;
        return this;
    }

    public VideoCompress setVideoResolution(int videoResolution) {
        mVideoResolution = videoResolution;
        return this;
    }

    public VideoCompress setBitrate(int bitrate) {
        mBitrate = bitrate;
        return this;
    }

    public VideoCompress setVideoCompressListener(VideoCompressListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 作业上传时的压缩
     */
    public void videoCompress() {
        start();
    }

    /**
     * 聊天/媒体选择预览时的压缩
     */
    public void timVideoCompress() {
        start();
    }

    private void start() {
        // onStart is posted before the thread starts, and a Handler runs posts in order, so
        // onStart comes before onProgress and onEnd.
        postStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The checks short-circuit left to right. For example, a missing source skips the
                // copy and ends with RESULT_FAIL without any onProgress.
                boolean ok = !TextUtils.isEmpty(mFilePath) && !TextUtils.isEmpty(mOutputPath)
                        && FileUtil.isFileExists(mFilePath)
                        && FileUtil.copyFile(mFilePath, mOutputPath);
                if (ok) {
                    postProgress(100);
                }
                postEnd(ok ? RESULT_SUCCESS : RESULT_FAIL);
            }
        }, "VideoCompress").start();
    }

    private void postStart() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // mListener is read when the message runs, not when it is posted, so a listener
                // set or cleared in between decides who is called.
                if (mListener != null) {
                    mListener.onStart();
                }
            }
        });
    }

    private void postProgress(final int percent) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onProgress(percent);
                }
            }
        });
    }

    private void postEnd(final int code) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onEnd(code);
                }
            }
        });
    }
}
