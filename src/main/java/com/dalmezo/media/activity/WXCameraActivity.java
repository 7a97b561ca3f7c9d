/*
 * Hands photo or video capture to the system camera and returns a local file path to the caller.
 * onCreate picks the mode from the "action" extra. openPhotoCamera or openVideoCamera then chooses
 * a timestamped target file, stores its path in mOutputPath, and calls launch, which shares that
 * file through FileProvider and starts the camera. mOutputPath is the only state carried across
 * the camera round trip, and onSaveInstanceState keeps it so a recreated page still knows where to
 * look. onActivityResult checks that file, falls back to copying a returned Uri, has the media
 * scanner index the file, and reports the path, plus a thumbnail for video.
 */
package com.dalmezo.media.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalmezo.media.app.Const;
import com.dalmezo.media.util.FileUtil;
import com.dalmezo.media.util.MediaDataRefreshUtil;

import java.io.File;

/**
 * 拍摄器: 交给系统相机拍照/录像, 返回本地文件路径
 * <p>
 *     输入: "action" = "photo" | "video"; "duration" 录像最长秒数(可选)
 * <p>
 *     拍照返回 RESULT_OK + "image_path"
 * <p>
 *     录像返回 RESULT_OK + "video_path" + "thumbnail_path"
 * <p>
 *     取消或失败返回 RESULT_CANCELED
 */
public class WXCameraActivity extends Activity {

    /**
     * getUriForFile throws IllegalArgumentException when this authority is not a configured
     * FileProvider or the file lies outside its paths; launch turns that into a cancel with a
     * toast.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.dalmezo.edu.FileProvider";

    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;
    /**
     * Bundle key under which mOutputPath survives recreation while the camera is in front.
     */
    private static final String STATE_OUTPUT = "output";

    //系统相机写入的目标文件
    private String mOutputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 系统相机还开着时本页被重建, 只恢复目标文件, 等待结果
            mOutputPath = savedInstanceState.getString(STATE_OUTPUT);
            // Without this return, a recreated page would open the camera a second time and
            // overwrite mOutputPath with a new name.
            return;
        }
        // Any action other than "video", including a missing one, takes a photo; a missing
        // duration reads as 0, which means no limit.
        if ("video".equals(getIntent().getStringExtra("action"))) {
            openVideoCamera(getIntent().getIntExtra("duration", 0));
        } else {
            openPhotoCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_OUTPUT, mOutputPath);
    }

    private void openPhotoCamera() {
        File dir = FileUtil.getWritableDir(this, Const.PATH_IMAGES);
        // The path is stored before launching so onActivityResult can find the file; the name is
        // the prefix, the current milliseconds, then ".jpg".
        File file = new File(dir, Const.IMG_DEFULT_PREFIX + System.currentTimeMillis() + ".jpg");
        mOutputPath = file.getAbsolutePath();
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), file, REQUEST_PHOTO);
    }

    private void openVideoCamera(int durationSecond) {
        File dir = FileUtil.getWritableDir(this, Const.PATH_VIDEOS);
        File file = new File(dir, Const.VDO_DEFULT_PREFIX + System.currentTimeMillis() + ".mp4");
        mOutputPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Only a positive value adds EXTRA_DURATION_LIMIT, in seconds; 0 or a negative value
        // leaves the camera's own limit.
        if (durationSecond > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationSecond);
        }
        // In MediaStore, quality 1 requests high quality and 0 requests low.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        launch(intent, file, REQUEST_VIDEO);
    }

    private void launch(Intent intent, File output, int requestCode) {
        try {
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), FILE_PROVIDER_AUTHORITY, output);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grant flags let the camera app write into the content Uri even though the file
            // belongs to this app.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Each failure path ends the page with RESULT_CANCELED, so the caller still receives a
            // result.
            failAndFinish("没有可用的相机");
        } catch (SecurityException e) {
            failAndFinish("没有相机权限");
        } catch (IllegalArgumentException e) {
            failAndFinish("无法保存拍摄的文件");
        }
    }

    private void failAndFinish(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture is reported as cancelled without looking at the target
        // file.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String path = mOutputPath;
        // 有的相机不理会 EXTRA_OUTPUT, 只把结果放在返回的 Uri 里
        if (!isNotEmptyFile(path) && data != null && data.getData() != null) {
            // Runs only when the target is missing or zero bytes and a Uri came back; the request
            // code picks the video or image dir, prefix and default extension, and a null from
            // saveUriToLocal is rejected by the next check.
            path = FileUtil.saveUriToLocal(this, data.getData(),
                    requestCode == REQUEST_VIDEO ? Const.PATH_VIDEOS : Const.PATH_IMAGES,
                    requestCode == REQUEST_VIDEO ? Const.VDO_DEFULT_PREFIX : Const.IMG_DEFULT_PREFIX,
                    requestCode == REQUEST_VIDEO ? "mp4" : "jpg");
        }
        if (!isNotEmptyFile(path)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Indexes the file so galleries can list it before the result goes back.
        MediaDataRefreshUtil.refreshCache(this, path);
        Intent result = new Intent();
        if (requestCode == REQUEST_VIDEO) {
            result.putExtra("video_path", path);
            // The value is "" when no frame could be extracted or saved.
            result.putExtra("thumbnail_path", createVideoThumbnail(path));
        } else {
            result.putExtra("image_path", path);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * 视频缩略图保存到图片目录; 取不到时返回 ""
     */
    private String createVideoThumbnail(String videoPath) {
        // MINI_KIND requests a small frame; a null bitmap from an unreadable video makes
        // saveBitmap2Local return null, which becomes "".
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        File thumb = FileUtil.saveBitmap2Local(bitmap,
                FileUtil.getWritableDir(this, Const.PATH_IMAGES).getAbsolutePath(), false);
        return thumb == null ? "" : thumb.getAbsolutePath();
    }

    /**
     * True only for an existing regular file with at least one byte; a null or empty path gives
     * false.
     */
    private static boolean isNotEmptyFile(String path) {
        return FileUtil.isFileExists(path) && new File(path).length() > 0;
    }
}
