/*
 * Shows picture books by reading level: a horizontal level strip above a ViewPager holding one
 * PictbookLevelFragment per level. Both views read the shared mPictbookLevelList, whose indexes
 * match strip positions and pager pages. Tapping a level turns the pager, and the page-change
 * listener marks the matching entry selected, redraws the strip and scrolls it. The header buttons
 * open the search screen or a dropdown leading to collection and recording screens.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.widget.viewbottommenu.MenuItem;
import com.dalmezo.commlib.widget.viewbottommenu.ViewBottomMenu;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.CommonEntity;
import com.dalmezo.edu.ui.fragment.PictbookLevelFragment;
import com.lzy.okgo.OkGo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PictbookListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRvLevel;
    private ViewPager mViewPager;

    private ViewBottomMenu mTopRightMenuDialog;//顶部右侧菜单
    private ImageView mTopMenuImg;//顶部右侧菜单按钮

    private List<CommonEntity> mPictbookLevelList;//绘本级别集合

    @Override
    public BaseConfig getActivityBaseConfig() {
        // Gives the layout, black status-bar text and the view used as the status-bar area.
        return new BaseConfig(R.layout.activity_pictbook_list, BaseConfig.StatusBarTextMode.black, R.id.pbla_v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTitleView(R.id.pbla_rl_act_back, R.id.pbla_tv_title_text, "读绘本");

        setupContentNull(R.id.layout_content_null);


        mTopMenuImg = findViewById(R.id.pbla_iv_menu);
        mRvLevel = findViewById(R.id.pbla_rv_level);
        mViewPager = findViewById(R.id.pbla_tl_viewpager);
        findViewById(R.id.pbla_rl_act_search).setOnClickListener(this);
        findViewById(R.id.pbla_rl_act_menu).setOnClickListener(this);

        // Must run after the lookups above, because it uses mRvLevel and mViewPager.
        setupViewpager();
    }


    @Override
    protected void onDestroy() {
        // Cancels OkGo requests registered under this tag, so they stop when the screen is
        // destroyed.
        OkGo.getInstance().cancelTag("ReadPictBookListViewModel");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pbla_rl_act_search:
                startActivity(new Intent(PictbookListActivity.this, PictbookSearchActivity.class));
                break;
            case R.id.pbla_rl_act_menu:
                // Built on the first tap only; later taps reuse the same menu.
                if (mTopRightMenuDialog == null) {
                    mTopRightMenuDialog = new ViewBottomMenu(this)
                            .addMenuItem(new MenuItem("我的收藏"))
                            .addMenuItem(new MenuItem("我的录音"))
                            .setOnMenuItemClickListener(position -> {
                                // Position 0 is the first item added ("我的收藏") and opens the
                                // collection screen; any other position, here only 1 ("我的录音"),
                                // opens the recording screen.
                                if (position == 0) {
                                    startActivity(new Intent(PictbookListActivity.this, PbMyCollectionActivity.class));
                                } else {
                                    startActivity(new Intent(PictbookListActivity.this, PbMyRecordingActivity.class));
                                }
                            });
                }
                // Anchors the menu to the menu icon, with an x offset of minus 114 dp converted to
                // pixels and a y offset of 22.
                mTopRightMenuDialog.showAsDropDown(mTopMenuImg, -(int) CommUtil.dp2Px(PictbookListActivity.this, 114), 22);
                break;
        }


    }

    /**
     * 设置ViewPager
     */
    private void setupViewpager() {
        mPictbookLevelList = new ArrayList<>();
        // Fourteen fixed levels with ids "1" to "14". Only the first starts selected, matching the
        // pager's initial page 0.
        mPictbookLevelList.add(new CommonEntity("1", "K-S", "", true));
        mPictbookLevelList.add(new CommonEntity("2", "K1", "", false));
        mPictbookLevelList.add(new CommonEntity("3", "K2", "", false));
        mPictbookLevelList.add(new CommonEntity("4", "K3", "", false));
        mPictbookLevelList.add(new CommonEntity("5", "K4", "", false));
        mPictbookLevelList.add(new CommonEntity("6", "K5", "", false));
        mPictbookLevelList.add(new CommonEntity("7", "K6", "", false));
        mPictbookLevelList.add(new CommonEntity("8", "P-S", "", false));
        mPictbookLevelList.add(new CommonEntity("9", "P1", "", false));
        mPictbookLevelList.add(new CommonEntity("10", "P2", "", false));
        mPictbookLevelList.add(new CommonEntity("11", "P3", "", false));
        mPictbookLevelList.add(new CommonEntity("12", "P4", "", false));
        mPictbookLevelList.add(new CommonEntity("13", "P5", "", false));
        mPictbookLevelList.add(new CommonEntity("14", "P6", "", false));

        // Fragments are created in list order, so fragment i, page i and level i all refer to the
        // same level. Each fragment receives its level's id, for example "9" for "P1".
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < mPictbookLevelList.size(); i++) {
            PictbookLevelFragment pictbookLevelFragment = new PictbookLevelFragment();
            pictbookLevelFragment.setPictbookLevel(mPictbookLevelList.get(i).getId());
            fragmentList.add(pictbookLevelFragment);
        }

        //fragment适配器（fm，fragment列表）
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };

        LevelAdapter levelAdapter = new LevelAdapter(PictbookListActivity.this, R.layout.item_pictbook_level_selector, mPictbookLevelList);
        levelAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Passing false jumps straight to the page without the smooth-scroll animation.
                // The highlight itself is updated by the page-change listener, not here.
                mViewPager.setCurrentItem(position, false);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // Orientation 0 is horizontal, not reversed.
        mRvLevel.setLayoutManager(new LinearLayoutManager(PictbookListActivity.this, 0, false));
        mRvLevel.setAdapter(levelAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps exactly one entry selected. For example, selecting page 3 sets only "K3"
                // to true and every other entry to false. notifyDataSetChanged then rebinds all
                // rows so the marker moves.
                for (int j = 0; j < mPictbookLevelList.size(); j++) {
                    if (j == i) {
                        mPictbookLevelList.get(j).setSelect(true);
                    } else {
                        mPictbookLevelList.get(j).setSelect(false);
                    }
                }
                levelAdapter.notifyDataSetChanged();
                // Scrolls the strip so the selected level is visible when the page changes by
                // swiping.
                mRvLevel.scrollToPosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mViewPager.setAdapter(adapter);
        // A limit of size minus one (13 for 14 levels) keeps every page's fragment alive instead
        // of destroying distant pages.
        mViewPager.setOffscreenPageLimit(fragmentList.size() - 1);
    }

    /**
     * Binds one CommonEntity to each level row of the strip.
     */
    class LevelAdapter extends CommonAdapter<CommonEntity> {

        public LevelAdapter(Context context, int layoutId, List<CommonEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, CommonEntity entity, int position) {
            // Shows the selection marker only when the entry is selected, and sets the level's
            // name as the row text.
            holder.setVisible(R.id.plsi_cv_select, entity.isSelect())
                    .setText(R.id.plsi_tv_level, entity.getName());
        }
    }
}
