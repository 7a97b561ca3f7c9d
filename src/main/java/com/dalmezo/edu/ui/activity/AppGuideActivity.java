/*
 * Shows a four-page swipeable guide in which each page is an AppGuideFragment given its page
 * index, and a ViewPager serves these prebuilt fragments in order.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.ui.fragment.AppGuideFragment;

import java.util.ArrayList;
import java.util.List;

public class AppGuideActivity extends BaseActivity
{
    ViewPager mViewPager;

    @Override
    public BaseConfig getActivityBaseConfig()
    {
        return new BaseConfig(R.layout.activity_app_guide, BaseConfig.StatusBarTextMode.black);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mViewPager = (ViewPager) findViewById(R.id.aga_vp_viewpager);

        initData();
    }

    /**
     * Page indices 0 to 3 follow list order, so pager position n shows guide page n.
     */
    private void initData()
    {
        List<Fragment> list = new ArrayList<>();
        AppGuideFragment fragment1 = new AppGuideFragment();
        fragment1.setGuidePage(0);
        AppGuideFragment fragment2 = new AppGuideFragment();
        fragment2.setGuidePage(1);
        AppGuideFragment fragment3 = new AppGuideFragment();
        fragment3.setGuidePage(2);
        AppGuideFragment fragment4 = new AppGuideFragment();
        fragment4.setGuidePage(3);
        list.add(fragment1);
        list.add(fragment2);
        list.add(fragment3);
        list.add(fragment4);

        // getItem returns the instances built above instead of creating new ones, so each page
        // keeps the index set by setGuidePage.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                return list.get(position);
            }

            @Override
            public int getCount()
            {
                return list.size();
            }
        });
        // The limit is size minus one, here 3, so with four pages every page stays loaded while
        // the user swipes between them.
        mViewPager.setOffscreenPageLimit(list.size() - 1);
    }
}
