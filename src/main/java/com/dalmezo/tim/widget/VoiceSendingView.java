/*
 * Shows a voice-recording prompt whose image and message change with the recording state:
 * recording with a looping frame animation, a cancel hint, a too-short warning, or hidden.
 * mCurrentState records which state is showing, so showCancel and show2Short do nothing when
 * called again for the same state. showRecording must run before the other three methods, since it
 * is the only place frameAnimation is assigned and the others call stop on it.
 */
package com.dalmezo.tim.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmezo.tim.R;

public class VoiceSendingView extends RelativeLayout {

    private static final int STATE_RECORD = 0;
    private static final int STATE_CANCEL = 1;
    private static final int STATE_SHORT = 2;
    private static final int STATE_END = -1;

    /**
     * Starts at -2, which matches none of the state constants, so the first showCancel or
     * show2Short call always updates the view.
     */
    private int mCurrentState = -2;

    private ImageView imageView;
    private TextView textView;
    private AnimationDrawable frameAnimation;

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.voice_sending, this);
        imageView = (ImageView) findViewById(R.id.vsv_iv_img);
        textView = (TextView) findViewById(R.id.vsv_tv_msg);
    }

    // 显示录音对话框
    public void showRecording() {
        // Unlike the other show methods this has no same-state check, so each call reloads the
        // background and starts its animation again.
        mCurrentState = STATE_RECORD;
        this.setVisibility(View.VISIBLE);
        textView.setText(getResources().getString(R.string.chat_up_finger));
        textView.setBackgroundResource(R.drawable.bg_voice_nomal_info);
        // The cast below only works if this resource inflates to an AnimationDrawable, such as an
        // animation-list; any other drawable type throws ClassCastException.
        imageView.setBackgroundResource(R.drawable.animation_voice);
        // 将其转化为一个AnimationDrawable对象
        frameAnimation = (AnimationDrawable) imageView.getBackground();
        // 播放动画
        frameAnimation.start();
    }

    // 显示取消发送声音
    public void showCancel() {
        if (mCurrentState != STATE_CANCEL) {
            mCurrentState = STATE_CANCEL;
            this.setVisibility(View.VISIBLE);
            textView.setText(getResources().getString(R.string.chat_up_finger_cancel));
            textView.setBackgroundResource(R.drawable.bg_voice_cancel_info);
            imageView.setBackgroundResource(R.mipmap.ic_voice_cancel);
            // The background has already been replaced, so this stops the old animation drawable
            // that is no longer on screen.
            frameAnimation.stop();
        }
    }

    // 显示声音太短
    public void show2Short() {
        if (mCurrentState != STATE_SHORT) {
            mCurrentState = STATE_SHORT;
            this.setVisibility(View.VISIBLE);
            textView.setText(getResources().getString(R.string.chat_up_time_too_short));
            textView.setBackgroundResource(R.drawable.bg_voice_nomal_info);
            imageView.setBackgroundResource(R.mipmap.ic_voice_to_short);
            frameAnimation.stop();
        }
    }

    // 关闭声音显示
    public void endRecord() {
        // After this, a showCancel or show2Short call passes its state check again and redraws.
        mCurrentState = STATE_END;
        this.setVisibility(View.GONE);
        frameAnimation.stop();
    }
}
