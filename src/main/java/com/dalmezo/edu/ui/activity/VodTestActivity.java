/*
 * Test screen that picks one image or video through MediaManager, asks the server for an upload
 * credential and address for that file, and hands them to VodUploader while showing status text.
 * State passes through fields: onMediaSuccess stores the picked entity in mMediaEntity, the upload
 * button reads it to choose the image or video request, and that request's success callback calls
 * upload, which reads mMediaEntity again for the file path. A pick must therefore come before an
 * upload; with nothing picked the upload button does nothing. Progress and outcome reach the
 * percent label through the uploader callbacks this activity implements.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.media.MediaManager;
import com.dalmezo.media.app.Const;
import com.dalmezo.media.model.MediaEntity;
import com.dalmezo.vod.VodUploader;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.json.JSONObject;

public class VodTestActivity extends BaseActivity implements View.OnClickListener, MediaManager.OnMediaResultListener,
        VodUploader.VODUploadLinstner {

    private TextView mVtaTvFilePath;
    private TextView mVtaTvPercent;
    private Button mVtaBtnSelectVod;
    private Button mVtaBtnSelectImg;
    private Button mVtaBtnUpload;
    private Button mVtaBtnStopUpload;

    private VodUploader mVodUploader;

    private MediaManager mMediaManager;
    private MediaEntity mMediaEntity;
    private String mVodVideoId;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_vod_test, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "vod_test");
        mVtaTvFilePath = findViewById(R.id.vta_tv_file_path);
        mVtaTvPercent = findViewById(R.id.vta_tv_percent);
        mVtaBtnSelectVod = findViewById(R.id.vta_btn_select_vod);
        mVtaBtnSelectImg = findViewById(R.id.vta_btn_select_img);
        mVtaBtnUpload = findViewById(R.id.vta_btn_upload);
        mVtaBtnStopUpload = findViewById(R.id.vta_btn_stop_upload);

        mVtaBtnSelectVod.setOnClickListener(this);
        mVtaBtnSelectImg.setOnClickListener(this);
        mVtaBtnUpload.setOnClickListener(this);
        mVtaBtnStopUpload.setOnClickListener(this);

        // Created once here and reused for every pick and upload; the media manager reports back
        // to this activity through onMediaSuccess and onMediaError.
        mVodUploader = new VodUploader(this);
        mMediaManager = new MediaManager(this).setOnMediaResultListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to MediaManager so it can report the pick through the
        // listener set in onCreate.
        mMediaManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMediaSuccess(ArrayList<MediaEntity> entities) {
        if (entities != null) {
            // Only the first entity is kept, and it replaces any earlier pick, so the next upload
            // sends the latest file.
            mMediaEntity = entities.get(0);
            if (mMediaEntity != null) {
                // 1: image, 2: video
                if (mMediaEntity.getType() == Const.MEDIA_TYPE_IMAGE) {
                    mVtaTvFilePath.setText("path : " + mMediaEntity.getImagePath());
                } else if (mMediaEntity.getType() == Const.MEDIA_TYPE_VIDEO) {
                    // Entities of any other type leave the path label unchanged while still being
                    // stored; the upload button then sends no request for them.
                    mVtaTvFilePath.setText("path : " + mMediaEntity.getVideoPath());
                }
            }
        }
    }

    @Override
    public void onMediaError() {
        mVtaTvFilePath.setText("path : onMediaError");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vta_btn_select_vod:
                mMediaManager.selectMedia(1, 5);
                break;

            case R.id.vta_btn_select_img:
                mMediaManager.selectMedia(1, 2);
                break;

            case R.id.vta_btn_upload:
                getVodAuthAndUpload();
                break;
        }
    }

    /**
     * Asks the server for an upload auth and address that match the picked media's type, then
     * starts the upload from the response callback. Returns early with nothing picked, and sends
     * no request for a type other than image or video.
     */
    private void getVodAuthAndUpload() {
        if (mMediaEntity == null) {
            return;
        }

        if (mMediaEntity.getType() == Const.MEDIA_TYPE_IMAGE) {
            // The extension comes from the path's ending and matches only all-lower or all-upper
            // case; for example "a.JPEG" gives "jpeg", while "a.Png" or "a.gif" keeps the png
            // default.
            String imageExt = "png"; //默认是png
            if (mMediaEntity.getImagePath().endsWith("png") || mMediaEntity.getImagePath().endsWith("PNG")) {
                imageExt = "png";
            } else if (mMediaEntity.getImagePath().endsWith("jpg") || mMediaEntity.getImagePath().endsWith("JPG")) {
                imageExt = "jpg";
            } else if (mMediaEntity.getImagePath().endsWith("jpeg") || mMediaEntity.getImagePath().endsWith("JPEG")) {
                imageExt = "jpeg";
            }
            // Sends the current user's token with the image type and extension; a reply that
            // ApiResponse accepts carries the auth and address under data.
            OkGo.<String>get("http://api.edu.example/VodClient/CreateUploadImage")
                    .params("token", App.getCurrentUser().getToken())//
                    .params("imagetype", "default")//
                    .params("imageext", imageExt)//
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            ApiResponse apiResponse = new ApiResponse(response.body());
                            // The status text separates the two failures: onError(0) means the
                            // server answered but the response was not OK, onError(-1) means the
                            // request itself failed.
                            if (apiResponse.isResponseOK()) {
                                JSONObject jsonObject = apiResponse.getDataJSON("data");
                                // optString does not throw on a missing key, so a reply without
                                // these fields still reaches upload.
                                String auth = jsonObject.optString("UploadAuth");
                                String address = jsonObject.optString("UploadAddress");
                                upload(auth, address);
                            } else {
                                mVtaTvPercent.setText("OkGo onError(0)");
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            mVtaTvPercent.setText("OkGo onError(-1)");
                        }
                    });
        } else if (mMediaEntity.getType() == Const.MEDIA_TYPE_VIDEO) {
            // The video request sends a fixed title and file name rather than the picked file's
            // name; its reply also carries a VideoId.
            OkGo.<String>get("http://api.edu.example/VodClient/CreateUploadVideo")
                    .params("token", App.getCurrentUser().getToken())//
                    .params("title", "test_name")//
                    .params("filename", "test_name.mp4")//
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            ApiResponse apiResponse = new ApiResponse(response.body());
                            if (apiResponse.isResponseOK()) {
                                JSONObject jsonObject = apiResponse.getDataJSON("data");
                                String auth = jsonObject.optString("UploadAuth");
                                String address = jsonObject.optString("UploadAddress");
                                // Only this video branch sets mVodVideoId.
                                mVodVideoId = jsonObject.optString("VideoId");
                                upload(auth, address);
                            } else {
                                mVtaTvPercent.setText("OkGo onError(0)");
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            mVtaTvPercent.setText("OkGo onError(-1)");
                        }
                    });
        }
    }

    /**
     * Configures the shared uploader with the server's credential and address plus the local path
     * of the picked file, registers this activity for its callbacks and starts it. The path is
     * getImagePath for images and getVideoPath otherwise; getVodAuthAndUpload reaches here only
     * for those two types.
     */
    private void upload(String auth, String address) {
        mVodUploader.setUploadAuth(auth)
                .setUploadAddress(address)
                .setFilePath(mMediaEntity.getType() == Const.MEDIA_TYPE_IMAGE ? mMediaEntity.getImagePath() : mMediaEntity.getVideoPath())
                .addVODUploadLinstner(this)
                .start();
    }

    /**
     * Each uploader callback writes its state into the percent label, so every event overwrites
     * the previous text.
     */
    @Override
    public void onUploadSucceed() {
        mVtaTvPercent.setText("Succeed 100%");
    }

    @Override
    public void onUploadFailed(String errorCode, String errorMessage) {
        mVtaTvPercent.setText("onUploadFailed code : " + errorCode + " message : " + errorMessage);
    }

    @Override
    public void onUploadProgress(long uploadedSize, long totalSize) {
        // The multiply happens in long before narrowing to int; for example 3,000,000 of 8,000,000
        // bytes gives 300,000,000 / 8,000,000 = 37, as integer division rounds down.
        mVtaTvPercent.setText("upload " + (int) (100 * uploadedSize / totalSize) + "%");
    }

    @Override
    public void onUploadTokenExpired() {
        mVtaTvPercent.setText("onUploadTokenExpired");
    }

    @Override
    public void onUploadRetryResume() {
        mVtaTvPercent.setText("onUploadRetryResume");
    }

    @Override
    public void onUploadRetry() {
        mVtaTvPercent.setText("onUploadRetry");
    }

    @Override
    public void onUploadStarted() {
        mVtaTvPercent.setText("onUploadStarted");
    }
}
