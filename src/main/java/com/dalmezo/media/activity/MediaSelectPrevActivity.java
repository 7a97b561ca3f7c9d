/*
 * Shows a full-screen, swipeable preview of the media list passed in the intent. The user can
 * toggle each entry's selection and an "original" flag, and the list comes back as the activity
 * result. A ViewPager backed by MediaAdapter holds one image or video fragment per entry. Page
 * changes and taps become mHandler messages, so the title, the selection icon and the bar
 * animations all run through one dispatch. On confirm, the selection is returned at once or, when
 * compression was requested, large selected videos are compressed one after another first.
 * mMediaEntityList is the state every path reads and changes.
 */
package com.dalmezo.media.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.widget.UnCancelLoadingDialog;
import com.dalmezo.media.R;
import com.dalmezo.media.app.Const;
import com.dalmezo.media.fragment.ImagePrevFragment;
import com.dalmezo.media.fragment.VideoPlayerFragment;
import com.dalmezo.media.model.MediaEntity;
import com.dalmezo.media.util.FileUtil;
import com.dalmezo.media.util.MediaDataRefreshUtil;
import com.dalmezo.media.util.VideoCompress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaSelectPrevActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes handled by mHandler; only STATE_OF_UPDATE_VIEW uses arg1, which carries the
     * page index.
     */
    private static final int STATE_OF_UPDATE_VIEW = 0;
    private static final int STATE_OF_FINISH_ACT = 1;
    private static final int STATE_OF_SHOW_TOP_BAR = 2;
    private static final int STATE_OF_HIDE_TOP_BAR = 3;

    private ViewPager mViewPager;
    private MediaAdapter mMediaAdapter;

    /**
     * Flipped when a bar animation starts, not when it ends, so a tap during the 400 ms animation
     * starts the opposite animation from its fixed start values.
     */
    private boolean mTopBarIsShowState;
    /**
     * Pixels the bars slide off-screen: status bar height plus 50dp plus 1, set in initData.
     */
    private int LAYOUT_BAR_HIGHT;
    private ArrayList<MediaEntity> mMediaEntityList;

    private LinearLayout mTopBarLayout;
    private FrameLayout mBottomBarLayout;
    private TextView mBtnComfirm;
    private LinearLayout mBottomOrignalLayout;
    private LinearLayout mBottomSelectLayout;
    private ImageView mBottomOrigImage;
    private ImageView mBottomSeleImage;

    /**
     * Once a confirm path sets this, finish() keeps it instead of building its default result.
     */
    private Intent mResultIntent;
    /**
     * Read from the "orignal" extra and toggled by the bottom button; only the default result
     * built in finish() carries it back.
     */
    private boolean mSelectOrignal;

    private boolean mMediaNeedCompress;
    /**
     * Threshold from the "compress_size" extra, default 20; compared as value * 1000 * 1000
     * against getMediaSize(), so 20 means 20,000,000.
     */
    private int mMediaCompressMinSize;

    private UnCancelLoadingDialog mUnCancelLoadingDialog;

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so every
     * message below runs on the UI thread after the default dispatch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case STATE_OF_UPDATE_VIEW:
                    // The title is 1-based: arg1 0 in a list of 5 shows "1/5".
                    setupTitleView(R.id.mspa_tv_title, msg.arg1 + 1 + "/" + mMediaEntityList.size());
                    if (mMediaEntityList.size() > msg.arg1) {
                        if (mMediaEntityList.get(msg.arg1).isSelected()) {
                            mBottomSeleImage.setImageResource(R.mipmap.ic_media_selected);
                        } else {
                            mBottomSeleImage.setImageResource(R.mipmap.ic_media_sleect_img_unselected);
                        }
                    }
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
                default:
                    break;
            }
        }

    };

    @Override
    public BaseConfig getActivityBaseConfig() {
        // Supplies the layout, white status bar text and the view used as the status bar spacer.
        return new BaseConfig(R.layout.activity_media_select_prev, BaseConfig.StatusBarTextMode.white, R.id.mspa_v_status_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.mspa_rl_act_back);
        mViewPager = findViewById(R.id.mspa_vp_photo);
        mTopBarLayout = findViewById(R.id.mspa_ll_top_layout);
        mBottomBarLayout = findViewById(R.id.mspa_fl_bottom_layout);
        mBtnComfirm = findViewById(R.id.mspa_tv_send);
        mBottomOrignalLayout = findViewById(R.id.mspa_ll_origanl);
        mBottomSelectLayout = findViewById(R.id.mspa_ll_prv);
        mBottomOrigImage = findViewById(R.id.mspa_iv_origanl_img);
        mBottomSeleImage = findViewById(R.id.mspa_iv_select);
        mBottomOrignalLayout.setOnClickListener(this);
        mBottomSelectLayout.setOnClickListener(this);
        mBtnComfirm.setOnClickListener(this);
        initData();
    }

    private void initData() {
        mUnCancelLoadingDialog = new UnCancelLoadingDialog(this);
        // Example: a 24px status bar plus 50dp at density 3 (150px) gives 175.
        LAYOUT_BAR_HIGHT = (int) (getStatusBarHight() + CommUtil.dp2Px(this, 50f)) + 1;
        // Without a "media" extra, the rest of setup is skipped and the list and adapter stay
        // unset.
        if (getIntent().hasExtra("media")) {
            mMediaEntityList = getIntent().getParcelableArrayListExtra("media");
            int index = getIntent().getIntExtra("index", 0);
            mSelectOrignal = getIntent().getBooleanExtra("orignal", false);
            mMediaNeedCompress = getIntent().getBooleanExtra("compress", false);
            mMediaCompressMinSize = getIntent().getIntExtra("compress_size", 20);

            // The adapter constructor reads mMediaEntityList, so the list must be assigned before
            // this line.
            mMediaAdapter = new MediaAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mMediaAdapter);
            mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
            // If index equals the current item, no page-change callback fires, so the message
            // below sets the first title and selection icon explicitly.
            mViewPager.setCurrentItem(index);
            // Keeps every page alive so fragments are not rebuilt while swiping; for a one-entry
            // list, ViewPager raises the 0 to its minimum of 1.
            mViewPager.setOffscreenPageLimit(mMediaEntityList.size() - 1);
            Message message = new Message();
            message.what = STATE_OF_UPDATE_VIEW;
            message.arg1 = index;
            mHandler.sendMessage(message);
            mTopBarIsShowState = true;

            if (mSelectOrignal) {
                mBottomOrigImage.setImageResource(R.mipmap.ic_media_selected);
            } else {
                mBottomOrigImage.setImageResource(R.mipmap.ic_media_sleect_img_unselected);
            }

            // The confirm button is enabled only when at least one entry is selected, and its
            // label gets the count; 3 selected shows "确定(3)".
            int imageItemCount = 0;
            for (MediaEntity item : mMediaEntityList) {
                if (item.isSelected()) {
                    imageItemCount += 1;
                }
            }
            if (imageItemCount > 0) {
                mBtnComfirm.setEnabled(true);
                mBtnComfirm.setText("确定(" + imageItemCount + ")");
                mBtnComfirm.setTextColor(Color.WHITE);
            } else {
                mBtnComfirm.setEnabled(false);
                mBtnComfirm.setText("确定");
                mBtnComfirm.setTextColor(Color.parseColor("#A8A8A8"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the video player consumes the back press, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases all players whenever the activity leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void finish() {
        // Default result for back presses and STATE_OF_FINISH_ACT: the full list and the original
        // flag, with result code 1.
        if (mResultIntent == null) {
            mResultIntent = new Intent();
            mResultIntent.putExtra("media", mMediaEntityList);
            mResultIntent.putExtra("orignal", mSelectOrignal);
            setResult(1, mResultIntent);
        }
        super.finish();
    }

    private void showTopBarWithAnim() {
        // Top bar slides down from -LAYOUT_BAR_HIGHT and the bottom bar up from +LAYOUT_BAR_HIGHT
        // while both fade in, all four together over 400 ms.
        ObjectAnimator topTranslateAnim = ObjectAnimator.ofFloat(mTopBarLayout, "translationY", -LAYOUT_BAR_HIGHT, 0);
        topTranslateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator topAlphaAnim = ObjectAnimator.ofFloat(mTopBarLayout, "alpha", 0, 1f);
        ObjectAnimator bottomTranslateAnim = ObjectAnimator.ofFloat(mBottomBarLayout, "translationY", LAYOUT_BAR_HIGHT, 0);
        bottomTranslateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator bottomAlphaAnim = ObjectAnimator.ofFloat(mBottomBarLayout, "alpha", 0, 1f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(topTranslateAnim, topAlphaAnim, bottomTranslateAnim, bottomAlphaAnim);
        animSet.setDuration(400);
        animSet.start();
        mTopBarIsShowState = true;
    }

    private void hideTopBarWithAnim() {
        // Mirror of showTopBarWithAnim: both bars slide out by LAYOUT_BAR_HIGHT and fade to 0.
        ObjectAnimator topTranslateAnim = ObjectAnimator.ofFloat(mTopBarLayout, "translationY", 0, -LAYOUT_BAR_HIGHT);
        topTranslateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator topAlphaAnim = ObjectAnimator.ofFloat(mTopBarLayout, "alpha", 1f, 0);
        ObjectAnimator bottomTranslateAnim = ObjectAnimator.ofFloat(mBottomBarLayout, "translationY", 0, LAYOUT_BAR_HIGHT);
        bottomTranslateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator bottomAlphaAnim = ObjectAnimator.ofFloat(mBottomBarLayout, "alpha", 1f, 0);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(topTranslateAnim, topAlphaAnim, bottomTranslateAnim, bottomAlphaAnim);
        animSet.setDuration(400);
        animSet.start();
        mTopBarIsShowState = false;
    }

    @Override
    public void onClick(View v) {

        // Confirm: collects selected entries in list order; with none selected, nothing happens.
        if (v.getId() == R.id.mspa_tv_send) {
            ArrayList<MediaEntity> resultlist = new ArrayList<MediaEntity>();
            for (int i = 0; i < mMediaEntityList.size(); i++) {
                if (mMediaEntityList.get(i).isSelected()) {
                    resultlist.add(mMediaEntityList.get(i));
                }
            }
            if (resultlist.size() == 0) {
                return;
            }
            // This path returns the whole list, selected or not, so the receiver must check
            // isSelected.
            if (!mMediaNeedCompress) {
                mResultIntent = new Intent();
                mResultIntent.putExtra("media", mMediaEntityList);
                setResult(Activity.RESULT_OK, mResultIntent);
                this.finish();
            } else {
                compressVideoAndBack(resultlist);
            }

        }
        // Only flips the flag and icon; the flag reaches the caller only through finish()'s
        // default result.
        if (v.getId() == R.id.mspa_ll_origanl) {
            mSelectOrignal = !mSelectOrignal;
            if (mSelectOrignal) {
                mBottomOrigImage.setImageResource(R.mipmap.ic_media_selected);
            } else {
                mBottomOrigImage.setImageResource(R.mipmap.ic_media_sleect_img_unselected);
            }
        }
        // Toggles the entry on the current page, then recounts the selection to refresh the
        // confirm button as in initData.
        if (v.getId() == R.id.mspa_ll_prv) {
            int imageIndex = mViewPager.getCurrentItem();
            if (mMediaEntityList.size() > imageIndex) {
                mMediaEntityList.get(imageIndex).setSelected(!mMediaEntityList.get(imageIndex).isSelected());
                if (mMediaEntityList.get(imageIndex).isSelected()) {
                    mBottomSeleImage.setImageResource(R.mipmap.ic_media_selected);
                } else {
                    mBottomSeleImage.setImageResource(R.mipmap.ic_media_sleect_img_unselected);
                }
            }

            int imageItemCount = 0;
            for (MediaEntity item : mMediaEntityList) {
                if (item.isSelected()) {
                    imageItemCount += 1;
                }
            }
            if (imageItemCount > 0) {
                mBtnComfirm.setEnabled(true);
                mBtnComfirm.setText("确定(" + imageItemCount + ")");
                mBtnComfirm.setTextColor(Color.WHITE);
            } else {
                mBtnComfirm.setEnabled(false);
                mBtnComfirm.setText("确定");
                mBtnComfirm.setTextColor(Color.parseColor("#A8A8A8"));
            }
        }
    }

    /**
     * Picks selected videos above the threshold; if none qualify, resultlist (selected entries
     * only) is returned unchanged. Otherwise compression starts at index 0 behind the loading
     * dialog.
     */
    private void compressVideoAndBack(ArrayList<MediaEntity> resultlist) {
        final ArrayList<MediaEntity> compresslist = new ArrayList<MediaEntity>();
        for (int i = 0; i < resultlist.size(); i++) {
            MediaEntity localMedia = resultlist.get(i);
            // type 2 is a video; only videos above the size limit (in MB) are compressed
            if (localMedia.isSelected() && localMedia.getType() == Const.MEDIA_TYPE_VIDEO && localMedia.getMediaSize() > (mMediaCompressMinSize * 1000 * 1000)) {
                compresslist.add(localMedia);
            }
        }
        if (compresslist.size() == 0) {
            mResultIntent = new Intent();
            mResultIntent.putExtra("media", resultlist);
            setResult(Activity.RESULT_OK, mResultIntent);
            this.finish();
        } else {
            mUnCancelLoadingDialog.setMessage("压缩中...");
            mUnCancelLoadingDialog.show();
            compressVideo(0, compresslist, resultlist);
        }
    }

    /**
     * Compresses compresslist[index], and its onEnd callback starts index + 1, so only one
     * compression runs at a time. After the last one, the dialog closes and the result is set.
     * Output files are named with the current millisecond time.
     */
    private void compressVideo(final int index, final ArrayList<MediaEntity> compresslist, final ArrayList<MediaEntity> result) {
        final MediaEntity localMedia = compresslist.get(index);
        final String desFile = Const.PATH_VIDEOS + File.separator + "VIDEO_COMP_" + System.currentTimeMillis() + ".mp4";
        // Each item's starting share of overall progress: with 3 items, 100/3 = 33, so index 2
        // starts at 66.
        int baseProgress = (100 / compresslist.size()) * index;
        new VideoCompress()
                .setFilePath(localMedia.getVideoPath())
                .setOutputPath(desFile)
                .setVideoDuration(localMedia.getVideoDuration())
                .setVideoWidth(localMedia.getMediaWidth())
                .setVideoHeight(localMedia.getMediaHeight())
                .setVideoOrientation(localMedia.isOriVertical() ? 0 : 1)
                .setVideoResolution(11)
                .setVideoCompressListener(new VideoCompress.VideoCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress) {
                        if (compresslist.size() == 1) {
                            mUnCancelLoadingDialog.setMessage("压缩中" + progress + "%");
                        } else {
                            // Example: with 3 items, progress 60 on index 1 gives 33 + 60/3 = 53%.
                            int computeProgress = (progress / compresslist.size());
                            int finalProgress = baseProgress + computeProgress;
                            mUnCancelLoadingDialog.setMessage("压缩中" + finalProgress + "%");
                        }
                    }

                    @Override
                    public void onEnd(int currentResolution) {
                        // Success needs onEnd to report 0 and the output file to exist. The file
                        // is then registered with the media store, and the matching entry (by
                        // uuid) points to the compressed file.
                        if (currentResolution == 0 && FileUtil.isFileExists(desFile)) {
                            MediaDataRefreshUtil.refreshCache(MediaSelectPrevActivity.this, desFile);
                            for (MediaEntity item : result) {
                                if (item.getUuid().equals(localMedia.getUuid())) {
                                    item.setVideoPath(desFile);
                                }
                            }
                        } else {
                            mUnCancelLoadingDialog.setMessage("出错了...");
                            // Iterates backwards so removing an entry does not shift entries not
                            // yet checked.
                            for (int i = result.size() - 1; i >= 0; i--) {
                                if (result.get(i).getUuid().equals(localMedia.getUuid())) {
                                    // On failure the entry is dropped from the result, so it is
                                    // not returned or counted in the final tally below.
                                    result.remove(i);
                                }
                            }
                        }
                        // Only the last item finishes the chain; earlier items recurse, even after
                        // a failure.
                        if (index == (compresslist.size() - 1)) {
                            mUnCancelLoadingDialog.cancel();

                            // Counts entries that still have a video path. With none, only a toast
                            // says the selected videos are too large to send; the dialog is
                            // already closed and the activity stays open.
                            int vidoeItemCount = 0;
                            for (MediaEntity localMedia : result) {
                                if (!TextUtils.isEmpty(localMedia.getVideoPath())) {
                                    vidoeItemCount++;
                                }
                            }
                            if (vidoeItemCount > 0) {
                                mResultIntent = new Intent();
                                mResultIntent.putExtra("media", result);
                                setResult(Activity.RESULT_OK, mResultIntent);
                                finish();
                            } else {
                                Toast.makeText(MediaSelectPrevActivity.this, "您选择的视频文件过大，无法发送。", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            compressVideo(index + 1, compresslist, result);
                        }
                    }
                })
                .timVideoCompress();

    }


    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Stops all playback as soon as a swipe starts moving, so a video does not keep
            // playing off-screen.
            JzvdStd.releaseAllVideos();
        }

        @Override
        public void onPageSelected(int arg0) {
            // Routes the newly selected index through mHandler to update the title and selection
            // icon.
            Message message = new Message();
            message.what = STATE_OF_UPDATE_VIEW;
            message.arg1 = arg0;
            mHandler.sendMessage(message);
        }

    }

    /**
     * Builds every fragment at construction, in list order, and relays their taps to the bar
     * animations. Entries that are neither image nor video get no page, so pager positions match
     * list indexes only while every entry is one of those two types.
     */
    private class MediaAdapter extends FragmentStatePagerAdapter implements ImagePrevFragment.OnPhotoViewTapListener, VideoPlayerFragment.OnVideoViewTapListener {

        List<Fragment> fragments = new ArrayList();

        public MediaAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < mMediaEntityList.size(); i++) {
                MediaEntity entity = mMediaEntityList.get(i);
                switch (entity.getType()) {
                    case Const.MEDIA_TYPE_IMAGE:
                        ImagePrevFragment imagePrevFragment = new ImagePrevFragment();
                        imagePrevFragment.setupUrl(entity.getImagePath());
                        imagePrevFragment.addOnPhotoViewTapListener(this);
                        fragments.add(imagePrevFragment);
                        break;
                    case Const.MEDIA_TYPE_VIDEO:
                        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
                        videoPlayerFragment.setupUrl(entity.getVideoPath(), entity.getVideoThumbnailPath());
                        videoPlayerFragment.addOnPhotoViewTapListener(this);
                        fragments.add(videoPlayerFragment);
                        break;
                }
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
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on a data-set change, so
            // pages are recreated rather than reused.
            return POSITION_NONE;
        }

        @Override
        public void onPhotoViewTap() {
            if (mTopBarIsShowState) {
                mHandler.sendEmptyMessage(STATE_OF_HIDE_TOP_BAR);
            } else {
                mHandler.sendEmptyMessage(STATE_OF_SHOW_TOP_BAR);
            }
        }

        @Override
        public void onVideoViewTap(boolean playing) {
            if (playing) {
                if (!mTopBarIsShowState) {
                    mHandler.sendEmptyMessage(STATE_OF_SHOW_TOP_BAR);
                }
            } else {
                if (mTopBarIsShowState) {
                    mHandler.sendEmptyMessage(STATE_OF_HIDE_TOP_BAR);
                }
            }
        }

    }

}
