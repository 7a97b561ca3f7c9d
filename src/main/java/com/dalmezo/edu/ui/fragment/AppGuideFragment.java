/*
 * Shows one of four guide screens chosen by a page index, and lets the last screen's action image
 * end the guide. The host sets the index through setGuidePage before the view is built, and the
 * index is carried across recreation in the saved instance state. onCreateView binds the three
 * images and fills them from the index. A tap on the action image of page 3 stores a launch record
 * keyed by the app's version name, opens the main or login screen depending on login state, and
 * finishes the host activity.
 */
package com.dalmezo.edu.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.AppGuideEntity;
import com.dalmezo.edu.ui.activity.LoginActivity;
import com.dalmezo.edu.ui.activity.MainActivity;

/**
 * @Filename ：AppGuideFragment
 * @Package ：com.dalmezo.edu.ui.fragment
 * @Description ：App引导页
 */

public class AppGuideFragment extends Fragment implements View.OnClickListener {

    /**
     * All three images are filled together by initData; only mActionImg also receives clicks.
     */
    private ImageView mTopImg;
    private ImageView mInfoImg;
    private ImageView mActionImg;

    /**
     * Zero-based page index, 0 by default; 0 to 3 select artwork, and only 3 makes the action tap
     * end the guide.
     */
    private int guidePage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A recreated fragment starts with guidePage at 0, so the value given by setGuidePage
            // would be lost without this restore; the current field value is the fallback if the
            // key is absent.
            guidePage = savedInstanceState.getInt("guidePage", guidePage);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putInt("guidePage", guidePage);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_guide, container, false);
        mTopImg = view.findViewById(R.id.agf_iv_image);
        mInfoImg = view.findViewById(R.id.agf_iv_info);
        mActionImg = view.findViewById(R.id.agf_iv_action);
        mActionImg.setOnClickListener(this);

        // Must run after the findViewById calls, since it writes into the bound images.
        initData();

        return view;
    }

    private void initData() {
        // Resource names are one-based while the index is zero-based, e.g. page 2 loads the
        // ic_guide_page_3_* set; any other value leaves the images as the layout defines them.
        switch (guidePage) {
            case 0:
                mTopImg.setImageResource(R.mipmap.ic_guide_page_1_1);
                mInfoImg.setImageResource(R.mipmap.ic_guide_page_1_2);
                mActionImg.setImageResource(R.mipmap.ic_guide_page_1_3);
                break;
            case 1:
                mTopImg.setImageResource(R.mipmap.ic_guide_page_2_1);
                mInfoImg.setImageResource(R.mipmap.ic_guide_page_2_2);
                mActionImg.setImageResource(R.mipmap.ic_guide_page_2_3);
                break;
            case 2:
                mTopImg.setImageResource(R.mipmap.ic_guide_page_3_1);
                mInfoImg.setImageResource(R.mipmap.ic_guide_page_3_2);
                mActionImg.setImageResource(R.mipmap.ic_guide_page_3_3);
                break;
            case 3:
                mTopImg.setImageResource(R.mipmap.ic_guide_page_4_1);
                mInfoImg.setImageResource(R.mipmap.ic_guide_page_4_2);
                mActionImg.setImageResource(R.mipmap.ic_guide_page_4_3);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agf_iv_action) {
            // Taps on pages 0 to 2 are ignored by this handler.
            if (guidePage == 3) {
                // 保存用户已经启动过的信息
                saveGuideCount();
                // 跳转指定页面
                if (App.isUserLogin()) {
                    startActivity(new Intent(getContext(), MainActivity.class));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                // Finishing the host removes the guide from the back stack, so Back does not
                // return to it.
                getActivity().finish();
            }
        }
    }

    private void saveGuideCount() {
        // This literal is kept when the package lookup throws NameNotFoundException, so a record
        // is still saved.
        String versionName = "test";
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Do Nothing
        }

        AppGuideEntity appGuideEntity = new AppGuideEntity();
        appGuideEntity.setAppversion(versionName);
        appGuideEntity.setStartcount(1);
        // The version name fills the placeholder in the "appversion = ?" condition, so the record
        // is matched by version name.
        appGuideEntity.saveOrUpdate("appversion = ?", versionName);
    }

    /**
     * Getter & Setter
     */

    public int getGuidePage() {
        return guidePage;
    }

    /**
     * Only takes effect on the images if called before onCreateView, because initData reads it
     * only there.
     */
    public void setGuidePage(int guidePage) {
        this.guidePage = guidePage;
    }
}
