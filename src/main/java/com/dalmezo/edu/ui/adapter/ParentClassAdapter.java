/*
 * Lists parent-class items as rows with an image, a title, a view count and a short form of the
 * send time.
 */
package com.dalmezo.edu.ui.adapter;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.adapter.BaseViewHolder;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.ParentClassEntity;

import java.util.List;

public class ParentClassAdapter extends BaseQuickAdapter<ParentClassEntity, BaseViewHolder> {

    public ParentClassAdapter(@LayoutRes int layoutResId, @Nullable List<ParentClassEntity> data) {
        super(layoutResId, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, ParentClassEntity item, int position) {
        ImageView image = helper.getView(R.id.pci_iv_img);
        ImageLoader.load(mContext, item.getImgurl(), image);

        // Joining the count to an empty string makes it display as text. substring(5, 10) keeps
        // the five characters at indexes 5 to 9 of the time, so the time must have at least 10
        // characters.
        helper.setText(R.id.pci_iv_title, item.getTitle())
                .setText(R.id.pci_tv_see_num, "" + item.getHadnum())
                .setText(R.id.pci_tv_send_time, item.getTime().substring(5, 10));
    }
}
