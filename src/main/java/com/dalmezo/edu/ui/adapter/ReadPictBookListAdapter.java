/*
 * Shows each picture book as a cover image forced to the width and height given at construction,
 * with a status badge overlaid according to the student read status. The size is reapplied on
 * every bind before the image loads, so all cells share the same dimensions whatever the layout
 * declares.
 */
package com.dalmezo.edu.ui.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.adapter.BaseViewHolder;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ReadPictBookListAdapter extends BaseQuickAdapter<PictbookInfoEntity, BaseViewHolder> {

    private int width;
    private int height;

    /**
     * itemSize must hold at least two entries: index 0 is the width and index 1 the height, in
     * pixels as LayoutParams uses them.
     */
    public ReadPictBookListAdapter(int layoutResId, @Nullable List<PictbookInfoEntity> data, int[] itemSize) {
        super(layoutResId, data);
        width = itemSize[0];
        height = itemSize[1];
    }

    @Override
    protected void convert(BaseViewHolder helper, PictbookInfoEntity entity, final int position) {
        RoundedImageView ivImg = helper.getView(R.id.rpbi_iv_image);
        // Rewriting the params on each bind keeps recycled views at the configured size before the
        // loader draws into them.
        ViewGroup.LayoutParams params = ivImg.getLayoutParams();
        params.width = width;
        params.height = height;
        ivImg.setLayoutParams(params);
        ImageLoader.load(mContext, entity.getImageurl(), ivImg);
        // Two specific status strings each pick their own badge image. Any other value, empty or
        // null, hides the badge, which also clears a badge left on a recycled view.
        if (!TextUtils.isEmpty(entity.getStudentreadstatus()) && "已读".equals(entity.getStudentreadstatus())) {
            helper.setVisible(R.id.rpbi_iv_status, true)
            .setImageResource(R.id.rpbi_iv_status, R.mipmap.ic_pb_status_yd);
        } else if (!TextUtils.isEmpty(entity.getStudentreadstatus()) && "已录".equals(entity.getStudentreadstatus())) {
            helper.setVisible(R.id.rpbi_iv_status, true)
            .setImageResource(R.id.rpbi_iv_status, R.mipmap.ic_pb_status_yl);
        }else {
            helper.setVisible(R.id.rpbi_iv_status, false);
        }
    }
}
