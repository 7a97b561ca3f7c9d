/*
 * Shows one image in a zoomable PhotoView and forwards taps on it to a single listener. The caller
 * gives the URL through setupUrl before the view is created, because the image is loaded only in
 * onCreateView. The URL is written to the saved state under "imageUrl" and read back when the
 * fragment is recreated with an empty field. The tap listener is not saved, so after recreation
 * the host must register it again.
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

import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.media.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

public class ImagePrevFragment extends Fragment {

    PhotoView mPhotoView;
    private String imageUrl;

    OnPhotoViewTapListener mOnPhotoViewTapListener;

    public interface OnPhotoViewTapListener {
        void onPhotoViewTap();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_image_prev, container, false);

        mPhotoView = view.findViewById(R.id.ipf_pv_image);

        // Restores only when no URL was set through setupUrl, so a URL given to a new instance
        // wins over saved state.
        if (savedInstanceState != null && imageUrl == null) {
            imageUrl = savedInstanceState.getString("imageUrl");
        }

        // PhotoView
        ImageLoader.load(getContext(), imageUrl, mPhotoView, false);
        mPhotoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // Taps before a listener is added are dropped.
                if(mOnPhotoViewTapListener != null){
                    mOnPhotoViewTapListener.onPhotoViewTap();
                }
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageUrl", imageUrl);
    }

    /**
     * Has no effect on a view that already exists; the next onCreateView uses it.
     */
    public void setupUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Keeps one listener; a second call replaces the first.
     */
    public void addOnPhotoViewTapListener(OnPhotoViewTapListener onPhotoViewTapListener){
        mOnPhotoViewTapListener = onPhotoViewTapListener;
    }
}
