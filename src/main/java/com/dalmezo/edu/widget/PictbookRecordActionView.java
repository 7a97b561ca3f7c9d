/*
 * Holds the button state of the recording bar and turns taps into listener calls. The view itself
 * switches into and out of recording, while the playing states are set by the owner through
 * setActionState. The enable flags only dim buttons and choose the hint; taps still reach onClick.
 * Starting an action first asks the listener to stop the other playback, so as long as the owner
 * reports state back, one action runs at a time.
 */
package com.dalmezo.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.R;

/**
 * 绘本录音页底部操作栏：播放原音、录音、播放我的录音，以及本页评测得分(星级 + 分数)。
 * 状态: 0 空闲, 1 播放原音中, 2 播放我的录音中, 3 录音中。
 * 按钮不可用时点击回调 actionCannotDone(提示文字)。
 */
public class PictbookRecordActionView extends LinearLayout implements View.OnClickListener {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAY_ORIGINAL = 1;
    private static final int STATE_PLAY_USER_RECORD = 2;
    private static final int STATE_RECORDING = 3;

    private ImageView mIvOriginal, mIvRecord, mIvMine;
    private View mLlOriginal, mLlRecord, mLlMine;
    private TextView mTvRecord, mTvScore, mTvUndo;
    private View mLlScore;
    private ImageView[] mIvStars;

    /**
     * Recording is set here; the playing states change only through setActionState.
     */
    private int mActionState = STATE_IDLE;
    private boolean mRecordingEnable = true;
    private boolean mPlayOriginalEnable = true;
    /**
     * Starts disabled, since there is no user recording before the first take.
     */
    private boolean mPlayUserRecordEnable = false;

    private OnPictbookActionChangeListener mListener;

    public PictbookRecordActionView(Context context) {
        this(context, null);
    }

    public PictbookRecordActionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictbookRecordActionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 10 dp vertical padding is set in code before the children are inflated into this layout.
        int padding = (int) CommUtil.dp2Px(context, 10);
        setPadding(0, padding, 0, padding);
        LayoutInflater.from(context).inflate(R.layout.layout_pictbook_record_action, this, true);

        mLlOriginal = findViewById(R.id.prav_ll_original);
        mLlRecord = findViewById(R.id.prav_ll_record);
        mLlMine = findViewById(R.id.prav_ll_mine);
        mIvOriginal = findViewById(R.id.prav_iv_original);
        mIvRecord = findViewById(R.id.prav_iv_record);
        mIvMine = findViewById(R.id.prav_iv_mine);
        mTvRecord = findViewById(R.id.prav_tv_record);
        mLlScore = findViewById(R.id.prav_ll_score);
        mTvScore = findViewById(R.id.prav_tv_score);
        mTvUndo = findViewById(R.id.prav_tv_undo);
        mIvStars = new ImageView[]{findViewById(R.id.prav_iv_star1),
                findViewById(R.id.prav_iv_star2), findViewById(R.id.prav_iv_star3)};

        mLlOriginal.setOnClickListener(this);
        mLlRecord.setOnClickListener(this);
        mLlMine.setOnClickListener(this);
        // Initial look: dimmed my-recording button and the not-yet-evaluated label.
        refreshEnableViews();
        setAiTestScoreUnDo();
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing; this also keeps stopPlaying from reaching a null
        // listener.
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.prav_ll_original) {
            if (!mPlayOriginalEnable) {
                mListener.actionCannotDone("本页没有原音");
            } else if (mActionState == STATE_RECORDING) {
                mListener.actionCannotDone("正在录音，请先停止录音");
            } else if (mActionState == STATE_PLAY_ORIGINAL) {
                // Tapping while the original plays only asks to stop; the state stays until the
                // owner updates it.
                mListener.stopPlayOriginalAction();
            } else {
                // Switching straight from my recording to the original stops the first, then
                // starts the second.
                if (mActionState == STATE_PLAY_USER_RECORD) {
                    mListener.stopPlayUserRecordAction();
                }
                mListener.startPlayOriginalAction();
            }
        } else if (id == R.id.prav_ll_record) {
            if (!mRecordingEnable) {
                mListener.actionCannotDone("本页不需要录音");
            } else if (mActionState == STATE_RECORDING) {
                // State goes idle before the listener is told to stop, so a setActionState call
                // inside stopRecordingAction is not overwritten.
                setActionState(STATE_IDLE);
                mListener.stopRecordingAction();
            } else {
                // Any playback is stopped, and the recording state is shown, before the listener
                // starts recording.
                stopPlaying();
                setActionState(STATE_RECORDING);
                mListener.startRecordingAction();
            }
        } else if (id == R.id.prav_ll_mine) {
            if (!mPlayUserRecordEnable) {
                mListener.actionCannotDone("请先录音");
            } else if (mActionState == STATE_RECORDING) {
                mListener.actionCannotDone("正在录音，请先停止录音");
            } else if (mActionState == STATE_PLAY_USER_RECORD) {
                mListener.stopPlayUserRecordAction();
            } else {
                if (mActionState == STATE_PLAY_ORIGINAL) {
                    mListener.stopPlayOriginalAction();
                }
                mListener.startPlayUserRecordAction();
            }
        }
    }

    private void stopPlaying() {
        // Uses the state before it changes; idle or recording calls nothing.
        if (mActionState == STATE_PLAY_ORIGINAL) {
            mListener.stopPlayOriginalAction();
        } else if (mActionState == STATE_PLAY_USER_RECORD) {
            mListener.stopPlayUserRecordAction();
        }
    }

    public void setOnPictbookActionChangeListener(OnPictbookActionChangeListener listener) {
        this.mListener = listener;
    }

    public void setRecordingEnable(boolean enable) {
        this.mRecordingEnable = enable;
        refreshEnableViews();
    }

    public void setPlayOrignalEnable(boolean enable) {
        this.mPlayOriginalEnable = enable;
        refreshEnableViews();
    }

    public void setPlayUserRecordEnable(boolean enable) {
        this.mPlayUserRecordEnable = enable;
        refreshEnableViews();
    }

    /**
     * 显示本页评测结果
     *
     * @param havestart 星级 0-3
     * @param score     分数
     */
    public void setAiTestScore(int havestart, int score) {
        // Example: havestart 2 lights stars 0 and 1. Values over 3 light all three, and zero or
        // less light none.
        for (int i = 0; i < mIvStars.length; i++) {
            mIvStars[i].setImageResource(i < havestart
                    ? R.mipmap.ic_pb_book_record_aitest_star2 : R.mipmap.ic_pb_book_record_aitest_star1);
        }
        // Example: 85 shows "85分"; the score row then replaces the not-evaluated label.
        mTvScore.setText(score + "分");
        mLlScore.setVisibility(VISIBLE);
        mTvUndo.setVisibility(GONE);
    }

    /**
     * 本页还没有录音评测
     */
    public void setAiTestScoreUnDo() {
        mLlScore.setVisibility(GONE);
        mTvUndo.setVisibility(VISIBLE);
    }

    /**
     * @param state 0 空闲, 1 播放原音中, 2 播放我的录音中, 3 录音中
     */
    public void setActionState(int state) {
        // All three icons and the record label come from this one state, so every call redraws
        // them all.
        this.mActionState = state;
        mIvOriginal.setImageResource(state == STATE_PLAY_ORIGINAL
                ? R.drawable.ic_prav_original_playing : R.drawable.ic_prav_original);
        mIvMine.setImageResource(state == STATE_PLAY_USER_RECORD
                ? R.drawable.ic_prav_mine_playing : R.drawable.ic_prav_mine);
        mIvRecord.setImageResource(state == STATE_RECORDING
                ? R.drawable.ic_prav_recording : R.drawable.ic_prav_record);
        mTvRecord.setText(state == STATE_RECORDING ? R.string.core_prav_recording : R.string.core_prav_record);
    }

    private void refreshEnableViews() {
        // Disabled buttons stay tappable at 40% opacity, and onClick answers with the hint.
        mLlOriginal.setAlpha(mPlayOriginalEnable ? 1f : 0.4f);
        mLlRecord.setAlpha(mRecordingEnable ? 1f : 0.4f);
        mLlMine.setAlpha(mPlayUserRecordEnable ? 1f : 0.4f);
    }

    /**
     * 操作回调
     */
    public interface OnPictbookActionChangeListener {
        void startPlayOriginalAction();

        void stopPlayOriginalAction();

        void startRecordingAction();

        void stopRecordingAction();

        void startPlayUserRecordAction();

        void stopPlayUserRecordAction();

        /**
         * 点击了不可用的按钮
         *
         * @param hint 提示文字
         */
        void actionCannotDone(String hint);
    }
}
