/*
 * Binds each picture-book recording entity to a list row, showing the name, recording time and
 * avatar on every row. A row with an empty score shows the status text and hides the star badge
 * and action bar. A scored row shows the score, a star badge that getNStar picks from the score
 * band, the play and like counts, and the like icon. Taps on the like area go to the listener set
 * through setOnZanClickListener. That field is read at tap time, so the listener can be set before
 * or after rows are bound.
 */
package com.dalmezo.edu.ui.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.adapter.BaseViewHolder;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.PictbookRecordEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PbMyRecordingAdapter extends BaseQuickAdapter<PictbookRecordEntity, BaseViewHolder> {


    public PbMyRecordingAdapter(int layoutResId, @Nullable List<PictbookRecordEntity> data) {
        super(layoutResId, data);
    }

    /**
     * Both branches set the mark text and the visibility of the star and action views, so a
     * recycled row never keeps the other branch's state.
     */
    @Override
    protected void convert(BaseViewHolder helper, PictbookRecordEntity entity, final int position) {
        helper.setText(R.id.pbmri_tv_name, entity.getName())
                .setText(R.id.pbmri_tv_time, entity.getSoundrecordingtime());
        if (TextUtils.isEmpty(entity.getScore())) {
            helper.setText(R.id.pbmri_tv_mark, entity.getStatus())
                    .setVisible(R.id.pbmri_iv_star, false)
                    .setVisible(R.id.pbmri_ll_action, false);

        } else {
            // The score is text: the mark shows it followed by a suffix literal, and parseInt
            // turns it into the number for getNStar, so a non-empty score is expected to be an
            // integer string. For example, "85" gives the amazing badge.
            helper.setText(R.id.pbmri_tv_mark, entity.getScore() + "分")
                    .setVisible(R.id.pbmri_iv_star, true)
                    .setImageResource(R.id.pbmri_iv_star, getNStar(Integer.parseInt(entity.getScore())))
                    .setVisible(R.id.pbmri_ll_action, true)
                    .setText(R.id.pbmri_tv_play_num, String.valueOf(entity.getVolumecount()))
                    .setText(R.id.pbmri_tv_zan_num, String.valueOf(entity.getPraisecount()))
                    .setImageResource(R.id.pbmri_iv_zan_img, entity.isIspraise() ? R.mipmap.ic_pb_zan_select : R.mipmap.ic_pb_zan_unselect);

            // The click reports the position captured when the row was bound; with no listener set
            // the tap is ignored.
            helper.getView(R.id.pbmri_ll_zan).setOnClickListener(view -> {
                if (mOnZanClickListener != null)
                    mOnZanClickListener.onZanClick(position);
            });
        }
        // The avatar loads in both branches, after the branch-specific views are set.
        ImageLoader.load(mContext, entity.getImageurl(), ((RoundedImageView) helper.getView(R.id.pbmri_iv_avter)));
    }


    public void setOnZanClickListener(OnZanClickListener listener) {
        this.mOnZanClickListener = listener;
    }


    /**
     * Maps a score to a badge in ten-point bands starting at 60: below 60 is keeptry, 60–69 good,
     * 70–79 great, 80–89 amazing, 90–99 excellent, and 100 or more perfect. For example, 75 fails
     * the <60 and <70 tests and passes <80, giving great.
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

    /**
     * Stays null until setOnZanClickListener is called, which is why the click handler checks it.
     */
    private OnZanClickListener mOnZanClickListener;

    public interface OnZanClickListener {
        void onZanClick(int position);
    }

}
