/*
 * Shows the image from the "image" extra in a zoomable PhotoView, and any tap on the photo closes
 * the activity. When an original-image URL is present, that URL is loaded into the same view 500
 * ms later, replacing the first image.
 */
package com.dalmezo.media.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.media.R;
import com.dalmezo.media.model.ImagePrvEntity;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoPrvActivity extends BaseActivity {

    PhotoView mPhotoView;
    ImagePrvEntity mImagePrvEntity;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_photo_prev_simple);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "image" extra must be present; every later step dereferences this entity.
        mImagePrvEntity = getIntent().getParcelableExtra("image");
        mPhotoView = findViewById(R.id.ppa_pv_image);
        ImageLoader.load(this, mImagePrvEntity.getImageurl(), mPhotoView, false);
        mPhotoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                finish();
            }
        });
        if(!TextUtils.isEmpty(mImagePrvEntity.getOriginalImgUrl())) {
            // The Handler posts to the main thread; the 500 ms delay gives the first image time to
            // load before the original replaces it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.load(PhotoPrvActivity.this, mImagePrvEntity.getOriginalImgUrl(), mPhotoView, 0);
                }
            }, 500);
        }
    }
}
