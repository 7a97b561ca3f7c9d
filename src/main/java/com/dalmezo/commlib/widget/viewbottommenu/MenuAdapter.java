/*
 * Binds each MenuItem to one row of the list, putting its icon resource and its text into that
 * row's image and text views.
 */
package com.dalmezo.commlib.widget.viewbottommenu;

import android.content.Context;

import com.dalmezo.commlib.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class MenuAdapter extends CommonAdapter<MenuItem> {
    public MenuAdapter(Context context, int layoutId, List<MenuItem> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, MenuItem item, int position) {
        // Both setters act on the same row's holder through chained calls.
        viewHolder
                .setImageResource(R.id.trm_menu_item_icon, item.getIcon())
                .setText(R.id.trm_menu_item_text, item.getText());
    }


}
