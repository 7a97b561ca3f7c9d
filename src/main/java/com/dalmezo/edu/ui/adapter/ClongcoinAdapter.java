/*
 * Binds coin bill rows: shows the first ten characters of the bill time and chooses a label, sign
 * and colour from the bill type.
 */
package com.dalmezo.edu.ui.adapter;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.adapter.BaseViewHolder;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.ClongcoinBillEntity;

import java.util.List;

public class ClongcoinAdapter extends BaseQuickAdapter<ClongcoinBillEntity, BaseViewHolder> {

    public ClongcoinAdapter(int layoutResId, @Nullable List<ClongcoinBillEntity> data) {
        super(layoutResId,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClongcoinBillEntity item, int position) {
        helper.setText(R.id.cci_tv_time,item.getBilltime().substring(0,10));
        // Bill type "1" shows the grant label with the amount in yellow and prefixed by a plus.
        // Any other non-null type shows the exchange label with a minus prefix in dark grey, so an
        // amount of 20 shows as +20 or -20.
        if (item.getBilltype().equals("1")) {
            helper.setText(R.id.cci_tv_name,"希朗币发放")
                    .setTextColor(R.id.cci_tv_num,Color.parseColor("#F7B500"))
                    .setText(R.id.cci_tv_num,"+"+item.getBillnum());
        } else {
            helper.setText(R.id.cci_tv_name,"希朗币兑换")
                    .setTextColor(R.id.cci_tv_num,Color.parseColor("#333333"))
                    .setText(R.id.cci_tv_num,"-"+item.getBillnum());
        }
    }
}
