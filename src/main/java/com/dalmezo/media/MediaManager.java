/*
 * Obtains images or videos for a host Activity or Fragment by starting the camera, the in-app
 * gallery selector or the system crop screen, and hands the outcome to an OnMediaResultListener.
 * The host must forward onActivityResult here, and the request code decides which branch handles
 * it. The photo and gallery branches may chain into startCrop, whose result comes back under its
 * own request code. State needed between a start call and its result lives in fields:
 * mTakePhotoPath for the system camera and mCropPath for cropping. Setters return this, so options
 * can be chained before takePhoto, selectPhoto or selectMedia.
 */
package com.dalmezo.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dalmezo.media.activity.MediaSelectActivity;
import com.dalmezo.media.activity.WXCameraActivity;
import com.dalmezo.media.app.Const;
import com.dalmezo.media.model.MediaEntity;
import com.dalmezo.media.model.MediaRequestEntity;
import com.dalmezo.media.util.FileUtil;
import com.dalmezo.media.util.MediaDataRefreshUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取媒体文件(拍照/相册选择/裁剪)
 * <p>
 *     在Activity中使用: MediaManager(Activity activity)
 *     在Fragment中使用: MediaManager(Fragment fragment)
 * <p>
 *     拍照: takePhoto()                      请求码 Const.INTENT_CODE_TAKE_PHOTO(1)
 * <p>
 *     相册选一张图片: selectPhoto()           请求码 Const.INTENT_CODE_GET_MEDIA(6)
 * <p>
 *     相册选图片/视频: selectMedia(最多数量, 2 图片 | 5 视频), 请求码即第二个参数
 * <p>
 *     裁剪(setNeedCrop(true), 只对单张图片):    请求码 Const.INTENT_CODE_CROP_PHOTO(4)
 * <p>
 *     所在的 Activity/Fragment 必须把以上请求码的 onActivityResult 转给本类; 结果由 OnMediaResultListener 返回
 */
public class MediaManager {

    /**
     * Every outcome ends in one of these: success carries the list of entities, and failure
     * carries nothing.
     */
    public interface OnMediaResultListener {
        void onMediaSuccess(ArrayList<MediaEntity> entityArrayList);

        void onMediaError();
    }

    /**
     * Only the one passed to the constructor is assigned and the other stays null, so getActivity
     * and startForResult choose between them with null checks.
     */
    private Activity mActivity;
    private Fragment mFragment;

    /**
     * Folder for camera photos and crop results, defaulting to Const.PATH_IMAGES.
     */
    private String mBasePath;
    //是否使用系统拍摄
    private boolean mUseSysCamera;
    //是否裁剪(1:1)
    private boolean mNeedCrop;
    private OnMediaResultListener mOnMediaResultListener;

    //系统相机拍照的目标文件
    private String mTakePhotoPath;
    //裁剪结果文件
    private String mCropPath;

    public MediaManager(Activity activity) {
        mActivity = activity;
        init();
    }

    public MediaManager(Fragment fragment) {
        mFragment = fragment;
        init();
    }

    /**
     * Defaults are the system camera, no crop, and the images folder.
     */
    private void init() {
        mBasePath = Const.PATH_IMAGES;
        mUseSysCamera = true;
        mNeedCrop = false;
    }

    public MediaManager setBasePath(String path) {
        mBasePath = path;
        return this;
    }

    /**
     * @param styleCode {@link Const#CAMERA_STYLE_SYSTEM} 或 {@link Const#CAMERA_STYLE_WEIXIN}
     */
    public MediaManager setCameraStyle(int styleCode) {
        // Any style code other than Const.CAMERA_STYLE_WEIXIN selects the system camera.
        mUseSysCamera = styleCode != Const.CAMERA_STYLE_WEIXIN;
        return this;
    }

    public MediaManager setNeedCrop(boolean needCrop) {
        mNeedCrop = needCrop;
        return this;
    }

    public MediaManager setOnMediaResultListener(OnMediaResultListener listener) {
        mOnMediaResultListener = listener;
        return this;
    }

    private Activity getActivity() {
        // For a Fragment this can be null when the Fragment is not attached, so callers check the
        // result before using it.
        return mActivity != null ? mActivity : mFragment.getActivity();
    }

    /**
     * Starting from the Fragment when there is one sends the result to the Fragment's
     * onActivityResult.
     */
    private void startForResult(Intent intent, int requestCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /** 拍照 */
    public void takePhoto() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The in-app camera screen returns its file path in the "image_path" extra, which
        // onActivityResult reads back.
        if (!mUseSysCamera) {
            Intent intent = new Intent(activity, WXCameraActivity.class);
            intent.putExtra("action", "photo");
            startForResult(intent, Const.INTENT_CODE_TAKE_PHOTO);
            // Swaps the default transition for the bottom-entry animation, applied right after the
            // screen is started.
            activity.overridePendingTransition(R.anim.anim_activity_trans_enter_from_bottom, R.anim.anim_activity_trans_not_ani);
            return;
        }
        File file = new File(FileUtil.getWritableDir(activity, mBasePath),
                Const.IMG_DEFULT_PREFIX + System.currentTimeMillis() + ".jpg");
        // Remembered so that onActivityResult can find the photo, because the camera app writes to
        // the Uri given in EXTRA_OUTPUT instead of returning the image.
        mTakePhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The FileProvider content Uri and the grant flags let the camera app write into a
            // private file. getUriForFile throws IllegalArgumentException when the folder is
            // outside the provider's paths, and the catch turns that into a toast and an error
            // callback.
            Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), WXCameraActivity.FILE_PROVIDER_AUTHORITY, file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startForResult(intent, Const.INTENT_CODE_TAKE_PHOTO);
        } catch (ActivityNotFoundException | SecurityException | IllegalArgumentException e) {
            Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
            notifyError();
        }
    }

    /** 从相册选一张图片 */
    public void selectPhoto() {
        MediaRequestEntity entity = new MediaRequestEntity();
        entity.setRequestAction(Const.INTENT_CODE_GET_MEDIA);
        entity.setMaxSelectNumber(1);
        start(entity);
    }

    /**
     * 从相册选媒体
     *
     * @param maxNumber     最多数量
     * @param requestAction Const.INTENT_CODE_GET_PHOTO(2) 图片, Const.INTENT_CODE_GET_VIDEO(5) 视频; 也是请求码
     */
    public void selectMedia(int maxNumber, int requestAction) {
        MediaRequestEntity entity = new MediaRequestEntity();
        entity.setRequestAction(requestAction);
        entity.setMaxSelectNumber(maxNumber);
        start(entity);
    }

    private void start(MediaRequestEntity entity) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The request action doubles as the request code, so it must match one of the gallery
        // cases in onActivityResult.
        startForResult(MediaSelectActivity.createIntent(activity, entity), entity.getRequestAction());
    }

    /**
     * Request codes not listed in the switch fall through untouched, so the host can forward every
     * result here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Const.INTENT_CODE_TAKE_PHOTO:
                if (resultCode != Activity.RESULT_OK) {
                    notifyError();
                    return;
                }
                // The path source depends on the camera style: the remembered target file for the
                // system camera, or the returned extra for the in-app screen.
                String path = mUseSysCamera ? mTakePhotoPath : (data == null ? null : data.getStringExtra("image_path"));
                if (!FileUtil.isFileExists(path)) {
                    notifyError();
                    return;
                }
                // Only photos from the system camera are refreshed into the media index here.
                if (mUseSysCamera && getActivity() != null) {
                    MediaDataRefreshUtil.refreshCache(getActivity(), path);
                }
                if (mNeedCrop) {
                    startCrop(path);
                } else {
                    notifyImage(path);
                }
                break;

            case Const.INTENT_CODE_GET_PHOTO:
            case Const.INTENT_CODE_GET_VIDEO:
            case Const.INTENT_CODE_GET_MEDIA:
                if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("data")) {
                    notifyError();
                    return;
                }
                ArrayList<MediaEntity> list = data.getParcelableArrayListExtra("data");
                if (list == null || list.isEmpty()) {
                    notifyError();
                    return;
                }
                // 只有单张图片才裁剪
                if (mNeedCrop && list.size() == 1 && list.get(0).getType() == Const.MEDIA_TYPE_IMAGE) {
                    startCrop(list.get(0).getImagePath());
                } else if (mOnMediaResultListener != null) {
                    mOnMediaResultListener.onMediaSuccess(list);
                }
                break;

            case Const.INTENT_CODE_CROP_PHOTO:
                // A crop screen can return RESULT_OK without writing anything, so the file must
                // both exist and be non-empty.
                if (resultCode == Activity.RESULT_OK && FileUtil.isFileExists(mCropPath) && new File(mCropPath).length() > 0) {
                    notifyImage(mCropPath);
                } else {
                    notifyError();
                }
                break;
        }
    }

    /**
     * 调用系统裁剪(1:1, 180x180 JPEG). 没有可用的裁剪程序时直接返回原图
     */
    private void startCrop(String srcPath) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Each crop gets a new timestamped name so earlier results are not overwritten, and the
        // path is kept in mCropPath for the crop branch of onActivityResult.
        File cropFile = new File(FileUtil.getWritableDir(activity, mBasePath),
                Const.IMG_CROP_PREFIX + System.currentTimeMillis() + ".jpg");
        mCropPath = cropFile.getAbsolutePath();
        try {
            Uri srcUri = FileProvider.getUriForFile(activity.getApplicationContext(), WXCameraActivity.FILE_PROVIDER_AUTHORITY, new File(srcPath));
            Uri outUri = FileProvider.getUriForFile(activity.getApplicationContext(), WXCameraActivity.FILE_PROVIDER_AUTHORITY, cropFile);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(srcUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 180);
            intent.putExtra("outputY", 180);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Checks for a handler before starting. When none exists, the uncropped source is
            // delivered as the result instead.
            List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos == null || resolveInfos.isEmpty()) {
                notifyImage(srcPath);
                return;
            }
            // 裁剪程序要读原图、写结果, 两个 Uri 都授权给它
            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, srcUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.grantUriPermission(packageName, outUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startForResult(intent, Const.INTENT_CODE_CROP_PHOTO);
        } catch (ActivityNotFoundException | IllegalArgumentException | SecurityException e) {
            // Any failure while building or starting the crop falls back to delivering the
            // original image, so the caller still receives a result.
            notifyImage(srcPath);
        }
    }

    private void notifyImage(String path) {
        if (mOnMediaResultListener == null) {
            return;
        }
        // Wraps the path in a one-item list marked selected, the same shape the gallery branch
        // delivers.
        MediaEntity entity = MediaSelectActivity.createImageEntity(path);
        if (entity == null) {
            mOnMediaResultListener.onMediaError();
            return;
        }
        entity.setSelected(true);
        ArrayList<MediaEntity> list = new ArrayList<>();
        list.add(entity);
        mOnMediaResultListener.onMediaSuccess(list);
    }

    private void notifyError() {
        if (mOnMediaResultListener != null) {
            mOnMediaResultListener.onMediaError();
        }
    }
}
