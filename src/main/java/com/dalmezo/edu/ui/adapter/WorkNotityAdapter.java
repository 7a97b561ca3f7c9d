/*
 * Binds work notifications to rows showing the creation time, the title, a fixed detail-link label
 * and HTML-rendered content. Tapping the label opens the class-time detail screen for the
 * notification's course time, but only when one is set.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.adapter.BaseViewHolder;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.CourseEntity;
import com.dalmezo.edu.entity.NotifyEntity;
import com.dalmezo.edu.ui.activity.ClassTimeDetailActivity;

import java.util.List;

public class WorkNotityAdapter extends BaseQuickAdapter<NotifyEntity, BaseViewHolder> {

    public WorkNotityAdapter(int layoutResId, @Nullable List<NotifyEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NotifyEntity entity, final int position) {
        helper.setText(R.id.ni_tv_time, entity.getCreatetimestr())
                .setText(R.id.ni_tv_title, entity.getTitle())
                .setText(R.id.ni_tv_detail, "查看详情")
                .setOnClickListener(R.id.ni_tv_detail, view -> {
                    // A course time id of zero or less means no linked class, and the tap then
                    // does nothing.
                    if (entity.getCoursetimeid() > 0) {
                        // Only the course time id is copied into a new CourseEntity, which goes
                        // under the "course" extra; putExtra accepts it only as a Serializable or
                        // Parcelable.
                        CourseEntity course = new CourseEntity();
                        course.setCoursetimeid(entity.getCoursetimeid());
                        Intent intent = new Intent(mContext, ClassTimeDetailActivity.class);
                        intent.putExtra("course", course);
                        mContext.startActivity(intent);
                    }
                });
        TextView tvContent = helper.getView(R.id.ni_tv_content);
        // Content is parsed as HTML, so markup in the notification text is shown as formatting
        // rather than raw tags.
        tvContent.setText(Html.fromHtml(entity.getContent()));
    }
}
