// Stand-in for the Board SDK's WhiteboardView (SDK class missing from the tree): a plain View that shows the current board of WhiteboardManager and lets the user draw on it when enabled.
package com.tencent.boardsdk.board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.boardsdk.config.PaintType;
import com.tencent.boardsdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class WhiteboardView extends View {
    private boolean whiteboardEnable = true;
    /** height / width; 0 = as laid out. */
    private float aspectRatio;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Float> current;
    private PaintType currentType;

    public WhiteboardView(Context context) {
        super(context);
        init();
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhiteboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        WhiteboardManager.getInstance().attach(this);
    }

    /** Whether the user may draw (only the teacher draws in the classroom). */
    public void setWhiteboardEnable(boolean enable) {
        this.whiteboardEnable = enable;
        if (!enable) {
            current = null;
        }
    }

    /** height / width of the board. */
    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && getMeasuredWidth() > 0) {
            int h = (int) (getMeasuredWidth() * aspectRatio);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), h);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WhiteboardManager.getInstance().attach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        WhiteboardManager.getInstance().detach(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PaintType type = WhiteboardManager.getInstance().getConfig().getPaintType();
        boolean draws = type == PaintType.PATH || type == PaintType.LINE || type == PaintType.RECT
                || type == PaintType.CIRCLE || type == PaintType.LINE_ERASER;
        if (!whiteboardEnable || !draws || getWidth() <= 0 || getHeight() <= 0) {
            return super.onTouchEvent(event);
        }
        float x = event.getX() / getWidth();
        float y = event.getY() / getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new ArrayList<>();
                currentType = type;
                current.add(x);
                current.add(y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.add(x);
                    current.add(y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.add(x);
                    current.add(y);
                    float[] pts = new float[current.size()];
                    for (int i = 0; i < pts.length; i++) {
                        pts[i] = current.get(i);
                    }
                    WhiteboardManager.getInstance().addStroke(
                            WhiteboardManager.getInstance().getCurrentWhiteboardId(),
                            new WhiteboardManager.Stroke(currentType, pts));
                    current = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.WHITE);
        if (w <= 0 || h <= 0) {
            return;
        }
        WhiteboardManager manager = WhiteboardManager.getInstance();
        String boardId = manager.getCurrentWhiteboardId();
        String bg = manager.getBackgroundUrl(boardId);
        textPaint.setTextSize(Math.max(12f, h / 20f));
        // A board with a background is drawn here only as a grey fill with the file name from its
        // URL centred on it, unlike the Board SDK's WhiteboardView, which loads the picture at
        // that URL and draws it.
        if (!TextUtils.isEmpty(bg)) {
            canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
            canvas.drawText(FileUtils.getFileName(bg), w / 2f, h / 2f, textPaint);
        }
        float density = getResources().getDisplayMetrics().density;
        for (WhiteboardManager.Stroke s : manager.getStrokes(boardId)) {
            drawStroke(canvas, s.type, s.points, w, h, density);
        }
        if (current != null) {
            float[] pts = new float[current.size()];
            for (int i = 0; i < pts.length; i++) {
                pts[i] = current.get(i);
            }
            drawStroke(canvas, currentType, pts, w, h, density);
        }
    }

    private void drawStroke(Canvas canvas, PaintType type, float[] p, int w, int h, float density) {
        if (p.length < 2) {
            return;
        }
        boolean eraser = type == PaintType.LINE_ERASER;
        strokePaint.setColor(eraser ? Color.WHITE : Color.rgb(0xE5, 0x39, 0x35));
        strokePaint.setStrokeWidth((eraser ? 12 : 3) * density);
        float x0 = p[0] * w;
        float y0 = p[1] * h;
        float x1 = p[p.length - 2] * w;
        float y1 = p[p.length - 1] * h;
        switch (type) {
            case LINE:
                canvas.drawLine(x0, y0, x1, y1, strokePaint);
                break;
            case RECT:
                canvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), strokePaint);
                break;
            case CIRCLE:
                canvas.drawOval(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), strokePaint);
                break;
            default:
                Path path = new Path();
                path.moveTo(x0, y0);
                for (int i = 2; i + 1 < p.length; i += 2) {
                    path.lineTo(p[i] * w, p[i + 1] * h);
                }
                canvas.drawPath(path, strokePaint);
                break;
        }
    }
}
