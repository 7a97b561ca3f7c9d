/*
 * Binds square thumbnails in a homework grid. Type 1 treats items as images and any other type as
 * videos. Each cell is sized to the width given at construction, and taps and long presses are
 * forwarded to an optional listener with the cell position and type.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.HomeworkResEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class DoHomeworkAdapter extends CommonAdapter<HomeworkResEntity> {

    /**
     * Set through the setter and read only when a tap happens, so it can be set before or after
     * binding.
     */
    OnHomeworkItemClickLinstner mOnHomeworkItemClickLinstner;

    int width;
    int type;

    public DoHomeworkAdapter(Context context, int layoutId, List<HomeworkResEntity> list, int width, int type) {
        super(context, layoutId, list);
        this.width=width;
        this.type=type;
    }

    @Override
    protected void convert(ViewHolder viewHolder, HomeworkResEntity item, int position) {
        // Any exception while binding is caught, so a failing cell stops where it failed instead
        // of propagating.
        try {
        RoundedImageView imageView=(RoundedImageView) viewHolder.getView(R.id.hwii_iv_image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams itemParams=imageView.getLayoutParams();
        // Width and height both use the given width, which keeps every cell square.
        itemParams.width=width;
        itemParams.height=width;
        imageView.setLayoutParams(itemParams);
        if(type==1){
            viewHolder.setVisible(R.id.hwii_iv_play,false);
            if(item.getImgPath()==null||TextUtils.isEmpty(item.getImgPath())){
                imageView.setImageResource(R.mipmap.ic_action_photo);
            } else {
                ImageLoader.load(mContext, item.getImgPath(), imageView);
            }
        } else {
            // A video with neither a path nor a thumbnail shows the video placeholder and no play
            // icon. Otherwise the play icon is shown over the thumbnail.
            if(TextUtils.isEmpty(item.getVideoPath())&&TextUtils.isEmpty(item.getThumbnail())){
                viewHolder.setVisible(R.id.hwii_iv_play,false);
                imageView.setImageResource(R.mipmap.ic_action_video);
            } else {
                viewHolder.setVisible(R.id.hwii_iv_play,true);
                ImageLoader.load(mContext,item.getThumbnail(),imageView);
            }
        }

        imageView.setOnClickListener(view -> {
            if(mOnHomeworkItemClickLinstner!=null){
                mOnHomeworkItemClickLinstner.onHomeworkItemClick(position,type);
            }
        });

        // Returning true consumes the long press, so it is not also delivered as a tap.
        imageView.setOnLongClickListener(view -> {
            if(mOnHomeworkItemClickLinstner!=null){
                mOnHomeworkItemClickLinstner.onHomeworkItemLongClick(position,type);
            }
            return true;
        });
        }catch (Exception e){}
    }

    public interface OnHomeworkItemClickLinstner{
        void onHomeworkItemClick(int position,int type);

        void onHomeworkItemLongClick(int position,int type);
    }

    public void setOnHomeworkItemClickLinstner(OnHomeworkItemClickLinstner mOnHomeworkItemClickLinstner) {
        this.mOnHomeworkItemClickLinstner = mOnHomeworkItemClickLinstner;
    }
}
