/*
 * Builds a title bar from an inflated layout holding a finish button, a title, a page counter and
 * a top-right button whose job switches between toggling play mode and a separate action. Two
 * flags hold the shared state: mTopRightActionIsPlayMode decides what a top-right tap does, and
 * mPlayModeIsAuto tracks the current mode. The moveLastPage methods rearrange icons and visibility
 * for the last page and back. onClick turns taps into calls on the single registered
 * OnTitleActionChangeListener. setAllPage must be called before setPage for the counter to show
 * the right total.
 */
package com.dalmezo.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.edu.R;

public class PictbookRecordTitleView extends LinearLayout implements View.OnClickListener {

    private ImageView mPrtvIvFinish, mPrtvIvVoiceMode;
    private TextView mPrtvTvTitle, mPrtvTvPage;

    /**
     * Total shown after the slash by setPage; it stays 0 until setAllPage is called.
     */
    private int mAllPage = 0;
    /**
     * When true, a top-right tap flips play mode; when false, it calls onClickTopRAction instead.
     * Only the moveLastPageAndShowShare overloads change it.
     */
    private boolean mTopRightActionIsPlayMode;
    private boolean mPlayModeIsAuto;

    public PictbookRecordTitleView(Context context) {
        this(context, null);
    }

    public PictbookRecordTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictbookRecordTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView(context, attrs);
    }

    private void iniView(Context context, AttributeSet attrs) {

        // Passing this with attach set to true makes the layout's views children of this
        // LinearLayout, so the findViewById calls below find them.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pictbook_record_title, this, true);

        mPrtvIvFinish = (ImageView) view.findViewById(R.id.prtv_iv_finish);
        mPrtvTvTitle = (TextView) view.findViewById(R.id.prtv_tv_title);
        mPrtvIvVoiceMode = (ImageView) view.findViewById(R.id.prtv_iv_voice_mode);
        mPrtvTvPage = (TextView) view.findViewById(R.id.prtv_tv_page);

        // Both flags start true, so the first top-right tap switches play mode to non-auto.
        mTopRightActionIsPlayMode = true;
        mPlayModeIsAuto = true;

        mPrtvIvFinish.setOnClickListener(this);
        mPrtvIvVoiceMode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.prtv_iv_voice_mode:
                if (mTopRightActionIsPlayMode) {
                    mPlayModeIsAuto = !mPlayModeIsAuto;
                    // The icon is chosen from the new value, and the listener is told only after
                    // the flag and icon have changed, so isAutoPlayMode() already returns the new
                    // mode inside onChangePlayMode.
                    mPrtvIvVoiceMode.setImageResource(mPlayModeIsAuto ? R.mipmap.ic_pb_play_mode_shoud : R.mipmap.ic_pb_play_mode_aotu);
                    if (mOnTitleActionChangeListener != null) {
                        mOnTitleActionChangeListener.onChangePlayMode(mPlayModeIsAuto);
                    }
                } else {
                    if (mOnTitleActionChangeListener != null) {
                        mOnTitleActionChangeListener.onClickTopRAction();
                    }
                }
                break;

            case R.id.prtv_iv_finish:
                if (mOnTitleActionChangeListener != null) {
                    mOnTitleActionChangeListener.onClickFinish();
                }
                break;
        }
    }

    public void setAllPage(int allPage) {
        this.mAllPage = allPage;
    }

    public void setTitle(String title) {
        mPrtvTvTitle.setText(title);
    }

    /**
     * Example: after setAllPage(12), setPage(3) shows "3/12"; without setAllPage it shows "3/0".
     */
    public void setPage(int page) {
        mPrtvTvPage.setText(page + "/" + mAllPage);
    }

    /**
     * On the last page this hides everything but the finish button. Unlike the overloads below, it
     * leaves mTopRightActionIsPlayMode and the top-right icon untouched.
     */
    public void moveLastPage(boolean isLastPage) {
        if (isLastPage) {
            mPrtvIvFinish.setImageResource(R.mipmap.ic_activity_close_gary);
            mPrtvTvTitle.setVisibility(GONE);
            mPrtvIvVoiceMode.setVisibility(GONE);
            mPrtvTvPage.setVisibility(GONE);
        } else {
            mPrtvIvFinish.setImageResource(R.mipmap.ic_pb_book_close);
            mPrtvTvTitle.setVisibility(View.VISIBLE);
            mPrtvIvVoiceMode.setVisibility(View.VISIBLE);
            mPrtvTvPage.setVisibility(View.VISIBLE);
        }
    }

    public void moveLastPageAndShowShare(boolean isLastPage) {
        if (isLastPage) {
            // From here a top-right tap goes to onClickTopRAction instead of toggling play mode.
            mTopRightActionIsPlayMode = false;
            mPrtvIvFinish.setImageResource(R.mipmap.ic_activity_close_gary);
            mPrtvTvTitle.setVisibility(GONE);
            mPrtvIvVoiceMode.setVisibility(VISIBLE);
            mPrtvIvVoiceMode.setImageResource(R.mipmap.ic_pb_report_share);
            mPrtvTvPage.setVisibility(GONE);
        } else {
            mTopRightActionIsPlayMode = true;
            mPrtvIvFinish.setImageResource(R.mipmap.ic_pb_book_close);
            mPrtvTvTitle.setVisibility(View.VISIBLE);
            mPrtvIvVoiceMode.setVisibility(View.VISIBLE);
            // Restores the play-mode icon from the saved mode, because the last-page branch
            // replaced it with the share icon.
            mPrtvIvVoiceMode.setImageResource(mPlayModeIsAuto ? R.mipmap.ic_pb_play_mode_shoud : R.mipmap.ic_pb_play_mode_aotu);
            mPrtvTvPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as the one-argument overload, except that showShare false hides the top-right button on
     * the last page; the flag still turns false either way.
     */
    public void moveLastPageAndShowShare(boolean isLastPage, boolean showShare) {
        if (isLastPage) {
            mTopRightActionIsPlayMode = false;
            mPrtvIvFinish.setImageResource(R.mipmap.ic_activity_close_gary);
            mPrtvTvTitle.setVisibility(GONE);
            if (showShare) {
                mPrtvIvVoiceMode.setVisibility(VISIBLE);
                mPrtvIvVoiceMode.setImageResource(R.mipmap.ic_pb_report_share);
            } else {
                mPrtvIvVoiceMode.setVisibility(GONE);
            }
            mPrtvTvPage.setVisibility(GONE);
        } else {
            mTopRightActionIsPlayMode = true;
            mPrtvIvFinish.setImageResource(R.mipmap.ic_pb_book_close);
            mPrtvTvTitle.setVisibility(View.VISIBLE);
            mPrtvIvVoiceMode.setVisibility(View.VISIBLE);
            mPrtvIvVoiceMode.setImageResource(mPlayModeIsAuto ? R.mipmap.ic_pb_play_mode_shoud : R.mipmap.ic_pb_play_mode_aotu);
            mPrtvTvPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reflects the most recent toggle and starts out true.
     */
    public boolean isAutoPlayMode() {
        return mPlayModeIsAuto;
    }

    /**
     * Holds at most one listener, and a later set replaces it. While it is null, taps still toggle
     * the play mode and icon, but nothing else happens.
     */
    private OnTitleActionChangeListener mOnTitleActionChangeListener;

    public void setOnTitleActionChangeListener(OnTitleActionChangeListener onTitleActionChangeListener) {
        this.mOnTitleActionChangeListener = onTitleActionChangeListener;
    }

    /**
     * onChangePlayMode receives the new mode after a toggle. onClickTopRAction fires for top-right
     * taps outside the play-mode role, and onClickFinish fires for the finish button.
     */
    public interface OnTitleActionChangeListener {
        void onChangePlayMode(boolean autoMode);

        void onClickTopRAction();

        void onClickFinish();
    }
}
