/*
 * Hosts a three-tab picture book list: a ViewPager with one ReadPictbookFragment per level,
 * labelled by a SlidingTabLayout, and a menu button that opens the search screen. BaseActivity
 * receives the layout and status bar view id through getActivityBaseConfig, then onCreate sets the
 * title, empty-content view and pager. On destroy, network requests tagged
 * "ReadPictBookListViewModel" are cancelled.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.widget.viewbottommenu.ViewBottomMenu;
import com.dalmezo.edu.R;
import com.dalmezo.edu.ui.fragment.ReadPictbookFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.lzy.okgo.OkGo;

/**
 * 绘本列表页面
 * 已废弃
 */
@Deprecated
public class ReadPictBookListActivity extends BaseActivity implements View.OnClickListener{

    private ViewBottomMenu mTopRightMenuDialog;
    private ImageView mTopMenuImg;
    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mFragmentPagerAdapter;

    @Override
    public BaseConfig getActivityBaseConfig() {
        // Layout, black status bar text, and the id of the status bar view.
        return new BaseConfig(R.layout.activity_read_pict_book_list, BaseConfig.StatusBarTextMode.black, R.id.rpbla_v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rpbla_rl_act_back,R.id.rpbla_tv_title_text, "读绘本");
        setupContentNull(R.id.layout_content_null);

        mTopMenuImg = (ImageView) findViewById(R.id.rpbla_iv_menu);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.rpbla_tl_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.rpbla_tl_viewpager);

        findViewById(R.id.rpbla_rl_act_menu).setOnClickListener(this);

        setupViewpager();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rpbla_rl_act_menu:
                startActivity(new Intent(this,PictbookSearchActivity.class));
                break;
        }
    }


    /**
     * Levels "1", "2", "3" sit at positions 0, 1, 2 under tabs 初级, 中级, 高级. getItem returns the
     * same prebuilt instances, and any position above 1 yields the level 3 fragment.
     */
    private void setupViewpager() {
        ReadPictbookFragment chuji = new ReadPictbookFragment();chuji.setPictbookLevel("1");
        ReadPictbookFragment zhongji = new ReadPictbookFragment();zhongji.setPictbookLevel("2");
        ReadPictbookFragment gaoji = new ReadPictbookFragment();gaoji.setPictbookLevel("3");
        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0){
                    return chuji;
                }else if (position == 1){
                    return zhongji;
                }else {
                    return gaoji;
                }
            }
            @Override
            public int getCount() {
                return 3;
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);
        // A limit of 2 with 3 pages keeps all three pages' views alive while switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        String[] tabStr = new String[]{"初级","中级","高级"};
        mTabLayout.setViewPager(mViewPager, tabStr);
    }



    @Override
    protected void onDestroy() {
        //取消对应携带的网络请求
        OkGo.getInstance().cancelTag("ReadPictBookListViewModel");
        super.onDestroy();
    }
}
