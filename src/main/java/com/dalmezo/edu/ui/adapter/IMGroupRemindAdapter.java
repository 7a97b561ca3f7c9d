/*
 * Lists group members as contact rows, each with a round avatar and the same
 * full-name-plus-English-name label used by the group info list. Only the first row shows the top
 * divider.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.IMUserInfoEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class IMGroupRemindAdapter extends CommonAdapter<IMUserInfoEntity> {

    public IMGroupRemindAdapter(Context context, int layoutId, List<IMUserInfoEntity> datas) {
        super(context, layoutId, datas);

    }

    @Override
    protected void convert(ViewHolder holder, IMUserInfoEntity userInfoEntity, int pos) {
        // Both branches are needed because a holder that once showed row 0 can be reused for a
        // later row and must have its divider hidden again.
        if (pos == 0) {
            holder.setVisible(R.id.immci_v_splite_top, true);
        } else {
            holder.setVisible(R.id.immci_v_splite_top, false);
        }

        ImageView icon = holder.getView(R.id.immci_iv_contacts_uri);
        ImageLoader.loadRoundIcon(mContext, userInfoEntity.getImgurl(), icon);

        // The English name is appended after one space only when it is non-empty; a null or empty
        // English name leaves just the full name.
        holder.setText(R.id.immci_tv_contacts_name, userInfoEntity.getFullname() + (TextUtils.isEmpty(userInfoEntity.getEnglishname()) ? "" : " " + userInfoEntity.getEnglishname()));

    }
}
