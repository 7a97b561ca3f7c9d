/*
 * Binds chat messages to list rows. getView reuses or inflates a row, caches the row's child views
 * in a ViewHolder stored as the view tag, and resets the state a recycled row may carry. It then
 * draws the avatar and lets the message itself fill the bubble through showMessage. showAvatar
 * looks up the sender's cached profile to choose between a remote image and a local default.
 */
package com.dalmezo.tim.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.tim.R;
import com.dalmezo.tim.data.TIMProfileDataProxy;
import com.dalmezo.tim.data.TIMUserInfo;
import com.dalmezo.tim.model.Message;

import java.util.List;

/**
 * 聊天界面消息列表的适配器, 每条消息自己负责显示(Message.showMessage)
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * Layout id kept for inflating new rows; the same id is also handed to the superclass.
     */
    private final int resourceId;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            // Inflated without attaching to parent, because the list attaches the returned row
            // itself.
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        // 复用的气泡可能带着上一条消息的点击事件
        viewHolder.leftMessage.setOnClickListener(null);
        // setOnClickListener marks a view clickable even when given null, so clickability is
        // switched off after it, not before.
        viewHolder.leftMessage.setClickable(false);
        viewHolder.rightMessage.setOnClickListener(null);
        viewHolder.rightMessage.setClickable(false);
        // Both status indicators start hidden; only showStatus on a self message turns one back
        // on.
        viewHolder.sending.setVisibility(View.GONE);
        viewHolder.error.setVisibility(View.GONE);

        Message data = getItem(position);
        // A null item leaves the recycled row with only the resets above applied.
        if (data != null) {
            showAvatar(data, viewHolder);
            data.showMessage(viewHolder, getContext());
        }
        return view;
    }

    private void showAvatar(Message data, ViewHolder viewHolder) {
        // Self messages use the right-hand avatar and others the left; e.g. a message from someone
        // else with no profile or an empty image URL gets head_other on leftAvatar.
        ImageView avatar = data.isSelf() ? viewHolder.rightAvatar : viewHolder.leftAvatar;
        TIMUserInfo userInfo = TIMProfileDataProxy.getInstance().getUserInfo(data.getSender());
        int defIcon = data.isSelf() ? R.drawable.head_me : R.drawable.head_other;
        if (userInfo != null && userInfo.getImgUrl() != null && !userInfo.getImgUrl().isEmpty()) {
            ImageLoader.loadRoundIcon(getContext(), userInfo.getImgUrl(), avatar, defIcon);
        } else {
            avatar.setImageResource(defIcon);
        }
    }

    /**
     * Holds the row's child views, found once when the row is inflated so that recycled rows skip
     * repeated findViewById calls.
     */
    public static class ViewHolder {
        //时间/撤回提示
        public TextView systemMessage;
        //对方消息
        public RelativeLayout leftPanel;
        public ImageView leftAvatar;
        public TextView sender;
        public FrameLayout leftMessage;
        //自己的消息
        public RelativeLayout rightPanel;
        public ImageView rightAvatar;
        public FrameLayout rightMessage;
        public ProgressBar sending;
        public ImageView error;

        public ViewHolder(View view) {
            systemMessage = view.findViewById(R.id.imc_tv_system_message);
            leftPanel = view.findViewById(R.id.imc_rl_left_panel);
            leftAvatar = view.findViewById(R.id.imc_iv_left_avatar);
            sender = view.findViewById(R.id.imc_tv_sender);
            leftMessage = view.findViewById(R.id.imc_fl_left_message);
            rightPanel = view.findViewById(R.id.imc_rl_right_panel);
            rightAvatar = view.findViewById(R.id.imc_iv_right_avatar);
            rightMessage = view.findViewById(R.id.imc_fl_right_message);
            sending = view.findViewById(R.id.imc_pb_sending);
            error = view.findViewById(R.id.imc_iv_send_error);
        }
    }
}
