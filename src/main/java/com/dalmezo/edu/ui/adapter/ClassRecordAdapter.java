/*
 * Binds class record rows. Each row shows the date part of the record time, the weekday, the class
 * time, the course stage and the course name. It colours its left block by row position, fills
 * five medal images according to the medal count and hides the status image. All of this happens
 * in convert on each bind, with the two colour fields used as fixed row colours.
 */
package com.dalmezo.edu.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.adapter.BaseViewHolder;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.ClassRecordEntity;

import java.util.List;

public class ClassRecordAdapter extends BaseQuickAdapter<ClassRecordEntity, BaseViewHolder> {

    private int mColorRed = Color.parseColor("#FF7878");

    private int mColorGreen = Color.parseColor("#96CC59");

    public ClassRecordAdapter(int layoutResId, List<ClassRecordEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassRecordEntity item, int position) {
        // The date is the text before the first space of havingtime. If havingtime is null the
        // call throws, the exception is swallowed and the date stays empty.
        String date = "";
        try {
            date = item.getHavingtime().split(" ")[0];
        } catch (Exception e) {
        }
        // Rows alternate colours by adapter position: position 0 is red, 1 is green, 2 is red, and
        // so on.
        if (position % 2 == 0) {
            helper.setBackgroundColor(R.id.thi_ll_left_bg, mColorRed);
        } else {
            helper.setBackgroundColor(R.id.thi_ll_left_bg, mColorGreen);
        }

        helper.setText(R.id.thi_tv_left_date, date)
                .setText(R.id.thi_tv_left_week, item.getWhichweek())
                .setText(R.id.thi_tv_left_time, item.getHavingclasstimes())
                .setText(R.id.thi_tv_course_time, item.getCoursestage());

        // For the AI course type in either capitalisation, the name becomes the type joined to the
        // course name by a dash, for example the type plus "-Math" when the name is Math, or the
        // type alone when the name is empty. Other types show just the course name, and nothing is
        // set when that name is empty.
        if (!TextUtils.isEmpty(item.getCoursetype()) && ("Ai互动课".equals(item.getCoursetype())
                || "AI互动课".equals(item.getCoursetype()))) {
            helper.setText(R.id.thi_tv_course_name, item.getCoursetype() + (!TextUtils.isEmpty(item.getCoursename()) ? "-" + item.getCoursename() : ""));
        } else if (!TextUtils.isEmpty(item.getCoursename())) {

            helper.setText(R.id.thi_tv_course_name, item.getCoursename());
        }

        // The medal value fills that many stars, starting from the first, with the gold image and
        // the rest with the empty image, so 3 makes stars one to three gold and stars four and
        // five empty. Values outside 0 to 5 leave the images as they were.
        switch (item.getMedal()){
            case 0:
                helper.setImageResource(R.id.thi_iv_star_1,R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_2,R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_3,R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_4,R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_5,R.mipmap.ic_img_null);
                break;
            case 1:
                helper.setImageResource(R.id.thi_iv_star_1,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_2,R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_3,R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_4,R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_5,R.mipmap.ic_img_null);
                break;
            case 2:
                helper.setImageResource(R.id.thi_iv_star_1,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_2,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_3,R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_4,R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_5,R.mipmap.ic_img_null);
                break;
            case 3:
                helper.setImageResource(R.id.thi_iv_star_1,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_2,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_3,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_4,R.mipmap.ic_img_null);
                helper.setImageResource(R.id.thi_iv_star_5,R.mipmap.ic_img_null);
                break;
            case 4:
                helper.setImageResource(R.id.thi_iv_star_1,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_2,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_3,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_4,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_5,R.mipmap.ic_img_null);
                break;
            case 5:
                helper.setImageResource(R.id.thi_iv_star_1,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_2,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_3,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_4,R.mipmap.ic_gold);
                helper.setImageResource(R.id.thi_iv_star_5,R.mipmap.ic_gold);
                break;
            default:
                break;
        }

        // The status image is hidden on every row.
        helper.setVisible(R.id.thi_iv_status,false);
    }

}
