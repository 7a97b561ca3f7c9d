/*
 * Draws a circular progress ring: a background arc, a progress arc over it and a centered text,
 * all inside one square. Style attributes set colours, text size, start and sweep angles, bar
 * width and initial text. The setProgressNum variants store the target value and start
 * CircleBarAnim, whose frames recompute the progress arc's angle and request a redraw. Measuring
 * keeps the view square and fits the arc rectangle inside it so the stroke stays within bounds.
 */
package com.dalmezo.commlib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dalmezo.commlib.R;
import com.dalmezo.commlib.util.CommUtil;

public class PrograssView extends View {

    private int progressColor;      //进度条颜色
    private int bgColor;            //背景颜色
    /**
     * Denominator of the progress fraction; 100 unless setMaxNum changes it.
     */
    private float maxNum;           //最大进度
    private float progressNum;      //当前进度
    private int textColor;          //中心文字颜色
    private float textSize;         //中心文字大小
    private float startAngle;       //开始角度位置
    /**
     * Total angle of the ring in degrees; the progress arc covers progressNum / maxNum of it.
     */
    private float sweepAngle;       //扫过的角度
    private float barWidth;         //进度条宽度
    private String textHint;

    private int defaultSize;      //默认宽高
    private Paint progressPaint;  //进度条画笔
    private Paint bgPaint;          //背景画笔
    private Paint textPaint;        //文字画笔
    /**
     * Written only by CircleBarAnim and read by onDraw.
     */
    private float progressSweepAngle;    //当前数值所占的角度
    /**
     * Set in onMeasure to the square inset by half the bar width; stays empty until a measure pass
     * gives a side of at least twice the bar width.
     */
    private RectF mRectF;         //绘制圆弧的矩形区域
    private CircleBarAnim anim;        //动画

    public PrograssView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        //获取自定义属性
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.PrograssView);

        progressColor = a.getColor(R.styleable.PrograssView_progress_color,
                Color.parseColor("#16A0F8"));

        bgColor =   a.getColor(R.styleable.PrograssView_bg_color, Color.parseColor("#DADCE0"));

        textColor = a.getColor(R.styleable.PrograssView_text_color,
                Color.parseColor("#333333"));

        // A missing attribute gives 14 raw pixels, not scaled by density.
        textSize = a.getDimensionPixelSize(R.styleable.PrograssView_text_size, 14);
        // Canvas angles start at the 3 o'clock direction and grow clockwise, so the default -90
        // starts the ring at 12 o'clock.
        startAngle = a.getFloat(R.styleable.PrograssView_start_angle, -90);
        sweepAngle = a.getFloat(R.styleable.PrograssView_sweep_angle, 360);
        barWidth = a.getDimension(R.styleable.PrograssView_bar_width, CommUtil.dp2Px(context, 10));
        // An absent attribute yields null, which is replaced by an empty string so drawText always
        // gets a string.
        textHint = a.getString(R.styleable.PrograssView_text_hint) == null ? "" : a.getString(R.styleable.PrograssView_text_hint);

        a.recycle();//记得回收TypedArray

        progressNum = 0;    //当前进度
        maxNum = 100;       //最大进度
        // Edge length used when the parent leaves the size open or allows more.
        defaultSize = (int) CommUtil.dp2Px(context, 100);

        mRectF = new RectF();

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(barWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);     //设置笔触为圆形

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(barWidth);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);     //设置笔触为圆形

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        anim = new CircleBarAnim();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置宽高
        int measureHeight = measureSize(defaultSize, heightMeasureSpec);
        int measureWidth = measureSize(defaultSize, widthMeasureSpec);
        // Taking the smaller side keeps the view square, e.g. 300 by 200 becomes 200 by 200.
        int mMin = Math.min(measureWidth, measureHeight);

        setMeasuredDimension(mMin, mMin);
        // Half the stroke lies on each side of the arc path, so the rect is inset by barWidth / 2;
        // a 200 px side with a 20 px bar gives (10, 10, 190, 190). Below twice the bar width the
        // earlier rect is kept.
        if ((float) mMin >= barWidth * 2) {
            mRectF.set(barWidth / 2, barWidth / 2, (float) mMin - barWidth / 2, (float) mMin - barWidth / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //进度条文字居中显示
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float top = fm.top;//为基线到字体上边框的距离
        float bottom = fm.bottom;//为基线到字体下边框的距离
        // top is negative and bottom positive, so subtracting their half sum centers the glyphs
        // vertically; e.g. center 100, top -20, bottom 6 gives 100 + 10 - 3 = 107.
        int baseLineY = (int) (mRectF.centerY() - top / 2 - bottom / 2);//基线中间点的y轴计算公式

        canvas.drawText(textHint, mRectF.centerX(), baseLineY, textPaint);
        // The background arc is drawn before the progress arc so the progress colour lies on top.
        canvas.drawArc(mRectF, startAngle, sweepAngle, false, bgPaint);
        canvas.drawArc(mRectF, startAngle, progressSweepAngle, false, progressPaint);

    }

    //测量View大小
    private int measureSize(int defaultSize, int measureSposc) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSposc);
        int specSize = MeasureSpec.getSize(measureSposc);
        // EXACTLY takes the parent's size, AT_MOST caps the default at the limit, and UNSPECIFIED
        // keeps the default; e.g. a 200 px default with AT_MOST 150 gives 150.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    /**
     * 最大进度
     *
     * @param max
     */
    public void setMaxNum(float max) {
        // Only stored; the ring changes when the next animation frame reads it.
        this.maxNum = max;
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public void setProgressNum(float progress) {
        // Each call restarts the animation from zero, so the arc grows from empty to the new value
        // over 200 ms rather than from the previous value.
        this.progressNum = progress;
        anim.setDuration(200);
        startAnimation(anim);
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public void setProgressNum(float progress, int duration) {
        // duration is in milliseconds; 0 gives the final angle at once.
        this.progressNum = progress;
        anim.setDuration(duration);
        startAnimation(anim);
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public void setProgressNum(float progress, String text) {
        this.textHint = text;
        this.progressNum = progress;
        anim.setDuration(200);
        startAnimation(anim);
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public void setProgressNum(float progress, int duration, String text) {
        this.textHint = text;
        this.progressNum = progress;
        anim.setDuration(duration);
        startAnimation(anim);
    }

    public class CircleBarAnim extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // e.g. sweepAngle 360, progressNum 25, maxNum 100: at interpolated time 0.5 the arc is
            // 45 degrees, at the end 90. postInvalidate queues the redraw on the UI thread.
            progressSweepAngle = interpolatedTime * sweepAngle * progressNum / maxNum;
            //通知主线程更新UI
            postInvalidate();
        }

    }
}
