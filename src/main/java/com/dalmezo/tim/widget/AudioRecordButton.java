/*
 * Press-and-hold voice button: a TextView whose touch handling drives three states (normal,
 * recording, want to cancel) and reports them to one registered listener. A press starts
 * recording. Dragging past the horizontal bounds, or more than 50 pixels above or below the view,
 * switches to the cancel state, and dragging back returns to recording. On release, the last state
 * decides whether the recording is reported as finished, too short or cancelled, and the button
 * goes back to normal. Only changeState sets the background and text for each state.
 */
package com.dalmezo.tim.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.tim.R;

@SuppressLint("AppCompatCustomView")
public class AudioRecordButton extends TextView {

    private static final int STATE_NORMAL = 1;//初始状态
    private static final int STATE_RECORDING = 2;//录音状态
    private static final int STATE_WANT_TO_CANCEL = 3;//取消状态
    /**
     * Vertical slack in pixels, measured in the view-relative touch coordinates, before a drag
     * counts as a cancel.
     */
    private static final int DISTANCE_Y_CANCEL = 50;//和上下按钮的间距

    /**
     * Starts at -1, which no state uses, so the first changeState(STATE_NORMAL) in init is not
     * skipped by the no-change check.
     */
    private int mCurrentState = -1;//当前的状态
    private AudioRecordLinstener mAudioRecordLinstener;

    /**
     * Wall-clock milliseconds of the last ACTION_DOWN, compared on release to measure the hold
     * time.
     */
    private long touchDownTime;//手指摁下去的时间

    public AudioRecordButton(Context context) {
        super(context);
        init();
    }

    public AudioRecordButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        changeState(STATE_NORMAL);
    }

    /**
     * 设置录音回调对象
     *
     * @param audioRecordLinstener 录音回调对象
     */
    public void setAudioRecordLinstener(AudioRecordLinstener audioRecordLinstener) {
        // Only one listener is kept, and every callback checks it for null, so events are dropped
        // when none is set.
        mAudioRecordLinstener = audioRecordLinstener;
    }

    @Override
    public boolean onPreDraw() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d("ChatActivity", "ACTION_DOWN");
                changeState(STATE_RECORDING);
                touchDownTime = System.currentTimeMillis();
                if (mAudioRecordLinstener != null) {
                    mAudioRecordLinstener.onStartRecord();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("ChatActivity", "ACTION_MOVE");
                // While pressed, each move event calls onWant2Canel or onRecording again, not only
                // when the state flips, so listeners get repeated calls.
                if (mCurrentState != STATE_NORMAL) {
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                        if (mAudioRecordLinstener != null) {
                            mAudioRecordLinstener.onWant2Canel();
                        }
                    } else {
                        changeState(STATE_RECORDING);
                        if (mAudioRecordLinstener != null) {
                            mAudioRecordLinstener.onRecording();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // ACTION_CANCEL is handled like a release, so a gesture taken over by a parent still
            // ends through the same callbacks.
            case MotionEvent.ACTION_CANCEL:
                Log.d("ChatActivity", action == MotionEvent.ACTION_UP ? "ACTION_UP" : "ACTION_CANCEL");
                if (mCurrentState == STATE_RECORDING) { //正常录制结束
                    // A hold under 1000 ms, for example a release after 400 ms, reports
                    // onEndRecordShort instead of onEndRecordOk.
                    if(System.currentTimeMillis() - touchDownTime < 1000){//录制时间太短
                        if(mAudioRecordLinstener != null){
                            mAudioRecordLinstener.onEndRecordShort();
                        }
                    }else {
                        if (mAudioRecordLinstener != null) {
                            mAudioRecordLinstener.onEndRecordOk();
                        }
                    }
                } else if (mCurrentState == STATE_WANT_TO_CANCEL) {
                    if (mAudioRecordLinstener != null) {
                        mAudioRecordLinstener.onEndRecordCancel();
                    }
                }
                changeState(STATE_NORMAL);
                break;

        }
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    private boolean wantToCancel(int x, int y) {
        // Coordinates are relative to the view's top-left corner. With a height of 120, any y from
        // -50 to 170 still counts as recording.
        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    /**
     * 改变录音按钮的状态
     *
     * @param nextState 目标状态
     */
    private void changeState(int nextState) {
        // No redraw happens when the state is unchanged, which matters because ACTION_MOVE calls
        // this on every move.
        if (mCurrentState != nextState) {
            mCurrentState = nextState;
            switch (mCurrentState) {
                case STATE_NORMAL:
                    setBackground(getResources().getDrawable(R.drawable.btn_voice_normal));
                    setText(getResources().getString(R.string.chat_press_talk));
                    break;
                case STATE_RECORDING:
                    setBackground(getResources().getDrawable(R.drawable.btn_voice_pressed));
                    setText(getResources().getString(R.string.chat_release_send));
                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackground(getResources().getDrawable(R.drawable.btn_voice_pressed));
                    setText(getResources().getString(R.string.chat_cancel_send));
                    break;
            }
        }
    }

    /**
     * Per gesture: onStartRecord on press, then onRecording or onWant2Canel on each move, then at
     * most one of the three end callbacks on release.
     */
    public interface AudioRecordLinstener {
        void onStartRecord();

        void onRecording();

        void onWant2Canel();

        void onEndRecordOk();

        void onEndRecordCancel();

        void onEndRecordShort();
    }
}
