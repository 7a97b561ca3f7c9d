/*
 * Fills each tile of a homework row's grid with a square, center-cropped image whose side is the
 * pixel width given at construction. Items with type id 2 show the play overlay and load their
 * thumbnail. Every other type id hides the overlay and loads the picture path.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.ClassTimeDetailEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class HomeworkImageAdapter extends CommonAdapter<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> {

    int width;

    public HomeworkImageAdapter(Context context, int layoutId, List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> datas, int w) {
        super(context, layoutId, datas);

        width = w;
    }

    @Override
    protected void convert(ViewHolder holder, ClassTimeDetailEntity.HomeworklistBean.HomeworkBean homeworkBean, int pos) {
        ImageView imageView = holder.getView(R.id.hwii_iv_image);
        ImageView imageViewVideo = holder.getView(R.id.hwii_iv_play);

        // The size is set on every bind so recycled tiles stay square at the same size;
        // LayoutParams sizes are in pixels.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = width;
        lp.height = width;
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The overlay visibility is set in both branches because a recycled tile may last have
        // shown the other type.
        if (homeworkBean.getTypeid() == 2) {
            imageViewVideo.setVisibility(View.VISIBLE);
            ImageLoader.load(mContext, homeworkBean.getThumbnail(), imageView);
        } else {
            imageViewVideo.setVisibility(View.GONE);
            ImageLoader.load(mContext, homeworkBean.getPicturepath(), imageView);
        }
    }
}
