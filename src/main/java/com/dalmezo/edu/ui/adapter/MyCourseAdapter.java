/*
 * Lists the user's courses, each with a cover image, the course name and a status badge chosen by
 * comparing the course's status text with three fixed labels.
 */
package com.dalmezo.edu.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.CourseEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MyCourseAdapter extends CommonAdapter<CourseEntity> {
    public MyCourseAdapter(Context context, int layoutId, List<CourseEntity> datas) {
        super(context, layoutId, datas);

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(ViewHolder holder, CourseEntity courseEntity, int pos) {

        // The cover is loaded from the course's image URL into the rounded view.
        RoundedImageView imageView = holder.getView(R.id.mci_iv_course_img);
        ImageLoader.load(mContext, courseEntity.getCourseimge(), imageView);
        holder.setText(R.id.mci_tv_course_name, courseEntity.getCoursename());

        // The status must exactly match one of the three labels. For empty or other text the badge
        // is cleared.
        holder.setImageResource(R.id.mci_iv_course_status, 0);
        // The null-or-empty check runs before equals, so a missing status never leads to a method
        // call on null.
        if (!TextUtils.isEmpty(courseEntity.getStatus())) {
            // Each label has its own icon: 上课中 maps to ic_course_skz, 已结课 to ic_course_yjk and 未开课
            // to ic_course_wkk. Matching is exact, so extra spaces leave the badge cleared.
            if (courseEntity.getStatus().equals("上课中")) {
                holder.setImageResource(R.id.mci_iv_course_status, R.mipmap.ic_course_skz);
            } else if (courseEntity.getStatus().equals("已结课")) {
                holder.setImageResource(R.id.mci_iv_course_status, R.mipmap.ic_course_yjk);
            } else if (courseEntity.getStatus().equals("未开课")) {
                holder.setImageResource(R.id.mci_iv_course_status, R.mipmap.ic_course_wkk);
            }
        }
    }

}
