/*
 * Shows a picture book page by page for read-aloud recording: each page's picture and sentence sit
 * in a ViewPager followed by one extra report page, and a bottom action bar plays the original
 * audio, records the child for oral evaluation and replays the child's recording. On create it
 * asks the view model for the page records, and results and errors come back through onChanged,
 * told apart by getBuz(). A finished evaluation is scored, posted through the view model and shown
 * on the page where it was recorded. One MediaPlayer serves all playback and is reset after each
 * clip. The report can be requested only once a positive sound-recording id is known.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dalmezo.commlib.widget.NoScrollViewPager;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.entity.PictbookRecordDetailEntity;
import com.dalmezo.edu.entity.PictbookRecordEntity;
import com.dalmezo.edu.entity.PictbookScoreDataEntity;
import com.dalmezo.edu.opensdk.TencentSOEOpenAPI;
import com.dalmezo.edu.util.PictbookScoreUtil;
import com.dalmezo.edu.viewmodel.PictbookRecordViewModel;
import com.dalmezo.edu.widget.PictbookRecordActionView;
import com.dalmezo.edu.widget.PictbookRecordNoticeView;
import com.dalmezo.edu.widget.PictbookRecordTitleView;
import com.tencent.taisdk.TAIError;
import com.tencent.taisdk.TAIOralEvaluationData;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONObject;

/**
 * Acts as the listener for its own live data, the title bar, the action bar and the evaluation
 * SDK, so every user action and async result ends up in a method of this class.
 */
public class PictbookRecordActivity extends BaseActivity implements Observer<BaseLiveData>,
        PictbookRecordTitleView.OnTitleActionChangeListener,
        PictbookRecordActionView.OnPictbookActionChangeListener,
        TencentSOEOpenAPI.TencentOralEvaluationListener {
    private NoScrollViewPager mViewPager;
    private PictbookRecordTitleView mPbRecordTitleView;
    private PictbookRecordActionView mPbRecordActionView;
    private PictbookRecordNoticeView mPbRecordNoticeView;
    private TencentSOEOpenAPI mTencentSOEOpenAPI;
    /**
     * Page records in pager order: pager position i shows entry i, and position size() is the
     * report page.
     */
    private List<PictbookRecordDetailEntity> mPictBookResList;
    private PictbookRecordViewModel mViewModel;
    private PictbookInfoEntity mCurrentPictbook;
    private MediaPlayer mMediaPlayer;
    /**
     * Recording id used for the report, where 0 means none is known yet. It is set from the first
     * loaded page with a positive id or from each buz 1 response, and generateReport refuses to
     * run while it is not positive.
     */
    private int mSoundRecordingId = 0;
    /**
     * Pager position captured when recording starts, so the result is applied to that page even if
     * the current item changes before the callback arrives.
     */
    private int mRecordingIndex = 0;
    /**
     * Page whose evaluation was last posted; the next response with buz 1 writes the returned
     * report id onto it.
     */
    private PictbookRecordDetailEntity mPostedEntity;
    /**
     * Carries the delayed auto-play; onPageSelected clears it, so leaving a page within 500 ms
     * stops it from playing.
     */
    private final Handler mAutoPlayHandler = new Handler();

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_pictbook_record, BaseConfig.StatusBarTextMode.black);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommUtil.setupStatusBar(this, findViewById(R.id.pbra_v_statusbar));
        mViewPager = findViewById(R.id.pbra_vp_pictbook);
        // Swiping starts enabled and is locked only while recording.
        mViewPager.setNoScroll(false);
        mPbRecordTitleView = findViewById(R.id.pbra_prtv_title);
        mPbRecordActionView = findViewById(R.id.pbra_prtv_action);
        mPbRecordNoticeView = findViewById(R.id.pbra_prtv_notice);

        // Stays hidden until setupPageData shows it for the first page, so no action can be used
        // before records are loaded.
        mPbRecordActionView.setVisibility(View.INVISIBLE);

        mPbRecordTitleView.setOnTitleActionChangeListener(this);
        mPbRecordActionView.setOnPictbookActionChangeListener(this);

        //初始化AI评测SDK
        mTencentSOEOpenAPI = new TencentSOEOpenAPI();
        mTencentSOEOpenAPI.setTencentOralEvaluationListener(this);

        //获取视图模型
        mViewModel = ViewModelProviders.of(this).get(PictbookRecordViewModel.class);
        //监听实时数据
        mViewModel.liveData.observe(this, this);

        // The book comes from the launching intent under the key "pictbook"; its id drives both
        // the load request and each posted evaluation.
        mCurrentPictbook = (PictbookInfoEntity) getIntent().getParcelableExtra("pictbook");
        mPbRecordTitleView.setTitle(mCurrentPictbook != null ? mCurrentPictbook.getName() : "");
        mPictBookResList = new ArrayList<>();

        //初始化播放器
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // When a clip ends, stopPlay resets the player to idle and the action bar to state 0,
        // ready for the next setDataSource.
        mMediaPlayer.setOnCompletionListener(mediaPlayer -> stopPlay());

        //获取录音数据
        mViewModel.getPictbookRecord(App.getCurrentUser().getToken(), mCurrentPictbook.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewModel.onCancel();
        //释放播放资源
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    @Override
    public void onChanged(@Nullable BaseLiveData baseLiveData) {
        // Code -1 or -2 is an error and 1 a success, and getBuz() tells which request answered.
        // Errors are shown only for buz 2, which also closes the progress dialog opened by
        // generateReport; errors for other buz values are dropped.
        switch (baseLiveData.getCode()) {
            case -2:
            case -1:
                if (baseLiveData.getBuz() == 2) {
                    hideProgressDialog();
                    //通用异常处理
                    ToastUtil.toast(this, baseLiveData.getMsg());
                }
                break;
            case 1:
                ApiResponse apiResponse = (ApiResponse) baseLiveData.getData();
                if (baseLiveData.getBuz() == 0) {
                    List<PictbookRecordDetailEntity> entityList = apiResponse.getDataTEntityList("data", PictbookRecordDetailEntity.class);
                    // An empty or missing list leaves the pager without an adapter and the action
                    // bar hidden.
                    if (entityList != null && entityList.size() > 0) {
                        for (PictbookRecordDetailEntity entity : entityList) {
                            // Only the first positive id is kept; for example, ids 0, 12, 15 give
                            // 12.
                            if (entity.getSoundrecordingid() > 0) {
                                //只要有录音id则可以退出生成报告
                                mSoundRecordingId = entity.getSoundrecordingid();
                                break;
                            }
                        }
                        //刷新界面数据
                        mPictBookResList.addAll(entityList);
                        // refreshUI opens page 0, so it is only called once at least one record
                        // exists.
                        refreshUI();
                    }
                } else if (baseLiveData.getBuz() == 1) {
                    final JSONObject jsonObject = apiResponse.getJSONData();
                    // optInt gives 0 when a key is absent, and the stored recording id is
                    // overwritten either way.
                    int soundrecordingid = jsonObject.optInt("soundrecordingid");
                    int evaluationreport = jsonObject.optInt("evaluationreport");
                    mSoundRecordingId = soundrecordingid;
                    if (mPostedEntity != null) {
                        // The returned report id is stored on the page whose evaluation was posted.
                        mPostedEntity.setEvaluationreport(evaluationreport);
                    }
                } else if (baseLiveData.getBuz() == 2) {
                    hideProgressDialog();
                    // The report screen receives the returned record with the current recording id
                    // attached; this activity then finishes, so back does not return to the
                    // recorder.
                    Intent pictbookReportIntent = new Intent(this, PictbookReportActivity.class);
                    PictbookRecordEntity pbrEntity = apiResponse.getDataTEntity("data", PictbookRecordEntity.class);
                    pbrEntity.setSoundRecordId(mSoundRecordingId);
                    pictbookReportIntent.putExtra("pictbook", pbrEntity);
                    pictbookReportIntent.putExtra("showAnim", true);
                    startActivity(pictbookReportIntent);
                    finish();
                }
                break;
        }
    }

    private void refreshUI() {
        // The page total counts only the sentence pages, not the trailing report page.
        mPbRecordTitleView.setAllPage(mPictBookResList.size());
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < mPictBookResList.size(); i++) {
            // One view per record is inflated up front; the adapter only adds and removes these
            // same views.
            View pbResView = LayoutInflater.from(this).inflate(R.layout.item_pictbook_record, null);
            ImageView mPbItemRiv = pbResView.findViewById(R.id.pbri_iv_pict);
            TextView mPbItemTitleTv = pbResView.findViewById(R.id.pbri_tv_book);

            ImageLoader.load(this, mPictBookResList.get(i).getInnerpictureurl(),
                    mPbItemRiv, false);
            //设置页面句子
            mPbItemTitleTv.setText(mPictBookResList.get(i).getCentence());

            viewList.add(pbResView);
        }

        //添加最后占位页面，生成报告点击事件单击事件处理
        View pbReportView = LayoutInflater.from(this).inflate(R.layout.layout_pb_generate_report, null);
        ImageView mGeneratePbReportIv = pbReportView.findViewById(R.id.pbgrl_iv_generate_report);

        mGeneratePbReportIv.setOnClickListener(v -> generateReport());
        viewList.add(pbReportView);

        // Adapter and listener are installed here, so page changes are only handled once records
        // exist.
        mViewPager.setAdapter(new MyPagerAdapter(viewList));
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        // ViewPager does not fire onPageSelected for the initial item, so page 0 is set up
        // directly.
        setupPageData(0, true);
    }

    /**
     * 设置页面数据
     */
    private void setupPageData(int index, boolean needAutoPlay) {
        // index must be a record position, never the report page; both callers keep it below
        // mPictBookResList.size().
        PictbookRecordDetailEntity entity = mPictBookResList.get(index);

        mPbRecordTitleView.setPage(index + 1);
        mPbRecordActionView.setVisibility(View.VISIBLE);
        // Each button is enabled per page: recording by the record's flag, and original playback
        // when the record has an original sound URL.
        mPbRecordActionView.setRecordingEnable(entity.isCansoundrecord());
        mPbRecordActionView.setPlayOrignalEnable(!TextUtils.isEmpty(entity.getOriginalsound()));

        // A page counts as recorded if either sound URL is set, and only then are its stars and
        // score shown; otherwise the score area is put in its not-done state.
        if (TextUtils.isEmpty(entity.getMysoundurl()) && TextUtils.isEmpty(entity.getTencentsoundurl())) {
            //不能回放自己的录音
            mPbRecordActionView.setPlayUserRecordEnable(false);
            mPbRecordActionView.setAiTestScoreUnDo();
        } else {
            //可以回放自己的录音
            mPbRecordActionView.setPlayUserRecordEnable(true);
            mPbRecordActionView.setAiTestScore(entity.getHavestart(), entity.getScore());
        }

        //判断是否需要自动播放
        if (needAutoPlay && mPbRecordTitleView.isAutoPlayMode()) {
            mAutoPlayHandler.postDelayed(() ->
                    startPlay(entity.getOriginalsound(), 0), 500);
        }
    }

    /**
     * Serves the pre-built views by position; the count is one more than the number of records,
     * for the report page.
     */
    class MyPagerAdapter extends PagerAdapter {
        List<View> viewList;

        public MyPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return mPictBookResList.size() + 1;
        }

        @Override
        public void destroyItem(@Nonnull ViewGroup container, int position, @Nonnull Object object) {
            // Removes the same view that instantiateItem added, so the pager can re-add it later
            // without inflating it again.
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(@Nonnull ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(@Nonnull View view, @Nonnull Object object) {
            // instantiateItem returns the view itself as the key, so comparing identity is enough.
            return view == object;
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            //切页时，先停止播放
            mAutoPlayHandler.removeCallbacksAndMessages(null);
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                stopPlay();
            }
            //判断是否进入最后的占位页面
            if (i == mPictBookResList.size()) {
                mPbRecordTitleView.moveLastPage(true);
                mPbRecordActionView.setVisibility(View.GONE);
            } else {
                mPbRecordTitleView.moveLastPage(false);
                mPbRecordActionView.setVisibility(View.VISIBLE);
                setupPageData(i, true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    @Override
    public void onClickTopRAction() {
    }

    @Override
    public void onChangePlayMode(boolean autoPlay) {
        // Only shows a toast; setupPageData reads the mode from the title view itself.
        String msg = autoPlay ? "进入自动播放模式" : "进入手动播放模式";
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClickFinish() {
        finish();
    }

    @Override
    public void startPlayOriginalAction() {
        // The guard keeps get() from running before records load; the action bar is hidden on the
        // report page, so the current item here is a record position.
        if (mPictBookResList != null && mPictBookResList.size() > 0) {
            startPlay(mPictBookResList.get(mViewPager.getCurrentItem()).getOriginalsound(), 0);
        }
    }

    @Override
    public void stopPlayOriginalAction() {
        stopPlay();
    }

    @Override
    public void startRecordingAction() {
        // Swiping is locked while recording so the current item stays on the sentence being
        // evaluated. onEvaluationData reads the recorded index to pick the page to update.
        mViewPager.setNoScroll(true);
        mRecordingIndex = mViewPager.getCurrentItem();
        // The page's sentence is passed as the reference text to evaluate against.
        mTencentSOEOpenAPI.startRecordAndEvaluation(this,
                mPictBookResList.get(mViewPager.getCurrentItem()).getCentence());
    }

    @Override
    public void stopRecordingAction() {
        // Unlocks swiping at once; the result may arrive after the user has moved on, which is why
        // mRecordingIndex is used.
        mViewPager.setNoScroll(false);
        //停止录音, 结果将在 onEvaluationData 返回
        mTencentSOEOpenAPI.stopRecordAndEvaluation();
    }

    @Override
    public void startPlayUserRecordAction() {
        if (mPictBookResList != null && mPictBookResList.size() > 0) {
            // The page's own recording URL wins, with the SDK audio URL as the fallback, matching
            // the enable check in setupPageData.
            String myUrl = mPictBookResList.get(mViewPager.getCurrentItem()).getMysoundurl();
            if (!TextUtils.isEmpty(myUrl)) {
                startPlay(myUrl, 1);
            } else {
                startPlay(mPictBookResList.get(mViewPager.getCurrentItem()).getTencentsoundurl(), 1);
            }
        }
    }

    @Override
    public void stopPlayUserRecordAction() {
        stopPlay();
    }

    /**
     * Plays a bundled asset clip at 70% volume; on failure stopPlay resets the player.
     */
    private void playAnimVioce(String path) {
        try {
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(path);
            mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();

            // Starting is left to the prepared callback because prepareAsync returns before the
            // player is ready.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setVolume(0.7f, 0.7f);
            mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
        } catch (Exception e) {
            stopPlay();
        }
    }

    /**
     * playType 0 is the original sound and maps to action state 1; playType 1 is the user's
     * recording and maps to state 2. An empty URL does nothing and leaves the state unchanged.
     */
    private void startPlay(String url, int playType) {
        if (!TextUtils.isEmpty(url)) {
            try {
                //设置播放数据源
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setVolume(1, 1);
                mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
                //操作，转换状态
                if (playType == 0) {
                    mPbRecordActionView.setActionState(1);
                } else if (playType == 1) {
                    mPbRecordActionView.setActionState(2);
                }
            } catch (Exception e) {
                // Any failure, such as a bad URL or a player that is not idle, resets the player
                // and returns the action bar to state 0.
                stopPlay();
            }
        }
    }

    private void stopPlay() {
        try {
            mMediaPlayer.stop();
            // reset returns the player to idle so the next setDataSource is accepted; if anything
            // here throws, the exception is ignored and the action state is left unchanged.
            mMediaPlayer.reset();
            //操作，转换状态
            mPbRecordActionView.setActionState(0);
        } catch (Exception e) {
        }
    }

    @Override
    public void actionCannotDone(String hint) {
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret, TAIError error) {
        // Only the final callback is handled and earlier data is ignored; a null ret at the end
        // means there is no result, and the fallback notice is shown instead.
        if (data.bEnd) {
            if (ret != null) {
                //合成数据报告、计算得分
                int pictbookId = mCurrentPictbook.getId();
                // Copied into a local so the posted and displayed result stay on the recorded
                // page, even if another recording starts before the UI runnable runs.
                int recordIndex = mRecordingIndex;
                PictbookRecordDetailEntity prdEntity = mPictBookResList.get(recordIndex);
                int pageId = prdEntity.getInnerpageid();
                int evaluationreport = prdEntity.getEvaluationreport();
                // The page's own recording id is preferred, otherwise the activity-wide one; when
                // both are 0, 0 is posted.
                int soundRecordId = prdEntity.getSoundrecordingid() > 0 ? prdEntity.getSoundrecordingid() : mSoundRecordingId;
                // Accuracy is scaled by a completion factor c(2 - c): for example, accuracy 80 and
                // completion 0.9 give 80 × 0.9 × 1.1 = 79.2, truncated to 79, while full
                // completion keeps the accuracy as it is.
                int pbScore = (int) (ret.pronAccuracy * ret.pronCompletion * (2 - ret.pronCompletion));
                int pronAccuracy = (int) ret.pronAccuracy;
                // Fluency and completion are multiplied by 100 before posting, while accuracy is
                // posted as it is; for example, fluency 0.85 becomes 85.
                int pronFluency = (int) (ret.pronFluency * 100);
                int pronCompletion = (int) (ret.pronCompletion * 100);
                String mysoundurl = ret.audioUrl;
                //计算得分
                PictbookScoreUtil psUtil = new PictbookScoreUtil();
                // The score selects the comment, star count, sound clip and image used below.
                PictbookScoreDataEntity psDataEntity = psUtil.gePbScoreData(pbScore);
                String evaluationcomment = psDataEntity.getComment();
                int havestart = psDataEntity.getStar();
                // Set before posting so the response can attach its report id to this page.
                mPostedEntity = prdEntity;
                mViewModel.postEvaluationResult(App.getCurrentUser().getToken(), pictbookId, pageId,
                        evaluationreport,  soundRecordId, pbScore, mysoundurl, evaluationcomment,
                        havestart, pronFluency, pronAccuracy, pronCompletion);
                // Entity and view changes are posted to the main thread with runOnUiThread, since
                // views must be changed there.
                runOnUiThread(() -> {
                    prdEntity.setMysoundurl(mysoundurl);
                    // Both URLs get the SDK audio, so replay and the recorded check in
                    // setupPageData work for this page from now on.
                    prdEntity.setTencentsoundurl(mysoundurl);
                    prdEntity.setScore(pbScore);
                    prdEntity.setHavestart(havestart);
                    //所有数据已经刷新，更新底部View
                    if (mViewPager.getCurrentItem() == recordIndex) {
                        mPbRecordActionView.setPlayUserRecordEnable(true);
                        mPbRecordActionView.setAiTestScore(havestart, pbScore);
                    }

                    //播放动画音频
                    playAnimVioce(psDataEntity.getPlayUrl());
                    //显示结果 + 动画
                    mPbRecordNoticeView.showResultAnimWith250(psDataEntity.getImgSrc());
                    //3秒后隐藏图片
                    new Handler().postDelayed(() -> mPbRecordNoticeView.hideNotice(), 3000);
                });
            } else {
                runOnUiThread(() -> {
                    //计算得分
                    PictbookScoreUtil psUtil = new PictbookScoreUtil();
                    // -1 selects the score util's feedback for a missing result.
                    PictbookScoreDataEntity psDataEntity = psUtil.gePbScoreData(-1);

                    //播放动画音频
                    playAnimVioce(psDataEntity.getPlayUrl());
                    //显示结果
                    mPbRecordNoticeView.showResultOnlyIcon(psDataEntity.getImgSrc());
                    //3秒后隐藏图片
                    new Handler().postDelayed(() -> mPbRecordNoticeView.hideNotice(), 3000);
                });
            }
        }
    }

    @Override
    public void onResult(TAIError error, int result) {
        if (result == 1) {
            // A result of 1 shows the evaluating notice; other values leave the notice as it is.
            mPbRecordNoticeView.showEvaluating();
        }
    }

    private void generateReport(){
        // A positive recording id is required; otherwise a toast asks for the unrecorded pages and
        // no request is sent.
        if (mSoundRecordingId > 0) {
            showProgressDialog();
            mViewModel.generateEvaluationReport(App.getCurrentUser().getToken(), mSoundRecordingId);
        } else {
            //如果不存在有效的录音，则无法生成报告
            ToastUtil.toast(this, "您有未录音的页面!");
        }
    }
}
