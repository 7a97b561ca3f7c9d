/*
 * Binds school notifications to list rows: it fills in the creation time text and the title, and
 * loads the notification image into a rounded view. Rows are display-only, with no listeners
 * attached and the position unused.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;

import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.NotifyEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SchoolNotityAdapter extends CommonAdapter<NotifyEntity> {

    public SchoolNotityAdapter(Context context, int layoutId, List<NotifyEntity> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder helper, NotifyEntity entity, final int position) {
        helper.setText(R.id.sni_tv_time, entity.getCreatetimestr())
                .setText(R.id.sni_tv_title, entity.getTitle());
        ImageLoader.load(mContext, entity.getImageurl(), ((RoundedImageView) helper.getView(R.id.sni_iv_img)));
    }
}
