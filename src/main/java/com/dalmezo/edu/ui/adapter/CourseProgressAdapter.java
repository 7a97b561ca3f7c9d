/*
 * Binds course progress rows with a scheme name, a started/total lesson count and a horizontal
 * bar. The bar's width is the started share of a full width that is computed once in the
 * constructor.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.CourseProgressEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class CourseProgressAdapter extends CommonAdapter<CourseProgressEntity> {

    private int course_full_width;

    public CourseProgressAdapter(Context context, int layoutId, List<CourseProgressEntity> list) {
        super(context, layoutId, list);
        // The full bar width is the window width minus 30dp, so 1080 px minus 90 px at density 3
        // gives 990 px.
        course_full_width = CommUtil.getWindowPixel(mContext)[0] - (int) CommUtil.dp2Px(mContext, 30);
    }

    @Override
    protected void convert(ViewHolder viewHolder, CourseProgressEntity courseProgressEntity, int i) {

        viewHolder.setText(R.id.csi_tv_name, courseProgressEntity.getSchemename())
                .setText(R.id.csi_tv_course_num, "课时数：" + courseProgressEntity.getStartcoursecount() +
                        "/" + courseProgressEntity.getEndcoursecount());

        View mSchedule = viewHolder.getView(R.id.csi_v_schedule);
        // With no lessons started, the bar's width is set to 0.
        if (courseProgressEntity.getStartcoursecount() > 0) {
            // The layout params are changed and then reassigned so the view requests a new layout
            // with the new width.
            ViewGroup.LayoutParams params = mSchedule.getLayoutParams();
            float factor = courseProgressEntity.getStartcoursecount();
            // Reaching or passing the total gives a full bar, which also covers a total of 0
            // without dividing by it. Otherwise 3 of 10 lessons on 990 px gives 297 px.
            if (factor >= courseProgressEntity.getEndcoursecount()) {
                params.width = course_full_width;
            } else {
                params.width = (int) ((factor / (float) courseProgressEntity.getEndcoursecount()) * course_full_width);
            }
            params.height = (int) CommUtil.dp2Px(mContext, 10);
            mSchedule.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = mSchedule.getLayoutParams();
            params.width = 0;
            mSchedule.setLayoutParams(params);
        }
    }
}
