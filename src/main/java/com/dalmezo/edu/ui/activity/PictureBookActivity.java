/*
 * Plays a picture book as a swipeable slideshow with narration. It takes the book from the
 * launching intent, fetches its pages from a web service and builds one image view per page plus a
 * closing page with the user's details, recommended books and record and share actions. Each page
 * change stops the shared MediaPlayer and starts the new page's audio. Audio completion, or a page
 * with no audio, starts a CountDownTimer that posts a Handler message to move the ViewPager
 * forward, which fires the page listener again. A second timer hides the top bar three seconds
 * after it is shown. All requests share one tag so onDestroy can cancel them together.
 */
package com.dalmezo.edu.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.commlib.widget.LoadingDialog;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.PictBookEntity;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.opensdk.share.ShareDataEntity;
import com.dalmezo.edu.opensdk.share.UnifyShareInterface;
import com.dalmezo.edu.widget.PictbookRecordNoticeView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the play/pause and mode buttons; the close button, page images and
 * closing-page views use their own lambdas.
 */
public class PictureBookActivity extends AppCompatActivity implements View.OnClickListener {

    //屏幕纵横比例，大于2.0为全面屏
    private float mPhoneHeightWidthRatio;
    //全面屏削减黑边margin
    private View mTopLeftMarginView;
    /**
     * This view and the top-left one are only made visible in onResume, for landscape books on
     * screens whose height-to-width ratio exceeds 2.
     */
    private View mTopRightMarginView;
    //当前绘本
    private PictbookInfoEntity mCurrentPictbook;
    //隐藏的状态栏
    private View mStatusBar;
    //复杂适配的顶部状态栏
    private LinearLayout mTopBarLayout;
    //是否显示顶部状态栏
    private boolean mTopBarIsShowState;
    //隐藏顶部状态栏的高度
    private int LAYOUT_BAR_HIGHT;
    //绘本翻页播放器
    private ViewPager mViewPager;
    //播放控制的按钮
    private ImageView mAudioPlayConl, mAudioPlayMode;
    //当前播放模式，自动还是手动
    private boolean mCurrentModeIsManualPlay;
    //页码数
    private TextView mPageNum;
    //绘本图文数据列表
    private List<PictBookEntity> mPictBookResList;
    //动画资源
    private AnimationDrawable mAudioPlayConlAnim;
    //线程消息what，用于主动翻下一页
    private static final int WHAT_MOVE_NEXT_PAGE = 5;
    //线程消息what，取消学习完成动画
    private static final int WHAT_CANCEL_FINISH_ANIM = 6;
    //等待时间-显示顶部栏
    private static final int ACTION_WAIT_TIME_ACTIONBAR = 3000;
    //等待时间-播放完页面配音后的延时
    private static final int ACTION_WAIT_TIME_PLAY_AUDIO = 1000;
    //等待时间-翻下一页延迟时间，常规开始结束页
    private static final int ACTION_WAIT_TIME_MOVENEXT_NOMOAL = 2000;
    //等待时间-常规页无配音文件时，等待下一页的延迟
    private static final int ACTION_WAIT_TIME_MOVENEXT_PAGENULL = 5000;
    //等待时间-结束页停留时间
    private static final int ACTION_WAIT_TIME_STOP_FINISH_ANIM = 3000;
    /**
     * True while the closing page is showing, so moving from it back to a normal page hides the
     * top bar that move2LastPage(true) forced open.
     */
    boolean _just_page_is_the_last_one = false;
    /**
     * Limits the finish sound, the read-status request, the recommendation request and the finish
     * notice to the first arrival at the closing page per activity instance.
     */
    boolean _has_show_read_finish_anim = false;
    private UnifyShareInterface mUnifyShareInterface;//分享弹窗
    private PictbookRecordNoticeView mPbRecordNoticeView;//结束页面通知
    private LoadingDialog mLoadingDialog;//加载弹窗
    private List<RoundedImageView> mSuggestBookImgList;//结束页面推荐的绘本
    /**
     * Kept after the first successful share request, so later share taps open the sheet without
     * another request.
     */
    private ShareDataEntity mShareDataEntity;//分享参数

    /**
     * The intent must carry a non-null "pictbook", since it is dereferenced at once. initData must
     * run before httpGetPicDetail because the response handler fills mPictBookResList, and
     * refreshUI uses the MediaPlayer, both created in initData.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏透明
        final Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the layout extend under the status bar, which
        // the transparent colour below then shows through.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // KEEP_SCREEN_ON stops the display from sleeping during hands-free auto-paging.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_picture_book);

        mCurrentPictbook = getIntent().getParcelableExtra("pictbook");
        mStatusBar = findViewById(R.id.pba_v_status_bar);
        // Only portrait books pass the placeholder view to CommUtil.setupStatusBar; landscape
        // books leave it as laid out.
        if (!mCurrentPictbook.isIshorscreen()) {
            CommUtil.setupStatusBar(this, mStatusBar);
        }
        //返回按钮
        findViewById(R.id.pba_iv_close).setOnClickListener(v -> finish());
        mViewPager = findViewById(R.id.pba_vp_viewpager);
        mTopBarLayout = findViewById(R.id.pba_ll_top_layout);
        mPageNum = findViewById(R.id.pba_tv_page);
        mAudioPlayConl = findViewById(R.id.pba_iv_voice);
        mAudioPlayMode = findViewById(R.id.pba_iv_mode);
        mTopLeftMarginView = findViewById(R.id.pba_v_topleft_margin);
        mTopRightMarginView = findViewById(R.id.pba_v_topright_margin);
        mPbRecordNoticeView = findViewById(R.id.pba_pbrnv_notice);

        mAudioPlayConl.setOnClickListener(this);
        mAudioPlayMode.setOnClickListener(this);

        //获取是否手动播放模式
        mCurrentModeIsManualPlay = App.getAppConfigEntity().isPictbookPlayModeManual();
        // The ratio is element 1 divided by element 0. For example, 2340 over 1080 gives about
        // 2.17, which passes the greater-than-2 check in onResume.
        int[] phoneSize_HW = CommUtil.getWindowPixel(this);
        //获取屏幕纵横比例
        mPhoneHeightWidthRatio = (float) phoneSize_HW[1] / phoneSize_HW[0];

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setMessage("处理中...");
        // Built once and reused for every share. Bitmap-load results are ignored and errors only
        // show a toast.
        mUnifyShareInterface = new UnifyShareInterface(this)
                .addAllPlatform()
                .setOnUnifyShareListener(new UnifyShareInterface.OnUnifyShareListener() {
                    @Override
                    public void onLoadBitmap(boolean isSuccess) {
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtil.toast(PictureBookActivity.this, message);
                    }
                });

        // The list and player are set up before the request; the pages and the first audio come
        // later, in the request's success callback.
        initData();
        httpGetPicDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A landscape book still shown in portrait is switched to landscape. On tall screens the
        // corner margin views are revealed first.
        if (mCurrentPictbook.isIshorscreen() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mPhoneHeightWidthRatio > 2) {
                mTopLeftMarginView.setVisibility(View.VISIBLE);
                mTopRightMarginView.setVisibility(View.VISIBLE);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Cancels every request tagged in this activity so no callback runs after destroy, then
        // stops both timers. It also drops pending page-move and notice-hide messages so none fire
        // on a finished activity.
        OkGo.getInstance().cancelTag("PictureBookActivity");
        stopCountDown_Viewaction();
        stopCountDown_AutoPageDown();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // The player is stopped, reset and released after super, and the field is cleared.
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    /**
     * The mode icon follows the saved mode. The same two-way choice appears again in onClick and
     * move2LastPage(false), so all three must change together.
     */
    private void initData() {
        if (!mCurrentModeIsManualPlay) {
            mAudioPlayMode.setImageResource(R.mipmap.ic_pb_play_mode_shoud);
        } else {
            mAudioPlayMode.setImageResource(R.mipmap.ic_pb_play_mode_aotu);
        }

        // 100 dp is the distance the top bar slides up and the play button slides down when
        // hidden.
        LAYOUT_BAR_HIGHT = (int) CommUtil.dp2Px(this, 100);

        // The bar starts visible, with the three-second hide timer running.
        mTopBarIsShowState = true;
        restartCountDown_Viewaction();

        mPictBookResList = new ArrayList<>();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // When any audio ends, the player is reset and auto-advance is scheduled 2000 ms later; in
        // manual mode that call does nothing. On the closing page the finish sound also lands
        // here, but autoPlay ignores the closing index, so nothing moves.
        mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
            audioStop();
            restartCountDown_AutoPageDown(ACTION_WAIT_TIME_MOVENEXT_NOMOAL);
        });
    }

    /**
     * Runs once, after the page list has loaded. It needs at least one entry because it reads
     * index 0; httpGetPicDetail only calls it for a non-empty list.
     */
    private void refreshUI() {
        //UI显示变化
        mPageNum.setVisibility(View.VISIBLE);
        mPageNum.setText("1/" + mPictBookResList.size());

        // The first page's audio is started directly, because the page-change listener is added
        // below and only reacts to later page changes.
        audioPlay(mPictBookResList.get(0).getAudiourl());

        // Holds N image views plus the closing layout, so the adapter has N+1 positions and index
        // N is the closing page. For example, 12 pages give positions 0–11 as images and 12 as the
        // closing page.
        final List<View> viewList = new ArrayList<>();
        for (int i = 0; i < mPictBookResList.size(); i++) {
            final ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Tapping a page toggles the top bar. Hiding it cancels the pending hide, and showing
            // it restarts the three-second hide timer.
            imageView.setOnClickListener(view -> {
                if (mTopBarIsShowState) {
                    hideTopBarWithAnim();
                    stopCountDown_Viewaction();
                } else {
                    //显示时重启三秒倒计时，Viewpage也会存在滑动事件
                    showTopBarWithAnim();
                    restartCountDown_Viewaction();
                }
            });
            //加载页面图片
            ImageLoader.load(this, mPictBookResList.get(i).getImageurl(), imageView, false);
            viewList.add(imageView);
        }
        // The closing layout is chosen by the same orientation flag used in onCreate and onResume.
        View finishLayout = LayoutInflater.from(this).inflate(mCurrentPictbook.isIshorscreen() ? R.layout.layout_pb_listen_finish_horizontal : R.layout.layout_pb_listen_finish_vertical, null);
        ImageView finishUserIcon = finishLayout.findViewById(R.id.pblfl_iv_user_icon);
        TextView finishUserName = finishLayout.findViewById(R.id.pblfl_iv_user_name);
        RoundedImageView finishCurrentBook = finishLayout.findViewById(R.id.pblfl_iv_pb_img);
        // Tapping the book cover returns to page 0, which fires onPageSelected and restarts that
        // page's audio.
        finishCurrentBook.setOnClickListener(v -> {
            mViewPager.setCurrentItem(0);
        });
        ImageLoader.loadRoundIcon(this, App.getCurrentUser().getImgurl(), finishUserIcon);
        finishUserName.setText(App.getCurrentUser().getFullname() + " " + App.getCurrentUser().getEnglishname());
        ImageLoader.load(this, mCurrentPictbook.getImageurl(), finishCurrentBook);
        // Returns action 2 to the caller and closes; what the action means is left to the caller.
        finishLayout.findViewById(R.id.pblfl_iv_pb_record).setOnClickListener(b -> {
            Intent data = new Intent();
            data.putExtra("action", 2);
            setResult(RESULT_OK, data);
            finish();
        });
        // Three recommendation slots, filled later by resetSuggestBook.
        mSuggestBookImgList = new ArrayList<>();
        mSuggestBookImgList.add(finishLayout.findViewById(R.id.pblfl_iv_pb_suggest_1));
        mSuggestBookImgList.add(finishLayout.findViewById(R.id.pblfl_iv_pb_suggest_2));
        mSuggestBookImgList.add(finishLayout.findViewById(R.id.pblfl_iv_pb_suggest_3));
        viewList.add(finishLayout);

        //适配器绑定
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return viewList.size();
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });

        //监听翻页
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int pos) {
                //任意页翻页后，先停止当前语音
                audioStop();

                // Position equal to the list size is the closing page; every smaller position is a
                // normal page.
                if (pos != mPictBookResList.size()) {//普通页翻页逻辑
                    //通知关闭按钮资源替换
                    move2LastPage(false);

                    mPageNum.setText((pos + 1) + "/" + mPictBookResList.size());
                    // A page without audio gets no completion event, so a 5000 ms auto-advance is
                    // scheduled here instead. A page with audio cancels any pending advance and
                    // starts playing; its completion schedules the 2000 ms advance.
                    if (TextUtils.isEmpty(mPictBookResList.get(pos).getAudiourl())) {
                        stopCountDown_DelayPlay();
                        restartCountDown_AutoPageDown(ACTION_WAIT_TIME_MOVENEXT_PAGENULL);
                    } else {
                        //停止自动翻页倒计时防止自动翻页和手动时冲突，导致预播放
                        stopCountDown_AutoPageDown();
                        //重新开启音频的延时播放
                        restartCountDown_DelayPlay(mPictBookResList.get(pos).getAudiourl());
                    }
                } else {//结束页翻页逻辑
                    move2LastPage(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pba_iv_voice://播放暂停控制按钮
                // Pause is really stop plus reset, so pressing play again restarts the current
                // page's audio from the beginning.
                if (mMediaPlayer.isPlaying()) {
                    audioStop();
                } else {
                    try {
                        if (mPictBookResList != null && mPictBookResList.size() > 0) {
                            audioPlay(mPictBookResList.get(mViewPager.getCurrentItem()).getAudiourl());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //停止自动翻页倒计时防止自动翻页和手动时冲突，导致预播放
                stopCountDown_AutoPageDown();
                break;
            case R.id.pba_iv_mode://模式切换按钮
                // On the closing page the mode button acts as share. It uses the cached share data
                // or requests it first.
                if (mViewPager.getCurrentItem() == mPictBookResList.size()) {//如果为结束页面则按钮为分享
                    if (mShareDataEntity != null) {
                        mUnifyShareInterface.setShareDataEntity(mShareDataEntity)
                                .show();
                    } else {
                        httpGetShareInfo();
                    }
                } else {
                    // The new mode is saved through App.configPictbookPlayMode. Switching to
                    // manual cancels both the timer and any queued page-move message. Switching to
                    // auto schedules nothing itself; the next completion or silent page does.
                    mCurrentModeIsManualPlay = !mCurrentModeIsManualPlay;
                    if (!mCurrentModeIsManualPlay) {
                        Toast.makeText(this, "进入自动翻页模式", Toast.LENGTH_SHORT).show();
                        mAudioPlayMode.setImageResource(R.mipmap.ic_pb_play_mode_shoud);
                    } else {
                        Toast.makeText(this, "进入手动翻页模式", Toast.LENGTH_SHORT).show();
                        stopCountDown_AutoPageDown();
                        mHandler.removeMessages(WHAT_MOVE_NEXT_PAGE);
                        mAudioPlayMode.setImageResource(R.mipmap.ic_pb_play_mode_aotu);
                    }
                    App.configPictbookPlayMode(mCurrentModeIsManualPlay);
                }
                break;
        }
    }

    /**
     * 到达结束页和从结束页到正常页的底层逻辑
     *
     * @param tolast 是否翻到结束页
     */
    private void move2LastPage(boolean tolast) {
        // Switches the chrome between closing-page mode (share icon, no page number or play
        // button, bar forced visible) and normal-page mode.
        if (tolast) {
            stopCountDown_Viewaction();
            ((ImageView) findViewById(R.id.pba_iv_close)).setImageResource(R.mipmap.ic_activity_close_gary);
            mAudioPlayMode.setImageResource(R.mipmap.ic_pb_listen_share);
            mPageNum.setVisibility(View.GONE);
            mAudioPlayConl.setVisibility(View.GONE);
            showTopBarWithAnim();
            // The finish sound, recommendation request, read-status request and notice run only
            // the first time; later visits just restyle the bar.
            if (!_has_show_read_finish_anim) {
                //显示读完的动画，但只有第一次进入才有
                playAnimVioce("blingbling.mp3");
                httpGetInterestingBook();
                httpSetPictbookHasRead();
                _has_show_read_finish_anim = true;
                mPbRecordNoticeView.showResultAnim(R.mipmap.ic_pb_anim_front_read_ok);
                // The notice is hidden 3000 ms later through the Handler, and onDestroy clears
                // that message.
                mHandler.sendEmptyMessageDelayed(WHAT_CANCEL_FINISH_ANIM, ACTION_WAIT_TIME_STOP_FINISH_ANIM);
            }
            _just_page_is_the_last_one = true;
        } else {
            ((ImageView) findViewById(R.id.pba_iv_close)).setImageResource(R.mipmap.ic_pb_book_close);
            if (!mCurrentModeIsManualPlay) {
                mAudioPlayMode.setImageResource(R.mipmap.ic_pb_play_mode_shoud);
            } else {
                mAudioPlayMode.setImageResource(R.mipmap.ic_pb_play_mode_aotu);
            }
            mPageNum.setVisibility(View.VISIBLE);
            mAudioPlayConl.setVisibility(View.VISIBLE);
            // The bar is hidden only when coming straight from the closing page; moving between
            // normal pages leaves it as it was.
            if (_just_page_is_the_last_one) {
                hideTopBarWithAnim();
            }
            _just_page_is_the_last_one = false;
        }
    }

    //播放assets中的动画语音
    private void playAnimVioce(String audioUrl) {
        // setDataSource needs the player in its idle state. onPageSelected calls audioStop (stop,
        // then reset) just before move2LastPage(true), which provides that state.
        try {
            AssetFileDescriptor afd = getAssets().openFd(audioUrl);
            // An asset is addressed by file descriptor plus offset and length, so only that region
            // is read.
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mMediaPlayer.prepareAsync();
            // The finish sound plays at 30% volume; playback starts once async preparation
            // completes.
            mMediaPlayer.setVolume(0.3f, 0.3f);
            mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
        } catch (Exception e) {
            audioStop();
        }
    }

    //直接播放绘本的声音
    private void audioPlay(String audioUrl) {
        // An empty or null URL leaves the player and the button icon untouched. Callers must reset
        // the player first; refreshUI uses a fresh player, and the other paths call audioStop
        // beforehand.
        if (!TextUtils.isEmpty(audioUrl)) {
            try {
                // The button shows an animated drawable while audio plays; audioStop swaps back to
                // the still image.
                mAudioPlayConl.setImageResource(R.drawable.anim_pb_play_audio);
                mAudioPlayConlAnim = (AnimationDrawable) mAudioPlayConl.getDrawable();
                mAudioPlayConlAnim.start();
                mMediaPlayer.setDataSource(audioUrl);
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setVolume(1.0f, 1.0f);
                mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
            } catch (Exception e) {
                audioStop();
            }
        }
    }

    //直接停止声音
    private void audioStop() {
        // Stop then reset returns the player to idle, so the next setDataSource is accepted. Any
        // exception from these calls is ignored.
        try {
            if (mAudioPlayConlAnim != null) {
                mAudioPlayConlAnim.stop();
            }
            mAudioPlayConl.setImageResource(R.mipmap.ic_pb_book_play_anim1);
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        } catch (Exception e) {

        }
    }

    //重启延时播放此任务，参数为音频链接
    private void restartCountDown_DelayPlay(String args) {
        // No delay is applied here. It resets the player and starts the given URL at once.
        audioStop();
        audioPlay(args);
    }

    //停止延时播放此任务
    private void stopCountDown_DelayPlay() {
        audioStop();
    }

    /**
     * Null whenever no bar-hide is pending.
     */
    private CountDownTimer mCountDownTimer_Viewaction;

    //重启显示控制此任务
    private void restartCountDown_Viewaction() {
        // Cancelling the previous timer keeps at most one hide pending, so repeated taps never
        // hide the bar early.
        if (mCountDownTimer_Viewaction != null) {
            mCountDownTimer_Viewaction.cancel();
            mCountDownTimer_Viewaction = null;
        }
        // One-shot three-second timer; the one-second ticks do nothing.
        mCountDownTimer_Viewaction = new CountDownTimer(ACTION_WAIT_TIME_ACTIONBAR, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                hideTopBarWithAnim();
            }
        }.start();
    }

    //停止显示控制此任务
    private void stopCountDown_Viewaction() {
        if (mCountDownTimer_Viewaction != null) {
            mCountDownTimer_Viewaction.cancel();
            mCountDownTimer_Viewaction = null;
        }
    }

    private CountDownTimer mCountDownTimer_AutoPageDown;

    //重启自动翻页此任务，参数为延迟时间，毫秒
    private void restartCountDown_AutoPageDown(int arg0) {
        // In manual mode any existing timer is neither cancelled nor replaced.
        if (!mCurrentModeIsManualPlay) {
            if (mCountDownTimer_AutoPageDown != null) {
                mCountDownTimer_AutoPageDown.cancel();
                mCountDownTimer_AutoPageDown = null;
            }
            // The delay comes from the caller: 2000 ms after audio ends, or 5000 ms on a page
            // without audio. Only onFinish matters.
            mCountDownTimer_AutoPageDown = new CountDownTimer(arg0, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    autoPlay();
                }
            }.start();
        }
    }

    //停止自动翻页此任务
    private void stopCountDown_AutoPageDown() {
        if (mCountDownTimer_AutoPageDown != null) {
            mCountDownTimer_AutoPageDown.cancel();
            mCountDownTimer_AutoPageDown = null;
        }
    }

    private CountDownTimer mCountDownTimer_DelayPlay;

    //自动翻页方法
    private void autoPlay() {
        // An index below the list size moves one step forward, so the last normal page (size−1)
        // goes to the closing page. On the closing page (index == size) nothing is posted.
        int currentIndex = mViewPager.getCurrentItem();
        if (currentIndex < mPictBookResList.size()) {
            Message message = new Message();
            message.what = WHAT_MOVE_NEXT_PAGE;
            message.arg1 = currentIndex + 1;
            mHandler.sendMessageDelayed(message, 100);
        }
    }

    private MediaPlayer mMediaPlayer;//语音播放媒介器
    /**
     * Created when the activity is constructed, using that thread's looper. Returning false lets
     * Handler's own handleMessage also run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                case WHAT_MOVE_NEXT_PAGE:
                    // The animated move fires onPageSelected, which starts the next page's audio
                    // or auto-advance.
                    mViewPager.setCurrentItem(message.arg1, true);
                    break;
                case WHAT_CANCEL_FINISH_ANIM:
                    mPbRecordNoticeView.hideNotice();
                    break;
            }
            return false;
        }
    });

    /**
     * topbar动画显示控制
     */
    private void showTopBarWithAnim() {
        // Animates only when the bar is hidden: the bar slides from −100 dp to 0 and the play
        // button from +100 dp to 0 over 400 ms. The state flag is set either way.
        if (!mTopBarIsShowState) {
            //上栏显示
            ObjectAnimator animator_bar = ObjectAnimator.ofFloat(mTopBarLayout, "translationY", -LAYOUT_BAR_HIGHT, 0);
            animator_bar.setInterpolator(new AccelerateDecelerateInterpolator());

            //下栏按钮显示
            ObjectAnimator animator_barPlayConl = ObjectAnimator.ofFloat(mAudioPlayConl, "translationY", LAYOUT_BAR_HIGHT, 0);
            animator_barPlayConl.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator_bar, animator_barPlayConl);
            set.setDuration(400).start();
        }
        mTopBarIsShowState = true;
    }

    private void hideTopBarWithAnim() {
        // Reverse of the show animation; it runs only if the bar is currently shown, so repeated
        // calls don't re-animate.
        if (mTopBarIsShowState) {
            //上栏隐藏-弹出
            ObjectAnimator animator_bar = ObjectAnimator.ofFloat(mTopBarLayout, "translationY", 0, -LAYOUT_BAR_HIGHT);
            animator_bar.setInterpolator(new AccelerateDecelerateInterpolator());
            //下栏隐藏-弹出
            ObjectAnimator animator_barPlayConl = ObjectAnimator.ofFloat(mAudioPlayConl, "translationY", 0, LAYOUT_BAR_HIGHT);
            animator_barPlayConl.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator_bar, animator_barPlayConl);
            set.setDuration(400).start();
        }
        mTopBarIsShowState = false;
    }

    //结束页发现其他绘本

    /**
     * 刷新设置推荐绘本
     *
     * @param entityList 推荐绘本列表
     */
    private void resetSuggestBook(List<PictbookInfoEntity> entityList) {
        // Fills up to the three slots. For example, two books fill slots 0 and 1 with images and
        // click handlers, while slot 2 keeps its earlier content. A null or empty list puts the
        // placeholder image in every slot.
        if (entityList != null && entityList.size() > 0) {
            for (int i = 0; i < mSuggestBookImgList.size(); i++) {
                if (i < entityList.size()) {
                    final PictbookInfoEntity entity = entityList.get(i);
                    ImageLoader.load(this, entity.getImageurl(), mSuggestBookImgList.get(i));
                    mSuggestBookImgList.get(i).setOnClickListener(view -> {
                        Intent data = new Intent();
                        // The chosen book goes back to the caller under "pictbook", the same key
                        // this activity reads in onCreate.
                        data.putExtra("pictbook", entity);
                        setResult(RESULT_OK, data);
                        finish();
                    });
                }
            }
        } else {
            for (int i = 0; i < mSuggestBookImgList.size(); i++) {
                ImageLoader.load(this, R.mipmap.ic_empty_photo_clong, mSuggestBookImgList.get(i));
            }
        }
    }

    /**
     * 网络请求--获取绘本解析
     */
    private void httpGetPicDetail() {
        // On success with a non-empty list, the pages are appended and the UI is built. An empty
        // or missing list leaves the pager without an adapter.
        OkGo.<String>get("http://api.example/PersonalInfo/GetReadPictureDetail")
                .tag("PictureBookActivity")
                .params("token", App.getCurrentUser().getToken())
                .params("id", mCurrentPictbook.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse dataResponse = new ApiResponse(response.body());
                        List<PictBookEntity> entityList = dataResponse.getDataTEntityList("data", PictBookEntity.class);
                        if (entityList != null && entityList.size() > 0) {
                            mPictBookResList.addAll(entityList);
                            refreshUI();
                        }
                    }
                });
    }

    /**
     * 网络请求-设置绘本已读
     */
    private void httpSetPictbookHasRead() {
        // Marks the book as read; the response is ignored.
        OkGo.<String>get("http://api.example/PersonalInfo/StudentReadBookStatus")
                .tag("PictureBookActivity")
                .params("token", App.getCurrentUser().getToken())
                .params("picturebookid", mCurrentPictbook.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }

    /**
     * 网络请求--获取推荐绘本
     */
    private void httpGetInterestingBook() {
        OkGo.<String>get("http://api.example/PersonalInfo/GetInterestingBook")
                .tag("PictureBookActivity")
                .params("token", App.getCurrentUser().getToken())
                .params("readpicturebookid", mCurrentPictbook.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse dataResponse = new ApiResponse(response.body());
                        if (dataResponse.isResponseOK()) {
                            JSONArray bookArray = dataResponse.getDataArray("data");
                            if (bookArray != null && bookArray.length() > 0) {
                                List<PictbookInfoEntity> entityList = new ArrayList<>();
                                for (int i = 0; i < bookArray.length(); i++) {
                                    JSONObject bookObject = bookArray.optJSONObject(i);
                                    // Only books flagged as unread are kept. If all are read, an
                                    // empty list reaches resetSuggestBook, which shows
                                    // placeholders.
                                    if (bookObject.optInt("isreadbook") == 0) {
                                        PictbookInfoEntity entity = new PictbookInfoEntity();
                                        entity.setId(bookObject.optInt("id"));
                                        entity.setImageurl(bookObject.optString("imgurl"));
                                        entity.setName(bookObject.optString("name"));
                                        entity.setIshorscreen(bookObject.optBoolean("ishorscreen"));
                                        entityList.add(entity);
                                    }
                                }
                                resetSuggestBook(entityList);
                            }
                        }
                    }
                });
    }

    /**
     * 网络请求-获取分享参数
     */
    private void httpGetShareInfo() {
        // The dialog stays up until the success or error callback hides it.
        mLoadingDialog.show();
        OkGo.<String>get("http://api.example/PersonalInfo/GetShareInfo")
                .tag("PictureBookActivity")
                .params("token", App.getCurrentUser().getToken())
                .params("typeId", 1)
                .params("id", mCurrentPictbook.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mLoadingDialog.hide();
                        ApiResponse dataResponse = new ApiResponse(response.body());
                        if (dataResponse.isResponseOK()) {
                            // Stored in the field, so the next share tap in onClick skips this
                            // request.
                            mShareDataEntity = dataResponse.getDataTEntity("data", ShareDataEntity.class);
                            if (mShareDataEntity != null) {
                                mUnifyShareInterface.setShareDataEntity(mShareDataEntity)
                                        .show();
                            } else {
                                ToastUtil.toast(PictureBookActivity.this, "获取分享信息失败");
                            }
                        } else {
                            ToastUtil.toast(PictureBookActivity.this, "获取分享信息失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mLoadingDialog.hide();
                        ToastUtil.toast(PictureBookActivity.this, "获取分享信息失败");
                    }
                });

    }
}
