/*
 * Wraps a message that carries only custom data and renders it as nothing: the row is emptied and
 * hidden, the summary is empty and nothing is saved.
 */
package com.dalmezo.tim.model;

import android.content.Context;
import android.view.View;

import com.dalmezo.tim.adapters.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * 自定义消息: 只含自定义数据(如@提醒的用户id列表)的消息, 不在聊天界面和会话摘要中显示
 */
public class CustomMessage extends Message {

    public CustomMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // The bubbles are cleared first so that a recycled row drops content left by the message
        // it showed before.
        clearView(context, viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public void save() {

    }
}
