/*
 * Renders each CommonEntity as a round selector label whose background and text colour follow its
 * select flag, and reports taps by position to a single listener. The adapter only reads the flag
 * and never changes it. For the highlight to move, the tap handler must update the entities and
 * refresh the list.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.CommonEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class PictBookSelectAdapter extends CommonAdapter<CommonEntity> {


    public PictBookSelectAdapter(Context context, int layoutId, List<CommonEntity> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder helper, CommonEntity item, final int position) {
        TextView tvSelector = helper.getView(R.id.rpbi_tv_selector);
        tvSelector.setText(item.getName());
        // Both branches set the background and the colour, so a reused view never keeps another
        // item's look: selected items get white text on dark blue, all others black text on dark
        // gray.
        if (item.isSelect()) {
            tvSelector.setBackgroundResource(R.drawable.bg_dark_blue_circle);
            tvSelector.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            tvSelector.setBackgroundResource(R.drawable.bg_dark_gray_circle);
            tvSelector.setTextColor(Color.parseColor("#000000"));
        }
        tvSelector.setOnClickListener(view -> {
            if (mOnItemClickLinstner != null)
                mOnItemClickLinstner.onItemClick(position);
        });
    }

    /**
     * Replaces any earlier listener rather than adding one, since only one is held.
     */
    public void addOnItemClickLinstner(OnItemClickLinstner onItemClickLinstner) {
        this.mOnItemClickLinstner = onItemClickLinstner;
    }

    private OnItemClickLinstner mOnItemClickLinstner;

    public interface OnItemClickLinstner {
        void onItemClick(int position);
    }
}
