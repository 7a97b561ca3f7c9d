/*
 * Binds video entities to rows showing the cover image, the name and the browsing volume, with no
 * click handling attached.
 */
package com.dalmezo.edu.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.adapter.BaseViewHolder;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.VideoEntity;

import java.util.List;

public class StudySongAdapter extends BaseQuickAdapter<VideoEntity,BaseViewHolder > {

    public StudySongAdapter(int layoutResId, @Nullable List<VideoEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoEntity entity, final int position) {
        ImageView ivImg = helper.getView(R.id.ssi_iv_img);
        ImageLoader.load(mContext,entity.getImageurl(),ivImg);
        // Concatenating with an empty string turns the browsing volume into its decimal text; for
        // example, 1200 is shown as "1200".
        helper.setText(R.id.ssi_tv_name,entity.getName())
                .setText(R.id.ssi_tv_num,""+entity.getBrowsingvolume());
    }
}
