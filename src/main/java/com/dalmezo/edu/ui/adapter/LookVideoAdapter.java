/*
 * Binds each video entry to a row through the shared BaseQuickAdapter base; the row shows only a
 * rounded image loaded from the entry's image URL.
 */
package com.dalmezo.edu.ui.adapter;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.adapter.BaseViewHolder;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.VideoEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class LookVideoAdapter extends BaseQuickAdapter<VideoEntity, BaseViewHolder> {
    public LookVideoAdapter(int layoutResId, @Nullable List<VideoEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoEntity item, int position) {
        // The view is taken as a RoundedImageView, so the layout's lvi_iv_image must be of that
        // type or the cast fails.
        RoundedImageView imageView = helper.getView(R.id.lvi_iv_image);
        ImageLoader.load(mContext, item.getImageurl(), imageView);
    }
}
