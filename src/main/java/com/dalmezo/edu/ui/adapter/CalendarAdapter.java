/*
 * Binds calendar cells in a RecyclerView list. Each CalendarEntity's type decides which of the
 * month label, divider line and day label are visible and what text they carry. Its selector value
 * then decides the day label's background and text colour. Both decisions run in convert, layout
 * by type first and styling by selector second, so a cell's colours are applied independently of
 * its type.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;
import android.graphics.Color;

import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.CalendarEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

@Deprecated
public class CalendarAdapter extends CommonAdapter<CalendarEntity> {

    public CalendarAdapter(Context context, int layoutId, List<CalendarEntity> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, CalendarEntity entity, int pos) {
        // Type -1 hides all three views and sets no text, giving an empty cell. Type 1 shows the
        // month number with the month suffix, type 2 shows a blank month, and any other type hides
        // the month but keeps the line and the day.
        if (entity.getType() == -1) {
            holder.setVisible(R.id.cia_tv_month,false)
                    .setVisible(R.id.cia_v_line,false)
                    .setVisible(R.id.cia_tv_day,false);
        } else if (entity.getType() == 1) {
            holder.setVisible(R.id.cia_tv_month,true)
                    .setVisible(R.id.cia_v_line,true)
                    .setVisible(R.id.cia_tv_day,true)
                    .setText(R.id.cia_tv_month,entity.getMonth() + "月")
                    .setText(R.id.cia_tv_day, "" + entity.getDay());
        } else if (entity.getType() == 2){
            holder.setVisible(R.id.cia_tv_month,true)
                    .setVisible(R.id.cia_v_line,true)
                    .setVisible(R.id.cia_tv_day,true)
                    .setText(R.id.cia_tv_month,  "")
                    .setText(R.id.cia_tv_day, "" + entity.getDay());
        } else {
            holder.setVisible(R.id.cia_tv_month,false)
                    .setVisible(R.id.cia_v_line,true)
                    .setVisible(R.id.cia_tv_day,true)
                    .setText(R.id.cia_tv_month,  "")
                    .setText(R.id.cia_tv_day, "" + entity.getDay());
        }

        // Selector 0 gives a white background with dark text, 1 and 2 give coloured fills with
        // white text, and 3 uses the today image. Any other value sets nothing, so the day view
        // keeps the styling it was last bound with.
        switch (entity.getSelector()) {
            case 0:
                holder.setBackgroundColor(R.id.cia_tv_day,Color.parseColor("#FFFFFFFF"))
                        .setTextColor( R.id.cia_tv_day,Color.parseColor("#333333"));
                break;
            case 1:
                holder.setBackgroundColor(R.id.cia_tv_day,Color.parseColor("#FF6F6F"))
                        .setTextColor(R.id.cia_tv_day,Color.parseColor("#FFFFFF"));
                break;
            case 2:
                holder.setBackgroundColor(R.id.cia_tv_day,Color.parseColor("#71C613"))
                        .setTextColor(R.id.cia_tv_day,Color.parseColor("#FFFFFF"));
                break;
            case 3:
                holder.setBackgroundRes(R.id.cia_tv_day,R.mipmap.ic_calendar_today)
                        .setTextColor(R.id.cia_tv_day,Color.parseColor("#FFFFFF"));
                break;
            default:
                break;
        }

    }

}
