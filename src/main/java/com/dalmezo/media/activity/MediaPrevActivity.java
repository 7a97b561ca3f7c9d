/*
 * Shows a swipeable preview of images and videos passed as a MediaResEntity "data" extra, with one
 * ViewPager page per item, a "current/total" title and a top bar that slides in and out. UI
 * changes go through mHandler messages: page changes and deletions post title updates, and taps or
 * swipes post show or hide requests that run the animations and flip mTopBarIsShowState. Deleting
 * the shown item, when the entity allows it, posts a MediaDeleteEvent on the default EventBus and
 * removes the page from both the fragment list and the data list. Removing the last item finishes
 * the activity instead. Video playback is released on swipe and on pause.
 */
package com.dalmezo.media.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.widget.SimpleBottomDialog;
import com.dalmezo.media.R;
import com.dalmezo.media.event.MediaDeleteEvent;
import com.dalmezo.media.fragment.ImagePrevFragment;
import com.dalmezo.media.fragment.VideoPlayerFragment;
import com.dalmezo.media.model.MediaResEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片查看
 */

public class MediaPrevActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private LinearLayout mTopBarLayout;
    private RelativeLayout mRightDeleteAction;
    private MediaAdapter mMediaAdapter;
    private MediaResEntity mMediaResEntity;
    /**
     * This is the list held by mMediaResEntity, and deleteCurrentRes removes from it in step with
     * the adapter's fragment list.
     */
    private List<MediaResEntity.MediaDataEntity> mMediaDataEntityList;
    /**
     * True while the top bar is shown. It starts false and is flipped at the start of each
     * animation, not when the animation ends.
     */
    private boolean mTopBarIsShowState;
    private SimpleBottomDialog mMediaDeleteDialog;

    private static final int STATE_OF_UPDATE_VIEW = 0;          //跟新 View 状态
    private static final int STATE_OF_FINISH_ACT = 1;           //结束 Act 状态
    private static final int STATE_OF_SHOW_TOP_BAR = 2;         //显示 TopBar
    private static final int STATE_OF_HIDE_TOP_BAR = 3;         //影藏 TopBar

    /**
     * Bar height in pixels, used as the slide distance and set in initData.
     */
    private int LAYOUT_BAR_HIGHT;           //Bar layout 高

    /**
     * A no-argument Handler binds to the looper of the thread creating the activity, so every
     * message below runs on that thread after the current callback returns.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case STATE_OF_UPDATE_VIEW:
                    // Converts the zero-based page in arg1 to a one-based label, e.g. arg1 2 with
                    // 5 items shows "3/5".
                    setupTitleView(R.id.tv_title, (msg.arg1 + 1) + "/" + mMediaDataEntityList.size());
                    break;
                case STATE_OF_FINISH_ACT:
                    finish();
                    break;
                case STATE_OF_SHOW_TOP_BAR:
                    showTopBarWithAnim();
                    break;
                case STATE_OF_HIDE_TOP_BAR:
                    hideTopBarWithAnim();
                    break;
            }
        }
    };

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_photo_prev, BaseConfig.StatusBarTextMode.white, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = (ViewPager) findViewById(R.id.vp_photo);
        mRightDeleteAction = (RelativeLayout) findViewById(R.id.rl_act_right);
        mTopBarLayout = (LinearLayout) findViewById(R.id.ll_top_layout);
        setupTitleView(R.id.rl_act_back);
        initData();
    }

    private void initData() {
        // Status bar height plus 50 dp, truncated, plus one pixel; e.g. a 72 px status bar and 150
        // px for 50 dp give (int) 222.0 + 1 = 223.
        LAYOUT_BAR_HIGHT = (int) (getStatusBarHight() + CommUtil.dp2Px(this, 50.0F)) + 1;
        // Without a "data" extra nothing is bound: there is no adapter, no title and no auto-hide.
        if (getIntent().hasExtra("data")) {
            mMediaResEntity = getIntent().getParcelableExtra("data");
            // The delete action gets a listener only when the entity allows deletion; otherwise it
            // is hidden.
            if (!mMediaResEntity.isCanDelete()) {
                mRightDeleteAction.setVisibility(View.GONE);
            } else {
                mRightDeleteAction.setOnClickListener(this);
            }
            mMediaDataEntityList = mMediaResEntity.getDatas();
            int position = mMediaResEntity.getPosition();
            mMediaAdapter = new MediaAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mMediaAdapter);
            mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
            mViewPager.setCurrentItem(position);
            // A limit of size minus one keeps every page's fragment alive, so swiping back and
            // forth does not recreate image or player pages.
            mViewPager.setOffscreenPageLimit(mMediaDataEntityList.size() - 1);
            Message message = new Message();
            message.what = STATE_OF_UPDATE_VIEW;
            message.arg1 = position;
            mHandler.sendMessage(message);
            // The top bar starts visible and is hidden one second after opening.
            mHandler.sendEmptyMessageDelayed(STATE_OF_HIDE_TOP_BAR, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_act_right) {
            if (mMediaResEntity != null && mMediaResEntity.isCanDelete()) {
                // The dialog is built on first use and reused for later delete taps; confirming
                // dismisses it and deletes the current page.
                if (mMediaDeleteDialog == null) {
                    mMediaDeleteDialog = new SimpleBottomDialog(this)
                            .setTitle("确定删除吗?")
                            .setPositiveText("确定")
                            .setNegativeText("取消")
                            .setPositiveClickedAotuDismiss(true)
                            .setPositiveClickListener(new SimpleBottomDialog.PositiveClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    mMediaAdapter.deleteCurrentRes();
                                }
                            });
                }
                mMediaDeleteDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress reports whether the player consumed the back press, in which case the
        // activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    /**
     * Starts the given intent, which should carry the "data" extra, with a magnify-and-fade entry
     * transition instead of the default one.
     */
    public static void startPhotoPrev(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_magnify_fade_in, R.anim.anim_activity_trans_not_alpha_change);
    }

    /**
     * Holds one prebuilt fragment per item and is also the tap listener for each of them.
     */
    private class MediaAdapter extends FragmentStatePagerAdapter implements ImagePrevFragment.OnPhotoViewTapListener, VideoPlayerFragment.OnVideoViewTapListener {
        List<Fragment> fragments = new ArrayList<>();

        public MediaAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < mMediaDataEntityList.size(); i++) {
                MediaResEntity.MediaDataEntity mediaDataEntity = mMediaDataEntityList.get(i);
                int type = mediaDataEntity.getType();
                Fragment fragment = null;
                // Type 1 builds an image page and type 2 a video page; an item of any other type
                // gets no page.
                switch (type) {
                    case 1:
                        fragment = new ImagePrevFragment();
                        ((ImagePrevFragment) fragment).setupUrl(mediaDataEntity.getImgUrl());
                        ((ImagePrevFragment) fragment).addOnPhotoViewTapListener(this);
                        break;

                    case 2:
                        fragment = new VideoPlayerFragment();
                        ((VideoPlayerFragment) fragment).setupUrl(mediaDataEntity.getVideoUrl(), mediaDataEntity.getImgUrl());
                        ((VideoPlayerFragment) fragment).addOnPhotoViewTapListener(this);
                        break;
                }
                if (fragment != null)
                    fragments.add(fragment);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void onPhotoViewTap() {
            // An image tap toggles the bar between shown and hidden.
            if (mTopBarIsShowState) {
                mHandler.sendEmptyMessage(STATE_OF_HIDE_TOP_BAR);
            } else {
                mHandler.sendEmptyMessage(STATE_OF_SHOW_TOP_BAR);
            }
        }

        @Override
        public void onVideoViewTap(boolean screen) {
            // A video tap carries the wanted state: true shows the bar and false hides it, and a
            // request that matches the current state sends nothing.
            if (screen) {
                if (!mTopBarIsShowState)
                    mHandler.sendEmptyMessage(STATE_OF_SHOW_TOP_BAR);
            } else {
                if (mTopBarIsShowState)
                    mHandler.sendEmptyMessage(STATE_OF_HIDE_TOP_BAR);
            }
        }

        private void deleteCurrentRes() {
            int index = mViewPager.getCurrentItem();
            // Nothing is deleted when the list is empty.
            if (mMediaDataEntityList.isEmpty()) return;
            MediaResEntity.MediaDataEntity mediaDataEntity = mMediaDataEntityList.get(index);
            MediaDeleteEvent deleteEvent = new MediaDeleteEvent();
            deleteEvent.setValue(index);
            deleteEvent.setType(mediaDataEntity.getType());
            // Listeners receive the deleted index and its type before the local removal.
            EventBus.getDefault().post(deleteEvent);

            // The title message is handled only after this method returns, so it reads the size
            // after removal: deleting index 1 of 4 items shows "2/3".
            if (mMediaDataEntityList.size() > 1) {
                Message message = new Message();
                message.what = STATE_OF_UPDATE_VIEW;
                message.arg1 = mViewPager.getCurrentItem();
                mHandler.sendMessage(message);
                fragments.remove(index);
                mMediaDataEntityList.remove(index);
                // Stays on the same index, which now holds the item that followed the deleted one.
                mViewPager.setCurrentItem(index, false);
                notifyDataSetChanged();
            } else {
                finish();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and re-add every page on
            // notifyDataSetChanged, because after a removal the old fragments no longer match
            // their positions.
            return POSITION_NONE;
        }
    }


    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mTopBarIsShowState && !mHandler.hasMessages(STATE_OF_HIDE_TOP_BAR)) {
                // This fires repeatedly while dragging, so a hide message is queued only when none is pending.
                mHandler.sendEmptyMessageDelayed(STATE_OF_HIDE_TOP_BAR, 200);
            }
            // Every scroll callback releases all videos, so a playing video stops as soon as the
            // user starts swiping.
            JzvdStd.releaseAllVideos();
        }

        @Override
        public void onPageSelected(int position) {
            // Each newly selected page posts a title update with its zero-based index.
            Message message = new Message();
            message.what = STATE_OF_UPDATE_VIEW;
            message.arg1 = position;
            mHandler.sendMessage(message);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 显示top bar
     */
    private void showTopBarWithAnim() {
        // Slides the bar down from one bar height above its place to its place while fading it in,
        // both over 400 ms.
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(mTopBarLayout, "translationY", new float[]{-LAYOUT_BAR_HIGHT, 0});
        transAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mTopBarLayout, "alpha", new float[]{0, 1.0f});

        AnimatorSet set = new AnimatorSet();
        set.playTogether(transAnimator, alphaAnimator);
        set.setDuration(400);
        set.start();
        mTopBarIsShowState = true;
    }

    /**
     * 隐藏top bar
     */
    private void hideTopBarWithAnim() {
        // Reverses the show animation by sliding the bar up by LAYOUT_BAR_HIGHT while fading it
        // out, and it runs even if the bar is already hidden.
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(mTopBarLayout, "translationY", new float[]{0, -LAYOUT_BAR_HIGHT});
        transAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mTopBarLayout, "alpha", new float[]{1.0f, 0});

        AnimatorSet set = new AnimatorSet();
        set.playTogether(transAnimator, alphaAnimator);
        set.setDuration(400);
        set.start();
        mTopBarIsShowState = false;
    }

}
