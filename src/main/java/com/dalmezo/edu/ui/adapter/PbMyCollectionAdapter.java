/*
 * Lists the picture books the user has collected, each with a rounded cover, name, level, page
 * count and view count.
 */
package com.dalmezo.edu.ui.adapter;

import android.annotation.SuppressLint;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.adapter.BaseViewHolder;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PbMyCollectionAdapter extends BaseQuickAdapter<PictbookInfoEntity, BaseViewHolder> {

    public PbMyCollectionAdapter(@LayoutRes int layoutResId, @Nullable List<PictbookInfoEntity> data) {
        super(layoutResId, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, PictbookInfoEntity item, int position) {
        RoundedImageView image = helper.getView(R.id.pbmci_iv_icon);
        ImageLoader.load(mContext, item.getImageurl(), image);
        // The page count gets the 页 suffix, so 12 becomes "12页". The view count goes through
        // String.valueOf so it is shown as text.
        helper.setText(R.id.pbmci_tv_name, item.getName())
                .setText(R.id.pbmci_tv_pb_k, item.getLevel())
                .setText(R.id.pbmci_tv_pb_yema, item.getReadpicturecount() + "页")
                .setText(R.id.pbmci_tv_pb_look_num, String.valueOf(item.getBrowsevolume()));
    }
}
