package com.dalmezo.tim.presentation.viewfeatures;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageLocator;

import java.util.List;

/**
 * Callbacks a chat screen implements so chat logic can push received, recalled and historical
 * messages, drafts, send results and voice-recording stages to it.
 */
public interface ChatView extends MvpView{

    void showToast(String text);

    /**
     * 收到新消息
     */
    void showMessage(TIMMessage message);

    /**
     * 消息撤回
     */
    void showRevokeMessage(TIMMessageLocator locator);

    /**
     * 获取到历史消息
     */
    void showMessage(List<TIMMessage> msg);

    /**
     * 清空聊天记录
     */
    void clearAllMessage();

    /**
     * 获取草稿
     */
    void showDraft(TIMMessageDraft draft);

    /**
     * Success counterpart of onSendMessageFail, receiving the sent message.
     */
    void onSendMessageSuccess(TIMMessage response);

    void openRemind();

    void sendText();

    void sendImage();

    void sendPhoto();

    void sendFile();

    void sendVideo();

    void sending();

    /**
     * The voice methods name recording stages: a start, three endings (cancelled, too short, sent)
     * and two in-progress updates.
     */
    void startVoiceRecord();

    void endVoiceCancel();

    void endVoice2Short();

    void endVoiceOkSend();

    void updateVoiceRecording();

    void updateVoiceCancel();

    void onSendMessageFail(int code, String desc, TIMMessage message);
}
