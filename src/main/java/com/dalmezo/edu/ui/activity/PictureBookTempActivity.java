/*
 * Shows a picture book as full-screen swipeable pages, each an image with optional narration
 * audio. After the screen is set up, a tagged network request fetches the page list, and once it
 * arrives refreshUI builds one ImageView per page, starts the first page's audio and attaches a
 * page listener. Three CountDownTimers and a Handler share the timing work: one hides the top bar,
 * one delays audio on a newly selected page, and one advances the pager in auto mode after audio
 * ends or after a silent page. onDestroy cancels the request, the timers and pending messages, and
 * releases the single shared MediaPlayer.
 */
package com.dalmezo.edu.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.PictBookEntity;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本页面
 */
@Deprecated  //已废弃的页面
public class PictureBookTempActivity extends AppCompatActivity implements View.OnClickListener{

    private static final int ACTION_WAIT_TIME_ACTIONBAR = 3 * 1000;  //顶部操作栏隐藏事件
    private static final int ACTION_WAIT_TIME_PLAY_AUDIO = 1 * 1000;  //延迟播放音频事件
    /**
     * Timers tick every 1 s but only onFinish acts, so these values are the whole wait: 2000 ms
     * after a page's audio completes, 5000 ms on a page with no audio URL.
     */
    private static final int ACTION_WAIT_TIME_MOVENEXT_NOMOAL = 2 * 1000;  //自动滑到下一页事件
    private static final int ACTION_WAIT_TIME_MOVENEXT_PAGENULL = 5 * 1000;  //无音频自动滑到下一页事件

    /**
     * Message.what for a page switch; arg1 carries the target page index.
     */
    private static final int STATE_OF_MOVE_NEXT_PAGE = 5;  //滑到下一页会用到的handle值

    /**
     * Hidden in onResume for landscape books on a portrait screen, and for portrait books on
     * screens with a ratio below 1.8.
     */
    private View mStatusBar;
    /**
     * Each timer field is null when idle; restart methods cancel and replace it, and stop methods
     * cancel and null it, so at most one timer of each kind runs.
     */
    private CountDownTimer mCountDownTimer_Viewaction;
    private CountDownTimer mCountDownTimer_DelayPlay;
    private CountDownTimer mCountDownTimer_AutoPageDown;
    /**
     * True while the top bar is at its shown position; the show and hide methods check it so a
     * repeated call does not animate a second time.
     */
    private boolean mTopBarIsShowState;
    /**
     * 100 dp converted to pixels in initData; the distance the top bar slides up and the play
     * control slides down when hidden.
     */
    private int LAYOUT_BAR_HIGHT;

    private TextView mPageNum;  //当前页码TextView
    private LinearLayout mTopBarLayout;  //顶部操作栏父布局
    private ImageView mAudioPlayConl;  //音频播放控制图标—暂停播放
    private ImageView mAudioPlayMode;  //播放模式控制图标—手动自动切换
    /**
     * Shown in onResume only for landscape books on screens whose ratio is above 2.
     */
    private View mTopLeftMarginView;
    private View mTopRightMarginView;
    private ViewPager mViewPager;  //ViewPager
    /**
     * Filled once from the network response; refreshUI and the page listener index into it by
     * pager position, so it must stay in step with the adapter's pages.
     */
    private List<PictBookEntity> mPictBookResList;  //绘本资源页容器
    /**
     * When true, restartCountDown_AutoPageDown does nothing, so pages change only by swiping.
     */
    private boolean mCurrentModeIsManualPlay;  //是否是手动播放模式
    /**
     * One player reused for every page; audioStop resets it so audioPlay can give it a new data
     * source.
     */
    private MediaPlayer mMediaPlayer;  //音频播放器
    private PictbookInfoEntity mCurrentPictbook;  //当前绘本数据实体
    /**
     * Element 1 of CommUtil.getWindowPixel divided by element 0, e.g. 2340 / 1080 gives about
     * 2.17, which onResume treats as above 2.
     */
    private float mPhoneHeightWidthRatio;  //设备宽高比

    //通过Handler切换ViewPager的页面
    private Handler mHandler = new Handler() {
        // The page switch runs through the message queue; autoPlay posts it with a 100 ms delay,
        // and onClick and onDestroy remove a pending one.
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case STATE_OF_MOVE_NEXT_PAGE:
                    // Smooth scrolling to the new index fires onPageSelected, which restarts the
                    // audio and timer chain for that page.
                    mViewPager.setCurrentItem(msg.arg1,true);
                    break;
            }
        }
    };

    /**
     * Sets immersive full screen, binds the views, reads the book passed under the "pictbook"
     * extra and the saved play mode, then prepares state and requests the pages.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);  //沉浸式全屏，隐藏导航栏、状态栏
        // Keeps the display on while this activity is in front, including during unattended
        // auto-paging.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_picture_book);

        mStatusBar = findViewById(R.id.pba_v_status_bar);
        CommUtil.setupStatusBar(this,mStatusBar);
        //返回按钮
        findViewById(R.id.pba_iv_close).setOnClickListener(v -> finish());

        mViewPager = (ViewPager) findViewById(R.id.pba_vp_viewpager);
        mTopBarLayout = (LinearLayout) findViewById(R.id.pba_ll_top_layout);
        mPageNum = (TextView) findViewById(R.id.pba_tv_page);
        mAudioPlayConl = (ImageView) findViewById(R.id.pba_iv_voice);
        mAudioPlayMode = (ImageView) findViewById(R.id.pba_iv_mode);
        mTopLeftMarginView = findViewById(R.id.pba_v_topleft_margin);
        mTopRightMarginView = findViewById(R.id.pba_v_topright_margin);

        mAudioPlayConl.setOnClickListener(this);
        mAudioPlayMode.setOnClickListener(this);
        //绘本信息实体类
        mCurrentPictbook = getIntent().getParcelableExtra("pictbook");
        //绘本播放模式(是否手动)
        mCurrentModeIsManualPlay = App.getAppConfigEntity().isPictbookPlayModeManual();
        int[] windowPixel = CommUtil.getWindowPixel(this);
        mPhoneHeightWidthRatio = (float)windowPixel[1] / (float)windowPixel[0];
        // initData creates the list and the player that the response callback and refreshUI use,
        // so it must run before the request.
        initData();

        httpGetPicDetail();  //获取绘本内容List
    }

    /**
     * 根据设备方向与宽高比设置屏幕横屏或者竖屏
     */
    @Override
    public void onResume() {
        super.onResume();
        // Landscape books on a portrait screen request landscape and hide the status bar view; the
        // margin views appear when the ratio exceeds 2, e.g. 2.17. Portrait books hide the status
        // bar view below 1.8, e.g. 1920 / 1080 is about 1.78.
        if (mCurrentPictbook.isIshorscreen()){
            //横屏资源
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                //宽高比大于2倍认定为刘海屏
                if (mPhoneHeightWidthRatio > 2){
                    mTopLeftMarginView.setVisibility(View.VISIBLE);
                    mTopRightMarginView.setVisibility(View.VISIBLE);
                }
                //竖屏转横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mStatusBar.setVisibility(View.GONE);
            }
        }else {
            //竖屏资源
            if (mPhoneHeightWidthRatio < 1.8){  //宽高比在1.8倍以下认定为常规屏
                mStatusBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Cancels everything that could call back into the activity: requests tagged
     * "PictureBookActivity", the three timers and any pending page message, then stops and
     * releases the player.
     */
    @Override
    protected void onDestroy() {
        //取消网络任务
        OkGo.getInstance().cancelTag("PictureBookActivity");
        //取消计时任务与延时消息
        stopCountDown_Viewaction();
        stopCountDown_DelayPlay();
        stopCountDown_AutoPageDown();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    /**
     * Sets the mode icon, starts the 3 s bar-hide timer with the bar counted as shown, then
     * creates the page list and the single MediaPlayer.
     */
    private void initData() {
        //设置播放模式
        if (!mCurrentModeIsManualPlay){
            mAudioPlayMode.setImageResource(R.mipmap.ic_pb_play_mode_shoud);
        }else {
            mAudioPlayMode.setImageResource(R.mipmap.ic_pb_play_mode_aotu);
        }
        //顶部操作栏
        LAYOUT_BAR_HIGHT = (int) CommUtil.dp2Px(this, 100);
        mTopBarIsShowState = true;
        restartCountDown_Viewaction();
        //初始化绘本页容器
        mPictBookResList = new ArrayList<>();
        //初始化播放器
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // This listener drives auto-paging for pages with audio: the player is reset, then a 2 s
        // timer starts, which restartCountDown_AutoPageDown ignores in manual mode.
        mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
            //播放完成后无操作，默认播放完计时更换下一页
            audioStop();
            //自滑下一页计时
            restartCountDown_AutoPageDown(ACTION_WAIT_TIME_MOVENEXT_NOMOAL);
        });
    }

    /**
     * Called only from the response callback after a non-empty list check, so index 0 exists. All
     * ImageViews are built up front in viewList, and the adapter adds and removes these same views
     * instead of creating new ones.
     */
    private void refreshUI() {
        mPageNum.setVisibility(View.VISIBLE);
        // The label is 1-based: with 12 pages it starts as 1/12.
        mPageNum.setText("1/" + mPictBookResList.size());
        //设置播放音频，并且将指针指定到第一页
        audioPlay(mPictBookResList.get(0).getAudiourl());
        //初始化ImageView列表
        List<ImageView> viewList = new ArrayList<>();
        for (int i = 0; i < mPictBookResList.size(); i++) {
            //取对应的PictBookEntity数据
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            //初始化事件
            imageView.setOnClickListener(v -> {
                // A tap toggles the bar: hiding also cancels the hide timer, showing restarts the
                // full 3 s countdown.
                if (mTopBarIsShowState){
                    //显示顶部操作栏状态，隐藏并取消计时事件
                    hideTopBarWithAnim();
                    stopCountDown_Viewaction();
                }else {
                    //隐藏操作栏状态，显示并重新计时
                    showTopBarWithAnim();
                    restartCountDown_Viewaction();
                }
            });
            //加载Imageview
            ImageLoader.load(this, mPictBookResList.get(i).getImageurl(), imageView,false);
            //添加Imageview到List集合
            viewList.add(imageView);
        }
        //给ViewPager设置数据资源
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPictBookResList.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the view only from the container; it stays in viewList and
                // instantiateItem adds it back later.
                container.removeView(viewList.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The view itself serves as the page key, which is why isViewFromObject compares
                // by identity.
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        //设置ViewPager改变监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                //切换的同时改变当前是第几页
                mPageNum.setText((i+1) + "/" + mPictBookResList.size());
                //切换的同时判断当前音频状态，有的话是一直暂停状态
                try {
                    // isPlaying can throw IllegalStateException in some player states, so the
                    // check sits inside the try.
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
                        mMediaPlayer.pause();
                    }
                } catch (Exception e) {
                }
                //新页是否有音频,根据情况设置计时
                if (TextUtils.isEmpty(mPictBookResList.get(i).getAudiourl())){
                    //新页没音频，停止音频延时任务
                    stopCountDown_DelayPlay();
                    //设置页码延时任务
                    restartCountDown_AutoPageDown(ACTION_WAIT_TIME_MOVENEXT_PAGENULL);
                }else {
                    //新页有音频，取消自滑事件计时任务，
                    stopCountDown_AutoPageDown();
                    //设置延时播放任务（暂停模式会覆盖）
                    restartCountDown_DelayPlay(mPictBookResList.get(i).getAudiourl());
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    /**
     * Switching to manual cancels the running advance timer and any queued page message; switching
     * to auto starts nothing, so auto-paging resumes only after the next audio completion or page
     * change. Either way the new mode is passed to App.configPictbookPlayMode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pba_iv_mode:
                //模式切换图标监听
                mCurrentModeIsManualPlay = !mCurrentModeIsManualPlay;
                if (!mCurrentModeIsManualPlay){
                    Toast.makeText(this, "进入自动翻页模式", Toast.LENGTH_SHORT).show();
                    mAudioPlayMode.setImageResource(R.mipmap.ic_pb_play_mode_shoud);
                }else {
                    Toast.makeText(this, "进入手动翻页模式", Toast.LENGTH_SHORT).show();
                    stopCountDown_AutoPageDown();
                    mHandler.removeMessages(STATE_OF_MOVE_NEXT_PAGE);
                    mAudioPlayMode.setImageResource(R.mipmap.ic_pb_play_mode_aotu);
                }
                App.configPictbookPlayMode(mCurrentModeIsManualPlay);
                break;
            case R.id.pba_iv_voice:
                //切换播放音频状态监听
                if (mMediaPlayer.isPlaying()){
                    //正在播放切换成暂停状态
                    audioStop();
                }else {
                    //别的状态切换成播放状态
                    if (mPictBookResList != null && mPictBookResList.size() > 0){
                        // Plays the audio of the page the pager currently shows; a page with an
                        // empty URL returns without change.
                        audioPlay(mPictBookResList.get(mViewPager.getCurrentItem()).getAudiourl());
                    }
                }
                //取消自动播放任务，吧控制权下放到手动
                stopCountDown_AutoPageDown();
                break;
        }
    }

    /**
     * An empty or null URL returns without touching the icon or player. Otherwise the pause icon
     * is shown and the URL loads asynchronously, with playback starting in the prepared listener.
     * setDataSource needs the player idle, which audioStop's reset provides; any exception goes to
     * audioStop, restoring the play icon and resetting the player.
     */
    private void audioPlay(final String playUrl){
        //空值判断
        if (TextUtils.isEmpty(playUrl)){
            return;
        }
        try {
            //播放状态按键图标
            mAudioPlayConl.setImageResource(R.mipmap.ic_pb_book_puase);
            //设置播放地址
            mMediaPlayer.setDataSource(playUrl);
            //装载音频资源
            mMediaPlayer.prepareAsync();
            //装载好了以后播放
            mMediaPlayer.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());
        }catch (Exception e){
            //播放失败时恢复原样
            audioStop();
        }
    }

    /**
     * Stop then reset returns the player to its idle state so a new source can be set. Exceptions
     * from either call are ignored, so callers use this whatever state the player is in.
     */
    private void audioStop(){
        try {
            //更改按键状态
            mAudioPlayConl.setImageResource(R.mipmap.ic_pb_book_play);
            //停止播放
            mMediaPlayer.stop();
            //重置播放器
            mMediaPlayer.reset();
        }catch (Exception e){
        }
    }

    /**
     * 延时播放音频任务
     */
    private void restartCountDown_DelayPlay(final String playUrl) {
        //停止一切播放
        audioStop();
        // Audio is stopped and a pending delayed play cancelled first, so only the most recent
        // page change can start playback; with an empty URL nothing new is scheduled.
        if (mCountDownTimer_DelayPlay != null){
            mCountDownTimer_DelayPlay.cancel();
            mCountDownTimer_DelayPlay = null;
        }
        if (!TextUtils.isEmpty(playUrl)){
            // One 1 s interval with a 1 s tick, so audioPlay runs 1 s after the page was selected.
            mCountDownTimer_DelayPlay = new CountDownTimer(1 * 1000L,1 * 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    //计时结束即开始播放
                    audioPlay(playUrl);
                }
            }.start();
        }
    }

    /**
     * Stops audio as well, so a silent page does not keep the previous page's sound.
     */
    private void stopCountDown_DelayPlay() {
        //停止一切播放
        audioStop();
        if (mCountDownTimer_DelayPlay != null){
            mCountDownTimer_DelayPlay.cancel();
            mCountDownTimer_DelayPlay = null;
        }
    }

    /**
     * 操作栏显示计时事件
     */
    private void restartCountDown_Viewaction() {
        // Cancel-then-create keeps one bar timer, and each call restarts the full 3 s.
        if (mCountDownTimer_Viewaction != null){
            mCountDownTimer_Viewaction.cancel();
            mCountDownTimer_Viewaction = null;
        }
        mCountDownTimer_Viewaction = new CountDownTimer(ACTION_WAIT_TIME_ACTIONBAR,1 * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                //计时结束即隐藏操作栏
                hideTopBarWithAnim();
            }
        }.start();
    }
    /**
     * Used when a tap hides the bar, so no pending timer fires on an already hidden bar.
     */
    private void stopCountDown_Viewaction(){
        if (mCountDownTimer_Viewaction != null){
            mCountDownTimer_Viewaction.cancel();
            mCountDownTimer_Viewaction = null;
        }
    }

    /**
     * 自滑下一页事件
     */
    private void restartCountDown_AutoPageDown(final int time){
        // In manual mode the call is ignored and an existing timer is left running; onClick
        // cancels it when switching to manual. In auto mode, e.g. 5000 ms for a silent page, then
        // autoPlay.
        if (!mCurrentModeIsManualPlay){
            if (mCountDownTimer_AutoPageDown != null){
                mCountDownTimer_AutoPageDown.cancel();
                mCountDownTimer_AutoPageDown = null;
            }
            mCountDownTimer_AutoPageDown = new CountDownTimer(time,1 * 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    //计时结束即滑到下一页
                    autoPlay();
                }
            }.start();
        }
    }
    private void stopCountDown_AutoPageDown(){
        if (mCountDownTimer_AutoPageDown != null){
            mCountDownTimer_AutoPageDown.cancel();
            mCountDownTimer_AutoPageDown = null;
        }
    }

    /**
     * Advances one page unless already on the last: with 10 pages at index 9 nothing is posted, so
     * auto-paging stops there. The move goes through mHandler so a pending one can still be
     * removed.
     */
    private void autoPlay() {
        int currentIndex = mViewPager.getCurrentItem();
        //最后一页不再往后滑
        if (currentIndex < mPictBookResList.size() - 1){
            Message message = new Message();
            message.what = STATE_OF_MOVE_NEXT_PAGE;
            message.arg1 = currentIndex + 1;
            mHandler.sendMessageDelayed(message,100);
        }
    }


    /**
     * 操作栏显示隐藏动画
     */
    private void showTopBarWithAnim() {
        // The bar slides from -LAYOUT_BAR_HIGHT to 0 while the play control slides from
        // +LAYOUT_BAR_HIGHT to 0, both over 400 ms. The flag is set even when no animation ran.
        if (!mTopBarIsShowState){
            ObjectAnimator mAniBar = ObjectAnimator.ofFloat(mTopBarLayout, "translationY", -LAYOUT_BAR_HIGHT, 0);
            mAniBar.setInterpolator(new AccelerateDecelerateInterpolator());
            ObjectAnimator mAniConl = ObjectAnimator.ofFloat(mAudioPlayConl, "translationY", LAYOUT_BAR_HIGHT, 0);
            mAniConl.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimatorSet mAniSetY = new AnimatorSet();
            mAniSetY.playTogether(mAniBar, mAniConl);
            mAniSetY.setDuration(400);
            mAniSetY.start();
        }
        mTopBarIsShowState = true;
    }
    private void hideTopBarWithAnim() {
        //显示状态才隐藏
        if (mTopBarIsShowState){
            // Mirror of the show animation: the bar moves up and the play control moves down by
            // LAYOUT_BAR_HIGHT.
            ObjectAnimator mAniBar = ObjectAnimator.ofFloat(mTopBarLayout, "translationY", 0, -LAYOUT_BAR_HIGHT);
            mAniBar.setInterpolator(new AccelerateDecelerateInterpolator());
            ObjectAnimator mAniConl = ObjectAnimator.ofFloat(mAudioPlayConl, "translationY", 0, LAYOUT_BAR_HIGHT);
            mAniConl.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimatorSet mAniSetY = new AnimatorSet();
            mAniSetY.playTogether(mAniBar, mAniConl);
            mAniSetY.setDuration(400);
            mAniSetY.start();
        }
        mTopBarIsShowState = false;
    }

    /**
     * 请求绘本内容
     */
    private void httpGetPicDetail() {
        // Sends the user token and book id, tagged so onDestroy can cancel it. Only a non-empty
        // "data" list reaches refreshUI; otherwise the pager keeps no adapter and no audio starts.
        OkGo.<String>get("https://api.example/PersonalInfo/GetReadPictureDetail")
                .tag("PictureBookActivity")
                .params("token", App.getCurrentUser().getToken())
                .params("id",mCurrentPictbook.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        ApiResponse apiResponse = new ApiResponse(response.body());
                        List<PictBookEntity> dataTEntityList = apiResponse.getDataTEntityList("data", PictBookEntity.class);
                        if (dataTEntityList != null && dataTEntityList.size() > 0){
                            // Appends into the list created in initData, which refreshUI and the
                            // adapter then read.
                            mPictBookResList.addAll(dataTEntityList);
                            refreshUI();
                        }
                    }
                });
    }
}
