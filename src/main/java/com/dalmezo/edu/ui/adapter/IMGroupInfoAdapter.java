/*
 * Lists the members of a chat group, each with a round avatar and a display name built from the
 * full name plus an optional English name.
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

public class IMGroupInfoAdapter extends CommonAdapter<IMUserInfoEntity> {

    public IMGroupInfoAdapter(Context context, int layoutId, List<IMUserInfoEntity> datas) {
        super(context, layoutId, datas);

    }

    @Override
    protected void convert(ViewHolder holder, IMUserInfoEntity userInfoEntity, int pos) {
        // The English name is added after one space only when it is non-empty: full name X with
        // English name Y gives "X Y", and an empty or null English name gives just "X".
        String name = userInfoEntity.getFullname() + (TextUtils.isEmpty(userInfoEntity.getEnglishname()) ? "" : " " + userInfoEntity.getEnglishname());
        ImageView icon = holder.getView(R.id.imgii_iv_icon);
        ImageLoader.loadRoundIcon(mContext, userInfoEntity.getImgurl(), icon);
        holder.setText(R.id.imgii_iv_name, name);
    }
}
