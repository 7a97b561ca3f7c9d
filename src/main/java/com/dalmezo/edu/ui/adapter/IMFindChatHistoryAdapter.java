/*
 * Shows each chat-history search result as a row with the sender's round avatar, the sender's
 * name, the message content and the time, all taken directly from the HistoryMsgEntity.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.HistoryMsgEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class IMFindChatHistoryAdapter extends CommonAdapter<HistoryMsgEntity> {

    public IMFindChatHistoryAdapter(Context context, int layoutId, List<HistoryMsgEntity> datas) {
        super(context, layoutId, datas);

    }

    @Override
    protected void convert(ViewHolder holder, HistoryMsgEntity historyMsgEntity, int pos) {
        ImageView icon = holder.getView(R.id.imfchi_iv_content_icon);
        ImageLoader.loadRoundIcon(mContext, historyMsgEntity.getSendIcon(), icon);

        // All three texts are set on every bind, so a recycled row shows only the current
        // message's name, content and time.
        holder.setText(R.id.imfchi_tv_content_name, historyMsgEntity.getSendName())
                .setText(R.id.imfchi_tv_content_detail, historyMsgEntity.getContent())
                .setText(R.id.imfchi_tv_content_time, historyMsgEntity.getTime());
    }
}
