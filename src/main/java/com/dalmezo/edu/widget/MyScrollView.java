/*
 * Reports every vertical scroll change of a NestedScrollView to one optional listener.
 */
package com.dalmezo.edu.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

/**
 * 可监听滚动位置的 NestedScrollView（绘本详情页的标题栏随滚动变色）
 */
public class MyScrollView extends NestedScrollView {

    private OnScrollListener mOnScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only t, the new vertical offset, is passed on; horizontal values and old offsets are
        // dropped.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(t);
        }
    }

    /**
     * One listener at a time; passing null stops callbacks.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.mOnScrollListener = listener;
    }

    /**
     * 滚动回调
     */
    public interface OnScrollListener {
        /**
         * @param scrollY 当前纵向滚动距离(px)
         */
        void onScroll(int scrollY);
    }
}
