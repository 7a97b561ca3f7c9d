/*
 * Plays back a student's recorded reading of a picture book one page at a time, then ends on a
 * summary page with the book's score, stars, three sub-scores, suggested books and a share action.
 * The ViewModel's record-detail result fills mPictBookResList. refreshUI then builds one ViewPager
 * page per entry plus the summary page, and each page selection runs setupPageData, which starts
 * that page's audio or, for a page without audio, a longer auto-advance countdown. Page audio and
 * the finish sound effect share one MediaPlayer, so stop() resets it before any new source is set.
 * In auto-play mode, audio completion starts a countdown whose end posts a delayed Handler message
 * that turns the page; manual play or stop cancels that chain.
 */
package com.dalmezo.edu.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.ui.BaseLiveData;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.entity.PictbookRecordDetailEntity;
import com.dalmezo.edu.entity.PictbookRecordEntity;
import com.dalmezo.edu.entity.PictbookScoreDataEntity;
import com.dalmezo.edu.opensdk.share.ShareDataEntity;
import com.dalmezo.edu.opensdk.share.UnifyShareInterface;
import com.dalmezo.edu.util.PictbookScoreUtil;
import com.dalmezo.edu.viewmodel.PictbookListenRecordViewModel;
import com.dalmezo.edu.widget.PictbookRecordNoticeView;
import com.dalmezo.edu.widget.PictbookRecordTitleView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绘本回听页面
 */
public class PictbookListenRecordActivity extends BaseActivity implements View.OnClickListener, Observer<BaseLiveData>, PictbookRecordTitleView.OnTitleActionChangeListener {

    /**
     * Used twice per auto advance: as the countdown after a page's audio completes and again as
     * the Handler delay in autoPlay, so a page with audio turns about 4 seconds after playback
     * ends.
     */
    private static final int ACTION_WAIT_TIME_MOVENEXT = 2000;
    private static final int ACTION_WAIT_TIME_PLAY_AUDIO = 1000;
    /**
     * Countdown for a page with no audio; with the 2000 ms Handler delay added, such a page turns
     * about 7 seconds after it is selected.
     */
    private static final int ACTION_WAIT_TIME_MOVENEXT_PAGENULL = 5000;
    /**
     * Message codes handled by mHandler; for the update and move codes, arg1 carries an index (a
     * list entry to play, or the pager position to move to).
     */
    private static final int STATE_OF_UPDATE_VIOCE = 4;
    private static final int STATE_OF_MOVE_NEXT_PAGE = 5;
    private static final int STATE_OF_CANCEL_FINISH_ANIM = 6;
    /**
     * How long the read-finished animation stays up before STATE_OF_CANCEL_FINISH_ANIM hides it.
     */
    private static final int ACTION_WAIT_TIME_STOP_FINISH_ANIM = 3000;
    private PictbookRecordTitleView mPbRecordTitleView;
    private ViewPager mViewPager;
    private FrameLayout mUserRecordLayout;
    private TextView mUserName;
    private ImageView mUserIcon;
    private ImageView mPlayRecordLb;
    private TextView mPlayRecordScore;
    private ImageView mPlayStar1;
    private ImageView mPlayStar2;
    private ImageView mPlayStar3;
    private PictbookRecordNoticeView mPbRecordNoticeView;
    /**
     * Book from the "pictbook" intent extra; supplies the record id, book id, name, cover image
     * and the scores shown on the summary page.
     */
    private PictbookRecordEntity mCurrentPictbook;
    /**
     * Null until the first share-info request succeeds; afterwards go2Share reuses it without
     * another request.
     */
    private ShareDataEntity mShareDataEntity;
    private UnifyShareInterface mUnifyShareInterface;
    private PictbookListenRecordViewModel mViewModel;
    /**
     * Created in refreshUI, and setupPageData depends on it, so no page can be set up before
     * refreshUI has run.
     */
    private PictbookScoreUtil mPictbookScoreUtil;
    private List<RoundedImageView> mSuggestBookImgList;
    /**
     * Entry i belongs to pager position i; position size() is the summary page, which has no
     * entry.
     */
    private List<PictbookRecordDetailEntity> mPictBookResList;
    private LinearLayout mBottomAction;
    /**
     * Pending auto-advance countdown, or null when none is running.
     */
    private CountDownTimer mCountDownTimer_AutoPageDown;
    private CountDownTimer mCountDownTimer_DelayPlay;
    /**
     * Single player shared by recorded audio and the finish sound effect; released and nulled in
     * onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    private ObjectAnimator mPlayingRecordAnim;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            switch (msg.what) {

                case STATE_OF_UPDATE_VIOCE:

                    // arg1 must be a valid index into mPictBookResList.
                    play(mPictBookResList.get(msg.arg1));
                    break;

                case STATE_OF_MOVE_NEXT_PAGE:

                    // Auto mode is checked again at delivery, so switching to manual during the
                    // delay cancels the pending turn.
                    if (mPbRecordTitleView.isAutoPlayMode()) {
                        mViewPager.setCurrentItem(msg.arg1, true);
                    }
                    break;

                case STATE_OF_CANCEL_FINISH_ANIM:

                    mPbRecordNoticeView.hideNotice();
                    break;

            }

            // Returning false lets the base Handler.handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    @Override
    public BaseConfig getActivityBaseConfig() {

        BaseConfig baseConfig = new BaseConfig(R.layout.activity_pictbook_listen_record, BaseConfig.StatusBarTextMode.black);

        return baseConfig;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //keeping screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CommUtil.setupStatusBar(this, findViewById(R.id.pblra_v_statusbar));

        mPbRecordTitleView = (PictbookRecordTitleView) findViewById(R.id.pblra_pbrtv_title);
        mViewPager = (ViewPager) findViewById(R.id.pblra_vp_pictbook);
        mBottomAction = (LinearLayout) findViewById(R.id.pblra_ll_bottom_action);
        mUserIcon = (ImageView) findViewById(R.id.pblra_iv_user_icon);
        mUserName = (TextView) findViewById(R.id.pblra_tv_user_name);

        mPlayRecordLb = (ImageView) findViewById(R.id.pblra_iv_record_play_lb);
        mUserRecordLayout = (FrameLayout) findViewById(R.id.pblra_fr_user_record);
        mPlayRecordScore = (TextView) findViewById(R.id.pblra_tv_record_play_score);
        mPlayStar1 = (ImageView) findViewById(R.id.pblra_iv_record_star1);
        mPlayStar2 = (ImageView) findViewById(R.id.pblra_iv_record_star2);
        mPlayStar3 = (ImageView) findViewById(R.id.pblra_iv_record_star3);
        mPbRecordNoticeView = (PictbookRecordNoticeView) findViewById(R.id.pblra_pbrnv_notice);

        // Fades the listen indicator from transparent to opaque every 500 ms; a repeat count of -1
        // repeats it until stop() cancels it and restores full alpha.
        mPlayingRecordAnim = ObjectAnimator.ofFloat(mPlayRecordLb, "alpha", 0f, 1f);
        mPlayingRecordAnim.setDuration(500);
        mPlayingRecordAnim.setRepeatCount(-1);

        // Stays hidden until setupPageData finds a page that has audio.
        mUserRecordLayout.setVisibility(View.INVISIBLE);

        mUserRecordLayout.setOnClickListener(this);
        mPbRecordTitleView.setOnTitleActionChangeListener(this);

        mViewModel = ViewModelProviders.of(this).get(PictbookListenRecordViewModel.class);
        mViewModel.liveData.observe(this, this);

        // The title tolerates a missing extra, but the requests at the end of onCreate dereference
        // it, so the extra must be present.
        mCurrentPictbook = getIntent().getParcelableExtra("pictbook");

        mUnifyShareInterface = new UnifyShareInterface(this).addAllPlatform()
                .setOnUnifyShareListener(new UnifyShareInterface.OnUnifyShareListener() {

                    @Override
                    public void onLoadBitmap(boolean success) {

                    }

                    @Override
                    public void onError(String msg) {

                        ToastUtil.toast(PictbookListenRecordActivity.this, msg);
                    }

                });

        mPbRecordTitleView.setTitle(mCurrentPictbook != null ? mCurrentPictbook.getName() : "");

        mPictBookResList = new ArrayList<>();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // After any playback ends, the player is reset and, in auto mode, a 2000 ms countdown
        // toward the next page starts. This also fires after the finish sound effect, where
        // autoPlay sees the summary page and does nothing.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                stop();

                restartCountDown_AutoPageDown(ACTION_WAIT_TIME_MOVENEXT);
            }
        });

        // The record pages arrive later in onChanged with buz 0; nothing is shown until then.
        mViewModel.getPbRecordInfo(App.getCurrentUser().getToken(), mCurrentPictbook.getSoundRecordId());
        //更新观看人次
        mViewModel.updateViewCount(App.getCurrentUser().getToken(), mCurrentPictbook.getSoundRecordId());
    }

    @Override
    protected void onDestroy() {

        // Requests, timers and queued messages are cleared before the player is released, because
        // their callbacks call stop() or play() on mMediaPlayer.
        mViewModel.onCancel();

        stopCountDown_AutoPageDown();
        mHandler.removeCallbacksAndMessages(null);
        mPlayingRecordAnim.cancel();

        super.onDestroy();

        mMediaPlayer.stop();
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    @Override
    public void onChanged(@Nullable BaseLiveData liveData) {

        // The payload is cast before the code is checked, so every result posted to liveData must
        // carry an ApiResponse.
        ApiResponse apiResponse = (ApiResponse) liveData.getData();

        switch (liveData.getCode()) {

            // Both error codes are handled alike. Only a buz 1 failure closes the dialog and shows
            // a message; a failed buz 0 load leaves the screen without pages and without feedback.
            case -2:
            case -1:

                if (liveData.getBuz() == 1) {
                    hideProgressDialog();
                    ToastUtil.toast(this, liveData.getMsg());

                }

                break;

            case 1:

                // buz 0 results are parsed as record pages; buz 1 results as share data, closing
                // the progress dialog that go2Share opened.
                if (liveData.getBuz() == 0) {

                    List<PictbookRecordDetailEntity> list = apiResponse.getDataTEntityList("data", PictbookRecordDetailEntity.class);
                    // refreshUI reads index 0, so it only runs with at least one entry; an empty
                    // result leaves the pager without an adapter.
                    if (list != null && list.size() > 0) {

                        mPictBookResList.addAll(list);

                        refreshUI();

                    }

                } else if (liveData.getBuz() == 1) {

                    hideProgressDialog();

                    // Cached so later share taps open the panel directly.
                    mShareDataEntity = apiResponse.getDataTEntity("data", ShareDataEntity.class);
                    if (mShareDataEntity != null) {

                        mUnifyShareInterface.setShareDataEntity(mShareDataEntity).show();

                    } else {
                        ToastUtil.toast(this, "获取分享信息失败");
                    }

                }

                break;

        }
    }

    /**
     * Builds the whole pager once. Top-bar user info comes from entry 0, page 0 is set up, one
     * sentence page is inflated per entry and the summary page is appended at index size(). The
     * adapter and the page listener are installed last.
     */
    private void refreshUI() {

        mPbRecordTitleView.setAllPage(mPictBookResList.size());
        mPbRecordTitleView.setPage(1);

        if (!TextUtils.isEmpty(mPictBookResList.get(0).getStudentimgurl())) {
            ImageLoader.loadRoundIcon(this, mPictBookResList.get(0).getStudentimgurl(), mUserIcon, R.mipmap.ic_clong_stu_def);
        } else {
            mUserIcon.setImageResource(R.mipmap.ic_clong_stu_def);
        }

        mUserName.setText(mPictBookResList.get(0).getStudentname());

        mPictbookScoreUtil = new PictbookScoreUtil();

        // The page listener is only added further down, so page 0 never gets an onPageSelected
        // call and is configured here directly.
        setupPageData(0);

        List<View> list = new ArrayList<>();
        for (int i = 0; i < mPictBookResList.size(); i++) {

            // Inflated without a parent; the adapter later adds and removes this same view object
            // as the page scrolls in and out.
            View view = LayoutInflater.from(this).inflate(R.layout.item_pictbook_record, null);

            ImageView mPictImg = (ImageView) view.findViewById(R.id.pbri_iv_pict);
            TextView mBookText = (TextView) view.findViewById(R.id.pbri_tv_book);

            ImageLoader.load(this, mPictBookResList.get(i).getInnerpictureurl(), mPictImg, false);
            mBookText.setText(mPictBookResList.get(i).getCentence());

            list.add(view);
        }

        // The summary page goes last, at pager index mPictBookResList.size(); with 5 entries it
        // sits at index 5.
        View viewFinish = LayoutInflater.from(this).inflate(R.layout.layout_pb_record_finish_vertical, null);

        // These locals shadow the mUserIcon and mUserName fields; below they refer to the summary
        // page's views, not the top bar.
        ImageView mUserIcon = (ImageView) viewFinish.findViewById(R.id.pbrfl_iv_user_icon);
        TextView mUserName = (TextView) viewFinish.findViewById(R.id.pbrfl_iv_user_name);
        RoundedImageView mPbImg = (RoundedImageView) viewFinish.findViewById(R.id.pbrfl_iv_pb_img);
        TextView mBookName = (TextView) viewFinish.findViewById(R.id.pbrfl_tv_book_name);
        TextView mBookScore = (TextView) viewFinish.findViewById(R.id.pbrfl_tv_book_score);
        ImageView mBookStar1 = (ImageView) viewFinish.findViewById(R.id.pbrfl_iv_book_star1);
        ImageView mBookStar2 = (ImageView) viewFinish.findViewById(R.id.pbrfl_iv_book_star2);
        ImageView mBookStar3 = (ImageView) viewFinish.findViewById(R.id.pbrfl_iv_book_star3);
        TextView mBookLld = (TextView) viewFinish.findViewById(R.id.pbrfl_tv_book_lld);
        TextView mBookZqd = (TextView) viewFinish.findViewById(R.id.pbrfl_tv_book_zqd);
        TextView mBookWzd = (TextView) viewFinish.findViewById(R.id.pbrfl_tv_book_wzd);
        ImageView mUserAction = (ImageView) viewFinish.findViewById(R.id.pbrfl_iv_user_action);

        // Tapping the book cover jumps back to the first sentence page.
        mPbImg.setOnClickListener(v -> mViewPager.setCurrentItem(0));

        if (!TextUtils.isEmpty(mPictBookResList.get(0).getStudentimgurl())) {
            ImageLoader.loadRoundIcon(this, mPictBookResList.get(0).getStudentimgurl(), mUserIcon, R.mipmap.ic_clong_stu_def);
        } else {
            mUserIcon.setImageResource(R.mipmap.ic_clong_stu_def);
        }

        mUserName.setText(mPictBookResList.get(0).getStudentname());

        ImageLoader.load(this, mCurrentPictbook.getImageurl(), mPbImg);
        mBookName.setText(mCurrentPictbook.getName());
        mBookScore.setText(!TextUtils.isEmpty(mCurrentPictbook.getScore()) ? mCurrentPictbook.getScore() + "分" : "");
        // The number of star2 images equals havestart for 0, 1 and 2; any other value, including 3
        // or a negative one, shows three star2 images.
        if (mCurrentPictbook.getHavestart() == 0) {
            mBookStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
            mBookStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
            mBookStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
        } else if (mCurrentPictbook.getHavestart() == 1) {
            mBookStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            mBookStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
            mBookStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
        } else if (mCurrentPictbook.getHavestart() == 2) {
            mBookStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            mBookStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            mBookStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
        } else {
            mBookStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            mBookStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            mBookStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
        }
        mBookLld.setText("流利度" + mCurrentPictbook.getFluency());
        mBookZqd.setText("准确度" + mCurrentPictbook.getAccuracy());
        mBookWzd.setText("完整度" + mCurrentPictbook.getIntegrity());

        // The "share" extra defaults to true. When false, the summary's action button is removed
        // and false is passed on to the title view for the last page.
        if (getIntent().getBooleanExtra("share", true)) {
            mUserAction.setImageResource(R.mipmap.ic_pb_record_finish_go2share);
            mUserAction.setOnClickListener(view -> go2Share());
        } else {
            mUserAction.setVisibility(View.GONE);
        }

        // resetSuggestBook loops over this list, so its three entries fix how many suggestions can
        // appear.
        mSuggestBookImgList = new ArrayList<>();
        mSuggestBookImgList.add((RoundedImageView) viewFinish.findViewById(R.id.pbrfl_iv_pb_suggest_1));
        mSuggestBookImgList.add((RoundedImageView) viewFinish.findViewById(R.id.pbrfl_iv_pb_suggest_2));
        mSuggestBookImgList.add((RoundedImageView) viewFinish.findViewById(R.id.pbrfl_iv_pb_suggest_3));

        list.add(viewFinish);
        // Every page view is built up front. instantiateItem returns the view itself, which is why
        // isViewFromObject can compare by identity.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(list.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(list.get(position));
                return list.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Stops the previous page's audio first; the reset also returns the player to the
                // idle state that playAnimVoice and play need before setDataSource.
                stop();

                // Any position other than size() is a sentence page; size() is the summary page.
                if (position != mPictBookResList.size()) {
                    mPbRecordTitleView.moveLastPageAndShowShare(false);

                    mBottomAction.setVisibility(View.VISIBLE);

                    setupPageData(position);

                } else {

                    // The flag limits the sound effect, the suggestion request and the result
                    // animation to the first arrival on the summary page.
                    if (!_has_show_read_finish_anim) {

                        playAnimVoice("blingbling.mp3");//动画音效

                        httpGetInterestingBook();

                        _has_show_read_finish_anim = true;

                        mPbRecordNoticeView.showResultAnim(R.mipmap.ic_pb_anim_front_read_ok);

                        //动画音效播放3秒后同步清除动画
                        mHandler.sendEmptyMessageDelayed(STATE_OF_CANCEL_FINISH_ANIM, ACTION_WAIT_TIME_STOP_FINISH_ANIM);
                    }

                    // Runs on every arrival at the summary, unlike the guarded block above.
                    mPbRecordTitleView.moveLastPageAndShowShare(true, getIntent().getBooleanExtra("share", true));

                    mBottomAction.setVisibility(View.GONE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.pblra_fr_user_record:

                // Toggles playback: a tap while playing stops it, otherwise the current page
                // replays from the start. Auto-advance is cancelled either way, and only a
                // completed manual play restarts it through the completion listener.
                if (mMediaPlayer.isPlaying()) {
                    stop();
                } else {
                    play(mPictBookResList.get(mViewPager.getCurrentItem()));
                }

                stopCountDown_AutoPageDown();
                break;

        }

    }

    /**
     * Set on the first arrival at the summary page and never reset during this activity's life.
     */
    boolean _has_show_read_finish_anim = false;

    @Override
    public void onChangePlayMode(boolean isAutoPlayMode) {

        Toast.makeText(this, isAutoPlayMode ? "进入自动播放模式" : "进入手动播放模式", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClickFinish() {

        finish();
    }

    @Override
    public void onClickTopRAction() {

        go2Share();
    }

    /**
     * Updates the page counter (1-based) and the score row for the entry, then chooses between
     * playing the page's audio and waiting to auto-advance past a silent page.
     */
    private void setupPageData(int position) {

        mPbRecordTitleView.setPage(position + 1);

        PictbookRecordDetailEntity entity = mPictBookResList.get(position);

        // PictbookScoreUtil turns the entry's raw score into the displayed score and star count.
        PictbookScoreDataEntity recordScoreDataEntity = mPictbookScoreUtil.gePbScoreData(entity.getScore());
        resetAiTestStarAndScore(recordScoreDataEntity.getScore(), recordScoreDataEntity.getStar());

        // A page counts as silent only when both audio URLs are empty.
        if (TextUtils.isEmpty(entity.getMysoundurl())
                && TextUtils.isEmpty(entity.getTencentsoundurl())) {

            mUserRecordLayout.setVisibility(View.INVISIBLE);

            stopCountDown_DelayPlay();

            restartCountDown_AutoPageDown(ACTION_WAIT_TIME_MOVENEXT_PAGENULL);

        } else {

            mUserRecordLayout.setVisibility(View.VISIBLE);

            // Cancels a countdown left from the previous page so it cannot turn this page while
            // its audio plays.
            stopCountDown_AutoPageDown();

            restartCountDown_DelayPlay(entity);
        }
    }

    /**
     * Stars 1, 2 and 3 show that many leading star2 images; any other value, including 0, shows
     * none. The summary page instead treats out-of-range values as three.
     */
    private void resetAiTestStarAndScore(int score, int star) {

        mPlayRecordScore.setText(score + "分");
        if (star == 1) {
            mPlayStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            mPlayStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
            mPlayStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
        } else if (star == 2) {
            mPlayStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            mPlayStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            mPlayStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
        } else if (star == 3) {
            mPlayStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            mPlayStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            mPlayStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
        } else {
            mPlayStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
            mPlayStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
            mPlayStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
        }
    }

    /**
     * Does nothing in manual mode. Any running countdown is replaced, so at most one is pending;
     * the 1000 ms tick has no effect because onTick is empty.
     */
    private void restartCountDown_AutoPageDown(int millis) {

        if (mPbRecordTitleView.isAutoPlayMode()) {
            if (mCountDownTimer_AutoPageDown != null) {
                mCountDownTimer_AutoPageDown.cancel();
                mCountDownTimer_AutoPageDown = null;
            }
            mCountDownTimer_AutoPageDown = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {

                    autoPlay();
                }
            }.start();
        }
    }

    /**
     * Clears both stages of an auto advance: the running countdown and a page-turn message already
     * posted by autoPlay.
     */
    private void stopCountDown_AutoPageDown() {

        mHandler.removeMessages(STATE_OF_MOVE_NEXT_PAGE);
        if (mCountDownTimer_AutoPageDown != null) {
            mCountDownTimer_AutoPageDown.cancel();
            mCountDownTimer_AutoPageDown = null;
        }
    }

    /**
     * Despite the name there is no delay. stop() resets the player first because
     * MediaPlayer.setDataSource needs the Idle state.
     */
    private void restartCountDown_DelayPlay(PictbookRecordDetailEntity entity) {

        stop();

        play(entity);
    }

    private void stopCountDown_DelayPlay() {

        stop();
    }

    /**
     * Schedules the turn to position current + 1 after 2000 ms. The index check skips the summary
     * page: with 5 entries, index 4 schedules a move to the summary at 5, while index 5 schedules
     * nothing.
     */
    private void autoPlay() {

        if (mPbRecordTitleView.isAutoPlayMode()) {
            int currentIndex = mViewPager.getCurrentItem();
            if (currentIndex < mPictBookResList.size()) {
                Message message = new Message();
                message.what = STATE_OF_MOVE_NEXT_PAGE;
                message.arg1 = currentIndex + 1;
                mHandler.sendMessageDelayed(message, ACTION_WAIT_TIME_MOVENEXT);
            }
        }
    }

    /**
     * Plays an asset file through the shared player at 30% volume; callers must leave the player
     * reset. Errors are swallowed, so a missing asset just plays nothing. The descriptor is closed
     * in finally on both paths.
     */
    private void playAnimVoice(String fileName) {

        AssetFileDescriptor fd = null;
        try {

            fd = getAssets().openFd(fileName);

            mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setVolume(0.3f, 0.3f);
            mMediaPlayer.setOnPreparedListener(mp -> mp.start());
        } catch (Exception e) {
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Starts the blinking indicator and asynchronously prepares and starts the entry's audio at
     * full volume; the player must be idle beforehand, as after stop().
     */
    private void play(PictbookRecordDetailEntity entity) {

        if (entity == null) return;

        try {

            mPlayingRecordAnim.start();

            // The entry's own recording URL wins; the other URL is used only when it is empty.
            if (!TextUtils.isEmpty(entity.getMysoundurl()))
                mMediaPlayer.setDataSource(entity.getMysoundurl());
            else
                mMediaPlayer.setDataSource(entity.getTencentsoundurl());
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setVolume(1f, 1f);
            mMediaPlayer.setOnPreparedListener(mp -> mp.start());

        } catch (Exception e) {

            // On failure, stop() cancels the indicator animation and resets the player so the next
            // play can set a source.
            stop();
        }
    }

    /**
     * Cancels a queued page turn and the indicator animation, shows the indicator fully opaque,
     * and stops and resets the player. Exceptions are caught and ignored, so a call in an
     * unexpected player state does not reach callers.
     */
    private void stop() {

        try {
            mHandler.removeMessages(STATE_OF_MOVE_NEXT_PAGE);
            mPlayingRecordAnim.cancel();
            mPlayRecordLb.setAlpha(1f);
            mPlayRecordLb.setVisibility(View.VISIBLE);

            mMediaPlayer.stop();
            mMediaPlayer.reset();
        } catch (Exception e) {

        }
    }

    /**
     * With cached share data the panel opens at once; otherwise a progress dialog is shown and
     * onChanged (buz 1) opens the panel when the data arrives.
     */
    private void go2Share() {

        if (mShareDataEntity != null) {

            mUnifyShareInterface.setShareDataEntity(mShareDataEntity).show();

        } else {

            showProgressDialog();
            mViewModel.getShareInfo(App.getCurrentUser().getToken(), 2, mCurrentPictbook.getSoundRecordId());
        }
    }

    /**
     * Fills up to three slots in order. If the list has fewer books than slots, the remaining
     * slots are left unchanged; a null or empty list puts the placeholder in every slot.
     */
    private void resetSuggestBook(List<PictbookInfoEntity> list) {

        if (list != null && list.size() > 0) {
            for (int i = 0; i < mSuggestBookImgList.size(); i++) {
                if (i < list.size()) {
                    PictbookInfoEntity entity = list.get(i);
                    ImageLoader.load(this, entity.getImageurl(), mSuggestBookImgList.get(i));
                    // Opens the chosen book's detail screen and finishes this one.
                    mSuggestBookImgList.get(i).setOnClickListener(v -> {
                        Intent intent = new Intent(PictbookListenRecordActivity.this, PictbookInfoActivity.class);
                        intent.putExtra("pictbook", entity);
                        startActivity(intent);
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
     * Requests suggested books for the current book with the user's token and fills the summary
     * slots. If the response is not OK or the data array is empty, resetSuggestBook is not called
     * and the slots stay as they are.
     */
    private void httpGetInterestingBook() {

        GetRequest request = (GetRequest) OkGo.get("https://api.example/PersonalInfo/GetInterestingBook")
                .tag(PictbookListenRecordViewModel.class.getSimpleName())
                .params("token", App.getCurrentUser().getToken())
                .params("readpicturebookid", mCurrentPictbook.getPictureBookId());

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                ApiResponse apiResponse = new ApiResponse(response.body());
                if (apiResponse.isResponseOK()) {

                    JSONArray jsonArray = apiResponse.getDataArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<PictbookInfoEntity> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            PictbookInfoEntity entity = new PictbookInfoEntity();
                            entity.setId(jsonObject.optInt("id"));
                            entity.setImageurl(jsonObject.optString("imgurl"));
                            entity.setName(jsonObject.optString("name"));
                            entity.setIshorscreen(jsonObject.optBoolean("ishorscreen"));

                            // Only books with isreadbook 0 are kept; if all are filtered out,
                            // resetSuggestBook receives an empty list and shows placeholders.
                            if (jsonObject.optInt("isreadbook") == 0) {
                                list.add(entity);
                            }
                        }
                        resetSuggestBook(list);
                    }
                }
            }
        });
    }
}
