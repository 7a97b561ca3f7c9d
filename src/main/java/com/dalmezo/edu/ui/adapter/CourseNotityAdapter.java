/*
 * Binds course notification rows with a time, a title, HTML content and a fixed details link.
 * Tapping the link opens the class time detail screen for the notification's course time.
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

public class CourseNotityAdapter extends BaseQuickAdapter<NotifyEntity, BaseViewHolder> {

    public CourseNotityAdapter(int layoutResId, @Nullable List<NotifyEntity> data) {
        super(layoutResId,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NotifyEntity item, int position) {
        helper.setText(R.id.ni_tv_time,item.getCreatetimestr())
                .setText(R.id.ni_tv_title,item.getTitle())
                .setText(R.id.ni_tv_detail,"查看详情")
                .setOnClickListener(R.id.ni_tv_detail,view -> {
                    // Only a positive course time id opens the detail screen. The CourseEntity
                    // passed under the "course" extra carries just that id.
                    if(item.getCoursetimeid()>0){
                        CourseEntity course=new CourseEntity();
                        course.setCoursetimeid(item.getCoursetimeid());
                        Intent intent=new Intent(mContext,ClassTimeDetailActivity.class);
                        intent.putExtra("course",course);
                        mContext.startActivity(intent);
                    }
                });
        TextView content=helper.getView(R.id.ni_tv_content);
        // The content is parsed as HTML, so markup in the notification renders as styled text.
        content.setText(Html.fromHtml(item.getContent()));
    }
}
