/*
 * Maps a TIMMessage to the Message subclass that matches the type of its first element.
 */
package com.dalmezo.tim.model;

import com.tencent.TIMMessage;

/**
 * 消息工厂: 按第一个元素的类型生成对应的消息
 */
public class MessageFactory {

    private MessageFactory() {
    }

    /**
     * @return 对应的消息; 为空或不支持的类型返回 null
     */
    public static Message getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        // Only element 0 decides the class; Text and Face both become TextMessage.
        switch (message.getElement(0).getType()) {
            case Text:
            case Face:
                return new TextMessage(message);
            case Video:
                return new VideoMessage(message);
            case Sound:
                return new VoiceMessage(message);
            case Custom:
                return new CustomMessage(message);
            default:
                // Other types, like a null or element-less message, give null, so callers must
                // check the result.
                return null;
        }
    }
}
