/*
 * Lets the user pick images or videos through the system picker and copies each pick into a local
 * file on a background thread. It then opens MediaSelectPrevActivity for confirmation and returns
 * the confirmed items. Control runs openGallery, then the REQUEST_PICK result, loadMedia,
 * openPreview and the REQUEST_PREVIEW result, with cancels and failures ending in cancelAndFinish.
 * The request entity read in onCreate fixes the media type and maximum count for the whole flow.
 * The static createImageEntity builder is also used by MediaManager to wrap single files.
 */
package com.dalmezo.media.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalmezo.commlib.widget.UnCancelLoadingDialog;
import com.dalmezo.media.app.Const;
import com.dalmezo.media.model.MediaEntity;
import com.dalmezo.media.model.MediaRequestEntity;
import com.dalmezo.media.util.FileUtil;
import com.dalmezo.media.util.VideoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 媒体选择: 系统相册选图片或视频 -> MediaSelectPrevActivity 预览确认(可压缩视频) -> 返回
 * <p>
 *     使用: MediaSelectActivity.selectMedia(activity, MediaRequestEntity), 请求码为 requestAction
 * <p>
 *     返回 RESULT_OK + "data" = ArrayList&lt;MediaEntity&gt; (只含选中项); 取消返回 RESULT_CANCELED
 */
public class MediaSelectActivity extends AppCompatActivity {

    /**
     * Private request codes for the picker and preview screens, which only need to differ from
     * each other.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_PREVIEW = 2;
    //超过此大小(MB)的视频在预览确认时压缩
    private static final int COMPRESS_MIN_SIZE_MB = 20;

    private MediaRequestEntity mRequest;
    private boolean mSelectVideo;
    private UnCancelLoadingDialog mLoadingDialog;

    public static void selectMedia(Activity activity, MediaRequestEntity entity) {
        activity.startActivityForResult(createIntent(activity, entity), entity.getRequestAction());
    }

    public static Intent createIntent(Context context, MediaRequestEntity entity) {
        Intent intent = new Intent(context, MediaSelectActivity.class);
        intent.putExtra("request", entity);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequest = getIntent().getParcelableExtra("request");
        if (mRequest == null) {
            mRequest = new MediaRequestEntity();
        }
        // Only the video request action selects videos, and every other action, including an
        // unknown one, picks images.
        mSelectVideo = mRequest.getRequestAction() == Const.INTENT_CODE_GET_VIDEO;
        mLoadingDialog = new UnCancelLoadingDialog(this);
        // After recreation the picker is already open, so opening it again would stack a second
        // one.
        if (savedInstanceState == null) {
            openGallery();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive this Activity's window.
        mLoadingDialog.cancel();
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mSelectVideo ? "video/*" : "image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multi-select is requested only when more than one item is allowed. The picker may ignore
        // the flag, so the count is checked again on return.
        if (mRequest.getMaxSelectNumber() > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            // Falls back to ACTION_PICK on the media store collection when no app handles
            // GET_CONTENT.
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, mSelectVideo
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
                cancelAndFinish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK) {
            if (resultCode != RESULT_OK || data == null) {
                cancelAndFinish();
                return;
            }
            // A maximum of 0 or less is treated as 1.
            int max = Math.max(1, mRequest.getMaxSelectNumber());
            // Reads every picked Uri without a cap so an over-limit pick can be noticed. For
            // example, with a maximum of 3 and 5 picks, the limit toast shows and the first 3 are
            // kept.
            List<Uri> uris = PhotoSelectActivity.getPickedUris(data, Integer.MAX_VALUE);
            if (uris.size() > max) {
                Toast.makeText(this, "最多只能选择" + max + (mSelectVideo ? "个视频" : "张图片"), Toast.LENGTH_SHORT).show();
                uris = uris.subList(0, max);
            }
            if (uris.isEmpty()) {
                cancelAndFinish();
                return;
            }
            // Copied into a new list because subList is a view of the picker list, and the worker
            // thread should own its own list.
            loadMedia(new ArrayList<>(uris));
        } else if (requestCode == REQUEST_PREVIEW) {
            // 预览页确认(RESULT_OK)时返回选中项; 返回键(结果码 1)或其它视为取消
            if (resultCode == RESULT_OK && data != null && data.hasExtra("media")) {
                ArrayList<MediaEntity> all = data.getParcelableArrayListExtra("media");
                ArrayList<MediaEntity> selected = new ArrayList<>();
                if (all != null) {
                    for (MediaEntity entity : all) {
                        // Items unselected in the preview are dropped, and so are items whose
                        // video or image file no longer exists.
                        if (!entity.isSelected()) {
                            continue;
                        }
                        String path = entity.getType() == Const.MEDIA_TYPE_VIDEO ? entity.getVideoPath() : entity.getImagePath();
                        if (FileUtil.isFileExists(path)) {
                            selected.add(entity);
                        }
                    }
                }
                if (!selected.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("data", selected);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
            }
            // Reached on cancel, on a missing "media" extra, or when no selected item survives the
            // filter.
            cancelAndFinish();
        }
    }

    /**
     * 后台把选中的 Uri 复制为本地文件并读取信息, 完成后打开预览
     */
    private void loadMedia(final ArrayList<Uri> uris) {
        mLoadingDialog.setMessage("处理中...");
        mLoadingDialog.show();
        // Copying and decoding run off the UI thread, and the results come back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MediaEntity> list = new ArrayList<>();
                for (Uri uri : uris) {
                    MediaEntity entity;
                    if (mSelectVideo) {
                        String path = FileUtil.saveUriToLocal(MediaSelectActivity.this, uri, Const.PATH_VIDEOS, Const.VDO_DEFULT_PREFIX, "mp4");
                        entity = createVideoEntity(MediaSelectActivity.this, path);
                    } else {
                        String path = FileUtil.saveUriToLocal(MediaSelectActivity.this, uri, Const.PATH_IMAGES, Const.IMG_DEFULT_PREFIX, "jpg");
                        entity = createImageEntity(path);
                    }
                    // An entity is built only when its local file exists, so a Uri that fails to
                    // copy is skipped without failing the whole batch.
                    if (entity != null) {
                        entity.setSelected(true);
                        list.add(entity);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left while the copy ran, in which case no dialog
                        // change or preview follows.
                        if (isFinishing()) {
                            return;
                        }
                        mLoadingDialog.hide();
                        if (list.isEmpty()) {
                            Toast.makeText(MediaSelectActivity.this, "读取文件失败", Toast.LENGTH_SHORT).show();
                            cancelAndFinish();
                        } else {
                            openPreview(list);
                        }
                    }
                });
            }
        }).start();
    }

    private void openPreview(ArrayList<MediaEntity> list) {
        Intent intent = new Intent(this, MediaSelectPrevActivity.class);
        intent.putExtra("media", list);
        intent.putExtra("index", 0);
        intent.putExtra("orignal", false);
        // Compression is requested only for videos, and only when the request entity asks for it.
        intent.putExtra("compress", mSelectVideo && mRequest.isVideoNeedCompress());
        intent.putExtra("compress_size", COMPRESS_MIN_SIZE_MB);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 本地图片 -> MediaEntity(type 1); 文件不存在时返回 null
     */
    public static MediaEntity createImageEntity(String path) {
        if (!FileUtil.isFileExists(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        MediaEntity entity = new MediaEntity();
        entity.setUuid(UUID.randomUUID().toString());
        entity.setType(Const.MEDIA_TYPE_IMAGE);
        entity.setImagePath(path);
        entity.setMediaSize(new File(path).length());
        // After a failed decode, outWidth and outHeight are -1, so they are clamped to 0.
        entity.setMediaWidth(Math.max(0, options.outWidth));
        entity.setMediaHeight(Math.max(0, options.outHeight));
        // Vertical only when strictly taller: 1080x1920 counts as vertical, 1000x1000 does not.
        entity.setOriVertical(options.outHeight > options.outWidth);
        return entity;
    }

    /**
     * 本地视频 -> MediaEntity(type 2), 同时生成缩略图; 文件不存在时返回 null
     */
    public static MediaEntity createVideoEntity(Context context, String path) {
        if (!FileUtil.isFileExists(path)) {
            return null;
        }
        VideoUtil.VideoInfoEntity info = VideoUtil.getVideoInfo(path);
        MediaEntity entity = new MediaEntity();
        entity.setUuid(UUID.randomUUID().toString());
        entity.setType(Const.MEDIA_TYPE_VIDEO);
        entity.setVideoPath(path);
        entity.setMediaSize(new File(path).length());
        entity.setVideoDuration(info.getDuration());
        entity.setMediaWidth(info.getWidth());
        entity.setMediaHeight(info.getHeight());
        entity.setOriVertical(info.isOriVertical());
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        File thumb = FileUtil.saveBitmap2Local(bitmap,
                FileUtil.getWritableDir(context, Const.PATH_IMAGES).getAbsolutePath(), false);
        // An empty string marks a thumbnail that could not be saved.
        entity.setVideoThumbnailPath(thumb == null ? "" : thumb.getAbsolutePath());
        return entity;
    }
}
