/*
 * Launches the system camera, the in-app camera, the photo picker and the system cropper from an
 * activity or a fragment, and turns their results into OnPhotoResultListener calls. Every launch
 * goes through startActivityForResult on the host given to the constructor, so the host must
 * forward its onActivityResult to this same instance. Launch and result share state:
 * mTakePictureUri and mCropUri are set when launching and read when the result arrives, and
 * mNeedCrop and mUseSysCamera steer both steps. A photo with cropping on takes two round trips:
 * the camera or picker result starts the cropper, and the crop result delivers mCropUri.
 */
package com.dalmezo.media.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dalmezo.media.R;
import com.dalmezo.media.activity.PhotoSelectActivity;
import com.dalmezo.media.activity.WXCameraActivity;
import com.dalmezo.media.app.Const;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.util.List;

/**
 * 获取Photo/视频工具
 * <p>
 *     在Activity中使用: MediaFetchHelper(Activity activity)
 *     在Fragment中使用: MediaFetchHelper(Fragment fragment)
 * <p>
 *     执行拍照: takePhoto()
 * <p>
 *     执行拍摄视频: makeVideo()
 * <p>
 *     执行从相册选照片: selectPhoto, 支持多选传入参数
 * <p>
 *     事件返回: OnPhotoResultListener
 * <p>--------------------------------------------
 * <p>     注意: - 如果确认使用微信拍摄器, 请确认是否设置了CameraStyle
 */

public class MediaFetchHelper {

    public interface OnPhotoResultListener{
        void onPhotoSuccess(Uri... uris);
        void onVideoSuccess(Uri videoUri, Uri thumbnailPath);
        void onError();
    }

    //Base Path
    private String mBasePhotoPath;

    //相机拍摄的未裁剪时照片的原始Uri
    private Uri mTakePictureUri;

    //系统裁剪后照片的保存Uri
    private Uri mCropUri;

    /**
     * mActivity is used for intents, permissions, grants and transitions in both modes; in
     * fragment mode it is read once in the constructor, so build the helper once the fragment is
     * attached.
     */
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Chooses whether the activity or the fragment starts each launch, which decides whose
     * onActivityResult receives the result.
     */
    private boolean parentIsActivity;

    //是否进行裁剪, 选择多图不进行裁剪, 默认是不裁剪
    private boolean mNeedCrop;

    //是否使用系统拍摄
    private boolean mUseSysCamera;

    private OnPhotoResultListener mOnPhotoResultListener;

    /** Activity */
    public MediaFetchHelper(Activity activity) {
        mActivity = activity;
        mFragment = null;
        mBasePhotoPath = Const.PATH_IMAGES;
        mNeedCrop = false;
        mUseSysCamera = true;
        parentIsActivity = true;
    }

    /** Fragment */
    public MediaFetchHelper(Fragment fragment) {
        mFragment = fragment;
        mActivity = fragment.getActivity();
        mBasePhotoPath = Const.PATH_IMAGES;
        mNeedCrop = false;
        mUseSysCamera = true;
        parentIsActivity = false;
    }

    /**
     * Folder for both camera shots and crop outputs; it is created on demand when a file is about
     * to be written there.
     */
    public MediaFetchHelper setBasePath(String path){
        mBasePhotoPath = path;
        return this;
    }

    public MediaFetchHelper setNeedCrop(boolean needCrop){
        mNeedCrop = needCrop;
        return this;
    }

    /**
     * 设置拍摄器样式
     * @param styleCode @see
     * <p>{@link com.dalmezo.media.app.Const#CAMERA_STYLE_SYSTEM }
     * <p>{@link com.dalmezo.media.app.Const#CAMERA_STYLE_WEIXIN }
     *
     */
    public MediaFetchHelper setCameraStyle(int styleCode){
        // Resetting first makes any unknown style code fall back to the system camera.
        mUseSysCamera = true;
        switch (styleCode) {
            case Const.CAMERA_STYLE_SYSTEM:
                mUseSysCamera = true;
                break;
            case Const.CAMERA_STYLE_WEIXIN:
                mUseSysCamera = false;
                break;
        }
        return this;
    }

    public MediaFetchHelper setOnPhotoResultListener(OnPhotoResultListener listener){
        mOnPhotoResultListener = listener;
        return this;
    }

    /** 拍照 */
    public void takePhoto(){
        // The rationale callback continues the request at once without showing anything; only the
        // granted path is handled here.
        AndPermission.with(mActivity.getApplicationContext())
                .permission(Permission.Group.CAMERA, Permission.Group.STORAGE)
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                        executor.execute();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if(mUseSysCamera){
                            openCamera();
                        } else {
                            openWXCamera(Const.INTENT_CODE_TAKE_PHOTO);
                        }
                    }
                })
                .start();
    }

    /** 拍摄视频 */
    public void makeVideo(){
        // Always opens the in-app camera whatever the camera style, and asks for the individual
        // camera and storage permissions.
        AndPermission.with(mActivity.getApplicationContext())
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                        executor.execute();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        openWXCamera(Const.INTENT_CODE_MAKE_VIDEO);
                    }
                })
                .start();
    }

    public void selectPhoto(){
        selectPhoto(1);
    }

    /**
     * The picker gets the count as "num" and answers under INTENT_CODE_GET_PHOTO; a result with
     * more than one Uri is never cropped.
     */
    public void selectPhoto(int number) {
        Intent intent = new Intent();
        intent.setClass(mActivity, PhotoSelectActivity.class);
        intent.putExtra("num", number);
        if(parentIsActivity){
            mActivity.startActivityForResult(intent, Const.INTENT_CODE_GET_PHOTO);
        } else {
            mFragment.startActivityForResult(intent, Const.INTENT_CODE_GET_PHOTO);
        }
    }

    /**
     * @see com.dalmezo.media.activity.WXCameraActivity
     */
    private void openWXCamera(int actionCode) {
        Intent intent = new Intent(mActivity, WXCameraActivity.class);
        // The request code picks the "action" extra and is also the request code of the launch, so
        // the result lands in the matching onActivityResult case.
        switch (actionCode){
            case Const.INTENT_CODE_TAKE_PHOTO:
                intent.putExtra("action", "photo");
                break;
            case Const.INTENT_CODE_MAKE_VIDEO:
                intent.putExtra("action", "video");
                break;
        }
        // The transition call follows the start call so it applies to this launch.
        if(parentIsActivity){
            mActivity.startActivityForResult(intent, actionCode);
            // 从底部进入的动画
            mActivity.overridePendingTransition(R.anim.anim_activity_trans_enter_from_bottom, R.anim.anim_activity_trans_not_ani);
        } else {
            mFragment.startActivityForResult(intent, actionCode);
            // 从底部进入的动画
            mActivity.overridePendingTransition(R.anim.anim_activity_trans_enter_from_bottom, R.anim.anim_activity_trans_not_ani);
        }
    }

    private void openCamera() {
        File pFile = new File(mBasePhotoPath);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        // File name is IMG_<millis>.jpg inside the base folder.
        String photoStr = Const.IMG_DEFULT_PREFIX + System.currentTimeMillis() + ".jpg";

        File mFile = new File(pFile, photoStr);
        mTakePictureUri = Uri.fromFile(mFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Every app that can handle the capture intent gets read and write grants on the content
        // Uri, so whichever camera the user picks can write the file.
        PackageManager packageManager = mActivity.getApplication().getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        Uri uri;
        try {
            // The authority must match a FileProvider declared in the manifest for this folder;
            // any failure is rethrown as a RuntimeException.
            uri = FileProvider.getUriForFile(mActivity.getApplicationContext(),
                    "com.dalmezo.edu.FileProvider", mFile);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("Please check IMKit Manifest FileProvider config.");
        }
        for (ResolveInfo resolveInfo : list) {
            String packageName = resolveInfo.activityInfo.packageName;
            mActivity.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mActivity.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The camera writes through the content Uri, while the listener later gets the file Uri of
        // the same file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        if(parentIsActivity) {
            mActivity.startActivityForResult(intent, Const.INTENT_CODE_TAKE_PHOTO);
        } else {
            mFragment.startActivityForResult(intent, Const.INTENT_CODE_TAKE_PHOTO);
        }

    }

    /**
     * Public so a host can crop any image; the result still arrives through onActivityResult under
     * INTENT_CODE_CROP_PHOTO.
     */
    public void invokeSystemCrop(Uri srcUri){
        // Built before launching so the crop result case can report where the cropper wrote.
        mCropUri = buildUri();

        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the source path is looked up in MediaStore to pass a content Uri instead
            // of the file Uri; srcUri.getPath() is treated as a file path.
            intent.setDataAndType(getImageContentUri(mActivity.getApplicationContext(), new File(srcUri.getPath())), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // Requests a 1:1 crop scaled to 180 by 180 pixels, saved as JPEG to mCropUri;
            // return-data false means no bitmap in the result intent.
            intent.putExtra("outputX", 180);
            intent.putExtra("outputY", 180);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("output", mCropUri);
        } else {
            intent.setDataAndType(srcUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 180);
            intent.putExtra("outputY", 180);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("output", mCropUri);
        }
        if(parentIsActivity){
            mActivity.startActivityForResult(intent, Const.INTENT_CODE_CROP_PHOTO);
        } else {
            mFragment.startActivityForResult(intent, Const.INTENT_CODE_CROP_PHOTO);
        }
    }

    /**
     * 转换 content:// uri
     *
     * @param context  context
     * @param imageFile 文件
     * @return uri
     */
    private Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // The cursor is closed on every branch.
            if (cursor != null) {
                cursor.close();
            }
            // An existing file with no row is inserted into MediaStore and the new row's Uri is
            // returned; a missing file gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private Uri buildUri() {
        // Crop outputs are named IMG_CROP_<millis>.jpg in the same base folder as camera shots.
        String photoStr = Const.IMG_CROP_PREFIX + System.currentTimeMillis() + ".jpg";
        File pFile = new File(mBasePhotoPath);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        File mFile = new File(pFile, photoStr);
        return Uri.fromFile(mFile);
    }

    /**
     * Unknown request codes fall through, so a host may pass every result here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a listener nothing happens at all, including the crop step.
        if(mOnPhotoResultListener == null){
            return;
        }
        switch (requestCode) {
            case Const.INTENT_CODE_TAKE_PHOTO:
                if (Activity.RESULT_OK == resultCode) {
                    if (mUseSysCamera && mTakePictureUri != null) {
                        if (mNeedCrop){
                            invokeSystemCrop(mTakePictureUri);
                        } else {
                            mOnPhotoResultListener.onPhotoSuccess(mTakePictureUri);
                        }
                        return;
                    } else if(!mUseSysCamera && data.hasExtra("image_path")){
                        Uri uri = Uri.parse("file://" + data.getStringExtra("image_path"));

                        if (mNeedCrop) {
                            invokeSystemCrop(uri);
                        } else {
                            mOnPhotoResultListener.onPhotoSuccess(uri);
                        }
                    } else {
                        mOnPhotoResultListener.onError();
                    }
                } else {
                    mOnPhotoResultListener.onError();
                    return;
                }
                break;

            case Const.INTENT_CODE_GET_PHOTO:
                // The picker returns its Uris as a parcelable list under "data"; an empty or
                // missing list reports onError.
                if (Activity.RESULT_OK == resultCode && data != null && data.hasExtra("data")) {
                    List<Uri> uris = data.getParcelableArrayListExtra("data");
                    if(uris != null && uris.size() > 0) {
                        // Only a single pick may go to the cropper; several picks are passed on
                        // together as an array.
                        if(uris.size() == 1) {
                            if (mNeedCrop) {
                                invokeSystemCrop(uris.get(0));
                            } else {
                                mOnPhotoResultListener.onPhotoSuccess(uris.get(0));
                            }
                        } else {
                            Uri[] uriArray = new Uri[uris.size()];
                            mOnPhotoResultListener.onPhotoSuccess(uris.toArray(uriArray));
                        }
                    } else {
                        mOnPhotoResultListener.onError();
                    }

                } else {
                    mOnPhotoResultListener.onError();
                    return;
                }
                break;
            case Const.INTENT_CODE_MAKE_VIDEO:
                if (Activity.RESULT_OK == resultCode) {
                    if (data.hasExtra("video_path")
                            && data.hasExtra("thumbnail_path")) {
                        mOnPhotoResultListener.onVideoSuccess (
                                Uri.parse("file://" + data.getStringExtra("video_path")),
                                Uri.parse("file://" + data.getStringExtra("thumbnail_path"))
                        );
                    } else {
                        mOnPhotoResultListener.onError();
                    }
                }
                break;
            case Const.INTENT_CODE_CROP_PHOTO:
                if (Activity.RESULT_OK == resultCode) {
                    // mCropUri is the output Uri chosen in invokeSystemCrop, so the listener gets
                    // the cropped file.
                    if(mCropUri != null){
                        mOnPhotoResultListener.onPhotoSuccess(mCropUri);
                    } else {
                        mOnPhotoResultListener.onError();
                    }
                } else {
                    mOnPhotoResultListener.onError();
                }
                break;
        }
    }

}
