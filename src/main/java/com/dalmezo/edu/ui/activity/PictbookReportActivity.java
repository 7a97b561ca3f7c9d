/*
 * Displays one reading-evaluation report. onCreate binds the views and draws the report from the
 * launch entity through setupReport. It can then play the result animation and sound, and finally
 * asks the view model for the detail. The detail and share requests both answer through one
 * LiveData observer and are told apart by their buz code, so onChanged is the single entry point
 * for network results. A successful detail is merged with the launch entity and drawn again by the
 * same setupReport, so a successful request draws the screen twice.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.ui.BaseLiveData;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.PictbookRecordEntity;
import com.dalmezo.edu.opensdk.share.ShareDataEntity;
import com.dalmezo.edu.opensdk.share.UnifyShareInterface;
import com.dalmezo.edu.viewmodel.PictbookReportViewModel;
import com.dalmezo.edu.widget.PictbookRecordNoticeView;

/**
 * 绘本评测报告页面
 * Opened after "generate report" on the recording screen (extras "pictbook" and showAnim=true) and
 * from the report list ("pictbook" only). The report shown first is the entity passed in; the
 * detail request (GetEvaluationReportDetail) then refreshes it. Sharing fetches the share data of
 * this recording once (GetShareInfo typeId 2) and reuses it.
 */
public class PictbookReportActivity extends BaseActivity implements View.OnClickListener, Observer<BaseLiveData> {

    /**
     * GetShareInfo 类型：2 评测录音
     */
    private static final int SHARE_TYPE_RECORDING = 2;

    /**
     * Report views, looked up once in onCreate and written only by setupReport.
     */
    private ImageView mUserIcon;
    private TextView mUserName;
    private ImageView mBookImg;
    private TextView mBookName;
    private TextView mRecordTime;
    private TextView mBookScore;
    private ImageView mBookStar1;
    private ImageView mBookStar2;
    private ImageView mBookStar3;
    private TextView mBookFluency;
    private TextView mBookAccuracy;
    private TextView mBookIntegrity;
    private TextView mComment;

    /**
     * Used only for the result animation when the screen opens right after recording.
     */
    private PictbookRecordNoticeView mPbRecordNoticeView;

    private PictbookReportViewModel mViewModel;
    /**
     * Never null after onCreate: a blank entity replaces a missing extra, and a merged detail
     * later replaces it. setupReport, sharing and replay all read this field.
     */
    private PictbookRecordEntity mPictbookRecordEntity;

    private UnifyShareInterface mUnifyShareInterface;
    /**
     * Null until a share request returns data; once it is set, share taps skip the network.
     */
    private ShareDataEntity mShareDataEntity;

    @Override
    public BaseConfig getActivityBaseConfig() {
        // Layout, dark status-bar text and the status-bar view id, handed to BaseActivity.
        return new BaseConfig(R.layout.activity_pictbook_report, BaseConfig.StatusBarTextMode.black, R.id.pbrpa_v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserIcon = findViewById(R.id.pbrpa_iv_user_icon);
        mUserName = findViewById(R.id.pbrpa_tv_user_name);
        mBookImg = findViewById(R.id.pbrpa_iv_book_img);
        mBookName = findViewById(R.id.pbrpa_tv_book_name);
        mRecordTime = findViewById(R.id.pbrpa_tv_record_time);
        mBookScore = findViewById(R.id.pbrpa_tv_book_score);
        mBookStar1 = findViewById(R.id.pbrpa_iv_book_star1);
        mBookStar2 = findViewById(R.id.pbrpa_iv_book_star2);
        mBookStar3 = findViewById(R.id.pbrpa_iv_book_star3);
        mBookFluency = findViewById(R.id.pbrpa_tv_book_lld);
        mBookAccuracy = findViewById(R.id.pbrpa_tv_book_zqd);
        mBookIntegrity = findViewById(R.id.pbrpa_tv_book_wzd);
        mComment = findViewById(R.id.pbrpa_tv_comment);
        mPbRecordNoticeView = findViewById(R.id.pbrpa_pbrnv_notice);

        findViewById(R.id.pbrpa_iv_back).setOnClickListener(this);
        findViewById(R.id.pbrpa_iv_share).setOnClickListener(this);
        findViewById(R.id.pbrpa_tv_share).setOnClickListener(this);
        mBookImg.setOnClickListener(this);

        // While the share sheet loads a bitmap, the progress dialog is shown; share errors become
        // toasts.
        mUnifyShareInterface = new UnifyShareInterface(this)
                .addAllPlatform()
                .setOnUnifyShareListener(new UnifyShareInterface.OnUnifyShareListener() {
                    @Override
                    public void onLoadBitmap(boolean on) {
                        if (on) {
                            showProgressDialog();
                        } else {
                            hideProgressDialog();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ToastUtil.toast(PictbookReportActivity.this, errorMsg);
                    }
                });

        // Observed with the activity as owner, so results arrive on the main thread and only while
        // the activity is active.
        mViewModel = ViewModelProviders.of(this).get(PictbookReportViewModel.class);
        mViewModel.liveData.observe(this, this);

        // Both launchers put a PictbookRecordEntity whose soundRecordId names the recording.
        mPictbookRecordEntity = getIntent().getParcelableExtra("pictbook");
        if (mPictbookRecordEntity == null) {
            // With a blank entity the screen still draws, and the detail request goes out with
            // that entity's soundRecordId.
            mPictbookRecordEntity = new PictbookRecordEntity();
        }
        // First draw from what the launcher passed, so a report is on screen before the network
        // answers.
        setupReport();

        // 刚生成的报告：播放结果动画和音效，3 秒后隐藏
        if (getIntent().getBooleanExtra("showAnim", false)) {
            mPbRecordNoticeView.showResultAnim(R.mipmap.ic_pb_anim_front_read_ok);
            // The Handler uses the main looper because onCreate runs there; the notice hides 3000
            // ms later, whether or not the sound plays.
            new Handler().postDelayed(() -> mPbRecordNoticeView.hideNotice(), 3000);
            playAnimVioce();
        }

        // 获取报告详情
        mViewModel.httpGetPbReportDetail(App.getCurrentUser().getToken(), mPictbookRecordEntity.getSoundRecordId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, the view model's onCancel is called.
        mViewModel.onCancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pbrpa_iv_back:
                finish();
                break;

            // The share data is fetched on the first tap and cached for later taps.
            case R.id.pbrpa_iv_share:
            case R.id.pbrpa_tv_share:
                if (mShareDataEntity != null) {
                    mUnifyShareInterface.setShareDataEntity(mShareDataEntity).show();
                } else {
                    // The dialog stays up until the BUZ_GET_SHARE result reaches onChanged, which
                    // hides it on success and on failure.
                    showProgressDialog();
                    // httpGetShareInfo hands its 2nd and 3rd arguments to typeId and id in that
                    // order, so the type goes first: typeId=2, id=<sound record id>.
                    mViewModel.httpGetShareInfo(App.getCurrentUser().getToken(),
                            SHARE_TYPE_RECORDING, mPictbookRecordEntity.getSoundRecordId());
                }
                break;

            // 回听本次录音
            case R.id.pbrpa_iv_book_img: {
                Intent intent = new Intent(this, PictbookListenRecordActivity.class);
                // Passes the current entity, which after a successful detail is the merged one.
                intent.putExtra("pictbook", mPictbookRecordEntity);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onChanged(@Nullable BaseLiveData baseLiveData) {
        if (baseLiveData == null) {
            return;
        }
        // Both requests report through one LiveData: buz names the request and code 1 marks
        // success.
        if (baseLiveData.getBuz() == PictbookReportViewModel.BUZ_GET_DETAIL) {
            if (baseLiveData.getCode() == 1) {
                ApiResponse resp = (ApiResponse) baseLiveData.getData();
                // Parsed from the response's "data" field; a null result leaves the screen
                // unchanged.
                PictbookRecordEntity detail = resp.getDataTEntity("data", PictbookRecordEntity.class);
                if (detail != null) {
                    // The detail may leave out what the launcher already knew: the recording id,
                    // the book and the student.
                    if (detail.getSoundRecordId() <= 0) {
                        detail.setSoundRecordId(mPictbookRecordEntity.getSoundRecordId());
                    }
                    if (detail.getPictureBookId() <= 0) {
                        detail.setPictureBookId(mPictbookRecordEntity.getPictureBookId());
                    }
                    if (TextUtils.isEmpty(detail.getName())) {
                        detail.setName(mPictbookRecordEntity.getName());
                    }
                    if (TextUtils.isEmpty(detail.getImageurl())) {
                        detail.setImageurl(mPictbookRecordEntity.getImageurl());
                    }
                    // The three student fields move together. If the name is empty, the English
                    // name and picture are also taken from the launcher, even when the detail had
                    // its own.
                    if (TextUtils.isEmpty(detail.getStudentname())) {
                        detail.setStudentname(mPictbookRecordEntity.getStudentname());
                        detail.setStudentenglishname(mPictbookRecordEntity.getStudentenglishname());
                        detail.setStudentimg(mPictbookRecordEntity.getStudentimg());
                    }
                    // From here on, replay and sharing use the merged entity.
                    mPictbookRecordEntity = detail;
                    setupReport();
                }
            } else {
                // The report passed in stays on screen.
                if (!TextUtils.isEmpty(baseLiveData.getMsg())) {
                    ToastUtil.toast(this, baseLiveData.getMsg());
                }
            }
        } else if (baseLiveData.getBuz() == PictbookReportViewModel.BUZ_GET_SHARE) {
            // The dialog shown in onClick is hidden first, whatever the result.
            hideProgressDialog();
            if (baseLiveData.getCode() == 1) {
                ApiResponse resp = (ApiResponse) baseLiveData.getData();
                mShareDataEntity = resp.getDataTEntity("data", ShareDataEntity.class);
            }
            // On failure, or on success with no "data", the field stays null: the toast shows and
            // the next tap fetches again.
            if (mShareDataEntity != null) {
                mUnifyShareInterface.setShareDataEntity(mShareDataEntity).show();
            } else {
                ToastUtil.toast(this, "获取分享信息失败");
            }
        }
    }

    /**
     * 显示报告：用户、绘本、得分、星级、流利度 / 准确度 / 完整度、评语
     */
    private void setupReport() {
        // Runs from onCreate and again after a merged detail. Every view is set on each call, so
        // the second call fully replaces the first.
        PictbookRecordEntity entity = mPictbookRecordEntity;

        // The report names the reader the server gives; without one it is the current user.
        if (!TextUtils.isEmpty(entity.getStudentname())) {
            ImageLoader.loadRoundIcon(this, entity.getStudentimg(), mUserIcon);
            // A null English name becomes an empty string, leaving a trailing space after the
            // name.
            mUserName.setText(entity.getStudentname() + " " + (entity.getStudentenglishname() == null ? "" : entity.getStudentenglishname()));
        } else {
            ImageLoader.loadRoundIcon(this, App.getCurrentUser().getImgurl(), mUserIcon);
            mUserName.setText(App.getCurrentUser().getFullname() + " " + App.getCurrentUser().getEnglishname());
        }

        ImageLoader.load(this, entity.getImageurl(), mBookImg);
        mBookName.setText(entity.getName());
        mRecordTime.setText(TextUtils.isEmpty(entity.getSoundrecordingtime()) ? "" : entity.getSoundrecordingtime());

        // Score is text: empty shows nothing, and "92" shows "92分".
        mBookScore.setText(TextUtils.isEmpty(entity.getScore()) ? "" : entity.getScore() + "分");

        // 星级：0~3 颗
        int star = entity.getHavestart();
        // Example: havestart 2 gives stars 1 and 2 the star2 image and star 3 the star1 image.
        // Zero or less lights none, and 3 or more lights all three.
        mBookStar1.setImageResource(star >= 1 ? R.mipmap.ic_pb_book_record_aitest_star2 : R.mipmap.ic_pb_book_record_aitest_star1);
        mBookStar2.setImageResource(star >= 2 ? R.mipmap.ic_pb_book_record_aitest_star2 : R.mipmap.ic_pb_book_record_aitest_star1);
        mBookStar3.setImageResource(star >= 3 ? R.mipmap.ic_pb_book_record_aitest_star2 : R.mipmap.ic_pb_book_record_aitest_star1);

        mBookFluency.setText("流利度" + entity.getFluency());
        mBookAccuracy.setText("准确度" + entity.getAccuracy());
        mBookIntegrity.setText("完整度" + entity.getIntegrity());

        mComment.setText(TextUtils.isEmpty(entity.getComment()) ? "" : entity.getComment());
    }

    /**
     * 播放结果音效（30% 音量），失败时静默
     */
    private void playAnimVioce() {
        MediaPlayer player = null;
        // try-with-resources closes the asset descriptor when the block ends, after setDataSource
        // has been given its offset and length.
        try (AssetFileDescriptor afd = getAssets().openFd("blingbling.mp3")) {
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setVolume(0.3f, 0.3f);
            // Playback starts only when asynchronous preparation finishes, and the player releases
            // itself on completion.
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepareAsync();
        } catch (Exception e) {
            // A player created before the failure is released; if openFd failed, there is none.
            if (player != null) {
                player.release();
            }
        }
    }
}
