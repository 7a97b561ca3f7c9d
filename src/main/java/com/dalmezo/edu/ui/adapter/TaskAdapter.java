/*
 * Binds homework entities to rows showing the date, weekday, time range, course name and course
 * stage text, followed by a five-slot star rating. The star count from getStar selects one case,
 * which fills the first n slots with the gold image and the rest with an empty image. Each case
 * writes all five slots, so for counts 0 to 5 a recycled row shows none of its previous item's
 * stars. The position argument is not used.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;

import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.HomeworkEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class TaskAdapter extends CommonAdapter<HomeworkEntity> {


    public TaskAdapter(Context context, int layoutId, List<HomeworkEntity> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Runs on every bind, including when a row is reused for another item, so each view it touches
     * has to be rewritten on every path to avoid stale content.
     */
    @Override
    protected void convert(ViewHolder helper, HomeworkEntity item, final int position) {
        helper.setText(R.id.thi_tv_left_date, item.getDate())
                .setText(R.id.thi_tv_left_week, item.getWeek())
                .setText(R.id.thi_tv_left_time, item.getTimeRange())
                .setText(R.id.thi_tv_course_name, item.getCoursename())
                .setText(R.id.thi_tv_course_time, item.getCoursetage());
        // Only counts 0 to 5 have a case; any other star value matches none and leaves all five
        // images untouched, so a reused row keeps the stars it showed before. For example, getStar
        // returning 3 sets slots 1–3 to gold and slots 4 and 5 to the empty image.
        switch (item.getStar()) {
            case 1:
                helper.setImageResource(R.id.thi_iv_star_1, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_2, R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_3, R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_4, R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_5, R.mipmap.ic_img_null);
                break;
            case 2:
                helper.setImageResource(R.id.thi_iv_star_1, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_2, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_3, R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_4, R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_5, R.mipmap.ic_img_null);
                break;
            case 3:
                helper.setImageResource(R.id.thi_iv_star_1, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_2, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_3, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_4, R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_5, R.mipmap.ic_img_null);
                break;
            case 4:
                helper.setImageResource(R.id.thi_iv_star_1, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_2, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_3, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_4, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_5, R.mipmap.ic_img_null);
                break;
            case 5:
                helper.setImageResource(R.id.thi_iv_star_1, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_2, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_3, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_4, R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_5, R.mipmap.ic_gold);
                break;
            // Zero writes the empty image to every slot, which clears a row that showed stars when
            // it is reused for an unrated item.
            case 0:
                helper.setImageResource(R.id.thi_iv_star_1, R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_2, R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_3, R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_4, R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_5, R.mipmap.ic_img_null);
                break;

        }
    }
}
