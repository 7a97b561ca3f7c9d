/*
 * Drives one chat screen over a single conversation chosen by peer id and type. start registers
 * for incoming messages, loads the newest page of history and restores any draft, and stop must be
 * called to unregister. Sent, loaded and incoming messages all reach the view through showMessage,
 * while send results arrive through separate success and failure callbacks.
 */
package com.dalmezo.tim.presentation.presenter;

import com.dalmezo.tim.presentation.viewfeatures.ChatView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;

import java.util.List;

/**
 * 聊天界面逻辑: 历史消息, 新消息, 发送, 草稿, 已读
 */
public class ChatPresenter implements TIMMessageListener {

    //每次拉取的历史消息条数
    private static final int LAST_MESSAGE_NUM = 20;

    private ChatView view;
    private TIMConversation conversation;
    /**
     * Set while a history fetch is in flight and cleared in both callbacks, so only one fetch runs
     * at a time.
     */
    private boolean isGetingMessage = false;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        // The conversation is fetched once here, and every later call works on it.
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /**
     * 开始: 监听新消息, 拉取最近的消息, 显示草稿
     */
    public void start() {
        TIMManager.getInstance().addMessageListener(this);
        getMessage(null);
        if (conversation.hasDraft()) {
            view.showDraft(conversation.getDraft());
        }
    }

    /**
     * 结束: 不再监听新消息
     */
    public void stop() {
        TIMManager.getInstance().removeMessageListener(this);
    }

    /**
     * 发送消息: 先显示(发送中), 结果回调 onSendMessageSuccess / onSendMessageFail
     */
    public void sendMessage(final TIMMessage message) {
        // On success the view gets the message returned by the SDK; on failure it gets the
        // original message with the error code and text.
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                view.onSendMessageSuccess(msg);
            }
        });
        view.showMessage(message);
    }

    /**
     * 保存草稿, message 为空或没有内容时清除草稿
     */
    public void saveDraft(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            conversation.setDraft(null);
            return;
        }
        TIMMessageDraft draft = new TIMMessageDraft();
        // Every element is copied into the draft in order.
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            draft.addElem(elem);
        }
        conversation.setDraft(draft);
    }

    /**
     * 拉取历史消息, 结果(新的在前)回调 showMessage(List)
     *
     * @param message 从这条消息之前开始拉取, null 表示最新的消息
     */
    public void getMessage(TIMMessage message) {
        // A call made during a running fetch is dropped, not queued, so the caller must retry
        // after showMessage(List) arrives.
        if (isGetingMessage) {
            return;
        }
        isGetingMessage = true;
        conversation.getMessage(LAST_MESSAGE_NUM, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                isGetingMessage = false;
                view.showToast("获取消息失败");
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                isGetingMessage = false;
                view.showMessage(timMessages);
            }
        });
    }

    /**
     * 设置会话为已读
     */
    public void readMessages() {
        conversation.setReadMessage();
    }

    /**
     * 只处理属于本会话的新消息
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        if (list == null) {
            return false;
        }
        for (TIMMessage msg : list) {
            // Both type and peer must match, so a group and a one-to-one chat with the same peer
            // id stay apart; messages without a conversation are skipped.
            if (msg.getConversation() != null
                    && msg.getConversation().getType() == conversation.getType()
                    && conversation.getPeer().equals(msg.getConversation().getPeer())) {
                view.showMessage(msg);
            }
        }
        // Returns false whether or not any message matched.
        return false;
    }
}
