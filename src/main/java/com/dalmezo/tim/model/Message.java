/*
 * Wraps one TIMMessage and draws it into a recycled chat row. VoiceMessage, for example, clears
 * the bubbles, checks for a revoke, asks getBubbleView for the side-specific container to fill,
 * and then calls showStatus. The caller sets hasTime through setHasTime beforehand, because
 * getBubbleView reads it to show or hide the time line.
 */
package com.dalmezo.tim.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalmezo.tim.R;
import com.dalmezo.tim.adapters.ChatAdapter;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.data.TIMProfileDataProxy;
import com.dalmezo.tim.data.TIMUserInfo;
import com.dalmezo.tim.utils.TimeUtil;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

/**
 * 消息数据基类, 包装一条 TIMMessage 并负责在 ChatAdapter.ViewHolder 中显示
 */
public abstract class Message {

    /**
     * Set by each subclass constructor; most methods here dereference it, so it must be non-null
     * before use.
     */
    protected TIMMessage message;

    //是否在消息上方显示时间
    private boolean hasTime;

    //与上一条消息相隔超过此秒数时显示时间
    private static final long TIME_INTERVAL = 300;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 显示消息
     *
     * @param viewHolder 界面样式
     * @param context    显示消息的上下文
     */
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /**
     * 获取消息摘要
     */
    public abstract String getSummary();

    /**
     * 保存消息中的文件(无文件的消息不做任何事)
     */
    public abstract void save();

    /**
     * 是否为本人发出的消息
     */
    public boolean isSelf() {
        return message.isSelf();
    }

    /**
     * 获取发送者id, 未知时为 ""
     */
    public String getSender() {
        // A null sender becomes "" so that profile lookups and display text never receive null.
        if (message.getSender() == null) {
            return "";
        }
        return message.getSender();
    }

    /**
     * 根据上一条消息决定是否显示时间: 第一条或与上一条相隔超过5分钟时显示
     *
     * @param preMessage 上一条消息, 没有时为 null
     */
    public void setHasTime(TIMMessage preMessage) {
        if (preMessage == null) {
            hasTime = true;
            return;
        }
        // Timestamps are in seconds: 1000 then 1301 differ by 301 and show the time, while 1000
        // then 1300 differ by exactly 300 and hide it, since the test is strictly greater.
        hasTime = message.timestamp() - preMessage.timestamp() > TIME_INTERVAL;
    }

    /**
     * 清除气泡中原有的内容(列表项复用)
     */
    public void clearView(Context context, ChatAdapter.ViewHolder viewHolder) {
        // Both sides are emptied because the recycled row may have shown a message on either side.
        viewHolder.leftMessage.removeAllViews();
        viewHolder.rightMessage.removeAllViews();
    }

    /**
     * 消息是否已撤回; 已撤回时显示撤回提示, 调用方不再显示内容.
     * TIMMessageStatus 没有撤回状态, 因此这里不会出现撤回的消息
     *
     * @return 已撤回时为 true
     */
    public boolean checkRevoke(ChatAdapter.ViewHolder viewHolder) {
        String revokeSummary = getRevokeSummary();
        if (revokeSummary == null) {
            return false;
        }
        // The revoke notice reuses the time line, so both bubble panels are hidden and the time
        // text is replaced.
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(revokeSummary);
        return true;
    }

    /**
     * 撤回消息的摘要, 未撤回时为 null
     */
    public String getRevokeSummary() {
        return null;
    }

    /**
     * 获取显示气泡(带气泡背景)
     */
    public ViewGroup getBubbleView(Context context, ChatAdapter.ViewHolder viewHolder) {
        return getBubbleView(context, viewHolder, true);
    }

    /**
     * 获取显示气泡, 同时按发送方显示左侧或右侧, 并显示时间与发送者名称
     *
     * @param withBackground 图片/视频等内容不需要气泡背景时为 false
     */
    public ViewGroup getBubbleView(Context context, ChatAdapter.ViewHolder viewHolder, boolean withBackground) {
        // The time text is set even when hidden, so visibility alone decides whether it shows.
        viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        viewHolder.systemMessage.setText(TimeUtil.getChatTimeStr(message.timestamp()));
        ViewGroup bubble;
        if (isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            bubble = viewHolder.rightMessage;
            if (withBackground) {
                bubble.setBackgroundResource(R.drawable.bg_chat_bubble_self);
            } else {
                // Cleared explicitly because a recycled bubble may still hold a background from an
                // earlier message.
                bubble.setBackground(null);
            }
        } else {
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            bubble = viewHolder.leftMessage;
            if (withBackground) {
                bubble.setBackgroundResource(R.drawable.bg_chat_bubble_other);
            } else {
                bubble.setBackground(null);
            }
            // 群聊显示发送者名称
            if (message.getConversation() != null && message.getConversation().getType() == TIMConversationType.Group) {
                viewHolder.sender.setVisibility(View.VISIBLE);
                TIMUserInfo userInfo = TIMProfileDataProxy.getInstance().getUserInfo(getSender());
                // Falls back to the sender id when the profile or its nickname is null; an empty
                // nickname is shown as empty.
                viewHolder.sender.setText(userInfo == null || userInfo.getNickName() == null ? getSender() : userInfo.getNickName());
            } else {
                // Hidden outside groups so that a recycled row drops a name left over from a group
                // message.
                viewHolder.sender.setVisibility(View.GONE);
            }
        }
        // With a background and the size entity set, e.g. dp10 equal to 30, the bubble gets 30 px
        // on the left and right; otherwise it gets 0. Top and bottom padding are always 0.
        int padding = withBackground && IMApp.getInstance().getImagePrevSizeEntity() != null
                ? IMApp.getInstance().getImagePrevSizeEntity().getDp10ToPixel() : 0;
        bubble.setPadding(padding, 0, padding, 0);
        return bubble;
    }

    /**
     * 显示本人消息的发送状态(发送中/失败)
     */
    public void showStatus(ChatAdapter.ViewHolder viewHolder) {
        // Other people's messages return early, leaving both indicators hidden as ChatAdapter
        // reset them.
        if (!isSelf()) {
            return;
        }
        switch (message.status()) {
            case Sending:
                viewHolder.sending.setVisibility(View.VISIBLE);
                viewHolder.error.setVisibility(View.GONE);
                break;
            case SendFail:
                viewHolder.sending.setVisibility(View.GONE);
                viewHolder.error.setVisibility(View.VISIBLE);
                break;
            // Any status other than Sending or SendFail hides both indicators.
            default:
                viewHolder.sending.setVisibility(View.GONE);
                viewHolder.error.setVisibility(View.GONE);
                break;
        }
    }
}
