package com.dalmezo.edu.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.MessageListEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Message list rows: an optional section title, a group or teacher entry, the last message time
 * and content, and an unread badge.
 */
public class MsgTeacherAdapter extends CommonAdapter<MessageListEntity> {
    private OnMessageClickListener mOnMessageClickListener = null;
    private int mUnreadMsgCountWidthNomal; //1-9未读数量的宽度
    private int mUnreadMsgCountWidth10_99;  //10-99未读数量的宽度
    private int mUnreadMsgCountWidth99plus; //99+的宽度

    public MsgTeacherAdapter(Context context, int layoutId, List<MessageListEntity> datas) {
        super(context, layoutId, datas);

        // The badge widens with the digit count: 15dp for one digit, 19dp for two and 23dp for
        // "99+". Its height stays 15dp in every case.
        mUnreadMsgCountWidthNomal = (int) CommUtil.dp2Px(context, 15);
        mUnreadMsgCountWidth10_99 = (int) CommUtil.dp2Px(context, 19);
        mUnreadMsgCountWidth99plus = (int) CommUtil.dp2Px(context, 23);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(ViewHolder holder, MessageListEntity messageListEntity, int pos) {

        //显示title
        if (messageListEntity.isShowTitle()) {
            // The title views are set both ways because a recycled row may have shown a title
            // before.
            holder.setVisible(R.id.mli_v_title_view, true)
                    .setVisible(R.id.mli_tv_title_text, true)
                    .setVisible(R.id.mli_v_title_line, true)
                    .setText(R.id.mli_tv_title_text, messageListEntity.getTitleText());
        } else {
            holder.setVisible(R.id.mli_v_title_view, false)
                    .setVisible(R.id.mli_tv_title_text, false)
                    .setVisible(R.id.mli_v_title_line, false);
        }

        ImageView imageView = holder.getView(R.id.mli_iv_icon);

        //拼名称.老师名称是中文名加英文名
        if (messageListEntity.getType() == 1) {
            holder.setText(R.id.mli_tv_name, messageListEntity.getName());
            imageView.setImageResource(R.mipmap.ic_clong_grp_def);
        } else {
            // The literal text "null" is treated like empty, so it never appears after the name.
            if (TextUtils.isEmpty(messageListEntity.getEnglishname()) || "null".equals(messageListEntity.getEnglishname())) {
                holder.setText(R.id.mli_tv_name, messageListEntity.getName());
            } else {
                holder.setText(R.id.mli_tv_name, messageListEntity.getName() + " " + messageListEntity.getEnglishname());
            }
            ImageLoader.loadRoundIcon(mContext, messageListEntity.getImgurl(), imageView, R.mipmap.ic_clong_tch_def);
        }

        //时间
        holder.setText(R.id.mli_tv_time, messageListEntity.getMsgTime());

        TextView tvContent = holder.getView(R.id.mli_tv_content);
        tvContent.setText(messageListEntity.getMsgContent());

        //未读数
        TextView tvNum = holder.getView(R.id.mli_tv_num);
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
        if (messageListEntity.getMsgNum() == 0) {
            tvNum.setVisibility(View.INVISIBLE);
        } else {
            tvNum.setVisibility(View.VISIBLE);

            // 1 to 9 and 10 to 98 show the number. 99 and above show "99+".
            if (messageListEntity.getMsgNum() < 10) {
                setWidth(tvNum, mUnreadMsgCountWidthNomal, mUnreadMsgCountWidthNomal);
                tvNum.setText("" + messageListEntity.getMsgNum());
            } else if (messageListEntity.getMsgNum() < 99) {
                setWidth(tvNum, mUnreadMsgCountWidth10_99, mUnreadMsgCountWidthNomal);
                tvNum.setText("" + messageListEntity.getMsgNum());
            } else {
                setWidth(tvNum, mUnreadMsgCountWidth99plus, mUnreadMsgCountWidthNomal);
                tvNum.setText("99+");
            }
        }

        //设置listener
        holder.setOnClickListener(R.id.mli_ll_content, v -> {
            if (mOnMessageClickListener != null) {
                mOnMessageClickListener.onMessageClick(pos);
            }
        });
    }

    /**
     * Replaces any earlier listener. Only one is kept.
     */
    public void addOnMessageClickListener(OnMessageClickListener listener) {
        mOnMessageClickListener = listener;
    }

    /**
     * Sets both width and height despite the name. The view must already have layout params.
     */
    private void setWidth(TextView tv, int width, int height) {
        ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        tv.setLayoutParams(layoutParams);
    }

    public interface OnMessageClickListener {

        void onMessageClick(int pos);
    }
}
