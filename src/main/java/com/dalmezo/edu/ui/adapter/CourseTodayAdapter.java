/*
 * Binds today's course rows in a ListView-style adapter with weekday, time and course text. It
 * colours the course, weekday, time and status text grey when the class has been held and dark
 * otherwise.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.CourseEntity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class CourseTodayAdapter extends CommonAdapter<CourseEntity> {

    /**
     * Text colour for rows whose class has already been held.
     */
    private int hadColor = Color.parseColor("#A8A8A8");

    /**
     * Text colour applied to rows whose class has not been held yet.
     */
    private int notHadColor1 = Color.parseColor("#3E3A39");
    private int notHadColor2 = Color.parseColor("#7E7E7E");

    public CourseTodayAdapter(Context context, int layoutId, List<CourseEntity> list) {
        super(context, layoutId, list);
    }

    @Override
    protected void convert(ViewHolder viewHolder, CourseEntity courseEntity, int i) {
        // Weekday and time come straight from the entity with no formatting.
        viewHolder.setText(R.id.cui_tv_week, courseEntity.getWhichweek())
                .setText(R.id.cui_tv_time, courseEntity.getCoursetime());

        // AI course types show only the type. Otherwise the course name is shown, and if both are
        // empty the text is cleared.
        if (!TextUtils.isEmpty(courseEntity.getCoursetype()) && ("Ai互动课".equals(courseEntity.getCoursetype())
                || "AI互动课".equals(courseEntity.getCoursetype()))) {
            viewHolder.setText(R.id.cui_tv_course, courseEntity.getCoursetype());
        } else if (!TextUtils.isEmpty(courseEntity.getCoursename())) {

            viewHolder.setText(R.id.cui_tv_course, courseEntity.getCoursename());
        } else {
            viewHolder.setText(R.id.cui_tv_course, "");
        }
        // All four text views get the same colour, so a held class reads as one greyed-out row.
        // The status view's text itself is not set here.
        if (courseEntity.isIshadclass()) {
            viewHolder.setTextColor(R.id.cui_tv_course, hadColor)
                    .setTextColor(R.id.cui_tv_week, hadColor)
                    .setTextColor(R.id.cui_tv_time, hadColor)
                    .setTextColor(R.id.cui_tv_status, hadColor);

        } else {
            viewHolder.setTextColor(R.id.cui_tv_course, notHadColor1)
                    .setTextColor(R.id.cui_tv_week, notHadColor1)
                    .setTextColor(R.id.cui_tv_time, notHadColor1)
                    .setTextColor(R.id.cui_tv_status, notHadColor1);
        }
    }
}
