/*
 * Overlay on the picture-book recording page that stays hidden until asked to show either a result
 * image or the evaluating panel. It shows at most one of the two at a time. Each result method
 * passes a size in dp and an animation flag to showResult, while showEvaluating and hideNotice
 * swap or clear the two children. Every path cancels the image's running animation first, so a
 * late pop-in cannot keep changing a view that was just replaced or hidden.
 */
package com.dalmezo.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.R;

/**
 * 绘本录音页的浮层提示：评测结果图片(可带弹出动画) 或 "AI评测中"。平时隐藏。
 */
public class PictbookRecordNoticeView extends FrameLayout {

    /**
     * Length in milliseconds of the pop-in of the result image.
     */
    private static final int ANIM_DURATION = 400;

    private ImageView mIvResult;
    private View mLlEvaluating;

    public PictbookRecordNoticeView(Context context) {
        this(context, null);
    }

    public PictbookRecordNoticeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictbookRecordNoticeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot true, so the layout's views become children of this frame and
        // the findViewById calls below can resolve them.
        LayoutInflater.from(context).inflate(R.layout.layout_pictbook_record_notice, this, true);
        mIvResult = findViewById(R.id.prnv_iv_result);
        mLlEvaluating = findViewById(R.id.prnv_ll_evaluating);
        // Starts hidden, so nothing appears until one of the show methods is called.
        setVisibility(GONE);
    }

    /**
     * 显示结果图片(300dp)并播放弹出动画
     */
    public void showResultAnim(int imgRes) {
        showResult(imgRes, 300, true);
    }

    /**
     * 显示结果图片(250dp)并播放弹出动画
     */
    public void showResultAnimWith250(int imgRes) {
        showResult(imgRes, 250, true);
    }

    /**
     * 只显示结果图片，不播放动画
     */
    public void showResultOnlyIcon(int imgRes) {
        showResult(imgRes, 250, false);
    }

    /**
     * 显示"AI评测中"
     */
    public void showEvaluating() {
        mIvResult.animate().cancel();
        mIvResult.setVisibility(GONE);
        mLlEvaluating.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hideNotice() {
        mIvResult.animate().cancel();
        mIvResult.setVisibility(GONE);
        mLlEvaluating.setVisibility(GONE);
        setVisibility(GONE);
    }

    private void showResult(int imgRes, int sizeDp, boolean anim) {
        mLlEvaluating.setVisibility(GONE);
        ViewGroup.LayoutParams params = mIvResult.getLayoutParams();
        // The image is square: for example, 300dp becomes 300 times the screen density in pixels,
        // for both width and height.
        int size = (int) CommUtil.dp2Px(getContext(), sizeDp);
        params.width = size;
        params.height = size;
        mIvResult.setLayoutParams(params);
        mIvResult.setImageResource(imgRes);
        // Cancel before resetting scale and alpha; otherwise an animation still running from an
        // earlier call would keep writing its own values.
        mIvResult.animate().cancel();
        mIvResult.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        if (anim) {
            // The pop-in starts at a fifth of full size and fully transparent, then grows to 1
            // with an overshoot, so it briefly passes full size before settling.
            mIvResult.setScaleX(0.2f);
            mIvResult.setScaleY(0.2f);
            mIvResult.setAlpha(0f);
            mIvResult.animate().scaleX(1f).scaleY(1f).alpha(1f)
                    .setDuration(ANIM_DURATION)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        } else {
            // A cancelled animation can leave scale and alpha partway, so the static case sets
            // them back to 1 explicitly.
            mIvResult.setScaleX(1f);
            mIvResult.setScaleY(1f);
            mIvResult.setAlpha(1f);
        }
    }
}
