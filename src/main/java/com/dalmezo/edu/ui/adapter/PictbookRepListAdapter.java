/*
 * Binds picture-book recording entities into the same row ids as the personal recording list, but
 * always as scored rows. Each row gets the name, the score with a suffix, the recording time, a
 * star badge from the score band and the avatar, while the action bar stays hidden. No click
 * handling is attached, so the rows are display-only.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;

import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.PictbookRecordEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class PictbookRepListAdapter extends CommonAdapter<PictbookRecordEntity> {

    public PictbookRepListAdapter(Context context, int layoutId, List<PictbookRecordEntity> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder helper, PictbookRecordEntity entity, final int position) {
        // Every entity is treated as scored, so the list is expected to hold only entries whose
        // score is an integer string. For example, "62" passes through parseInt to getNStar and
        // gives the good badge.
        helper.setText(R.id.pbmri_tv_name, entity.getName())
                .setText(R.id.pbmri_tv_mark, entity.getScore() + "分")
                .setText(R.id.pbmri_tv_time, entity.getSoundrecordingtime())
                .setVisible(R.id.pbmri_iv_star, true)
                .setImageResource(R.id.pbmri_iv_star, getNStar(Integer.parseInt(entity.getScore())))
                .setVisible(R.id.pbmri_ll_action, false);
        ImageLoader.load(mContext, entity.getImageurl(), ((RoundedImageView) helper.getView(R.id.pbmri_iv_avter)));
    }


    /**
     * Uses the same bands as the personal recording list. Below 60 is keeptry, each further ten
     * points steps up one badge, and 100 or more falls through every < test to perfect. For
     * example, 91 gives excellent.
     */
    private int getNStar(int n) {
        if (n < 60) {
            return R.mipmap.ic_pb_star_keeptry;
        } else if (n < 70) {
            return R.mipmap.ic_pb_star_good;
        } else if (n < 80) {
            return R.mipmap.ic_pb_star_great;
        } else if (n < 90) {
            return R.mipmap.ic_pb_star_amazing;
        } else if (n < 100) {
            return R.mipmap.ic_pb_star_excellent;
        } else {
            return R.mipmap.ic_pb_star_perfect;
        }
    }
}
