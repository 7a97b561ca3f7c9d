/*
 * Wraps an AlertDialog holding four text fields and an OK button. setupCourseData fills the
 * fields, show displays the dialog and OK dismisses it. The same instance can be filled and shown
 * again.
 */
package com.dalmezo.edu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmezo.edu.R;

/**
 * AI互动课提示对话框：此类课程没有课次详情，只显示课程信息和上课方式
 */
public class CourseNoticeDialog {

    private AlertDialog mDialog;
    private TextView mTvType;
    private TextView mTvName;
    private TextView mTvStage;
    private TextView mTvWay;

    public CourseNoticeDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_course_notice, null);
        mTvType = view.findViewById(R.id.cnd_tv_type);
        mTvName = view.findViewById(R.id.cnd_tv_name);
        mTvStage = view.findViewById(R.id.cnd_tv_stage);
        mTvWay = view.findViewById(R.id.cnd_tv_way);
        // Errors from dismiss are swallowed.
        view.findViewById(R.id.cnd_tv_ok).setOnClickListener(v -> {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
        });
        // Built in the constructor, so mDialog is set before any click can arrive.
        mDialog = new AlertDialog.Builder(context).setView(view).create();
    }

    /**
     * 设置显示的课程信息
     *
     * @param coursetype     课程类型, 例如 AI互动课
     * @param coursename     课程名称
     * @param coursestage    课程阶段
     * @param havingclassway 上课方式
     */
    public void setupCourseData(String coursetype, String coursename, String coursestage, String havingclassway) {
        // Can be called before or after show; the texts update in place.
        mTvType.setText(coursetype);
        mTvName.setText(coursename);
        mTvStage.setText(coursestage);
        mTvWay.setText(havingclassway);
    }

    public void show() {
        try {
            // Repeated calls do not show it twice; exceptions from show are ignored, and the
            // window background is cleared after show.
            if (!mDialog.isShowing()) {
                mDialog.show();
                if (mDialog.getWindow() != null) {
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        } catch (Exception e) {
        }
    }
}
