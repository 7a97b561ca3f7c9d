/*
 * Plain bean that reports which preview item was deleted, by list position and media type, sent as
 * an EventBus event.
 */
package com.dalmezo.media.event;

/**
 * 预览页删除媒体的事件(EventBus)
 * <p>
 *     value: 被删除项在预览列表中的位置
 * <p>
 *     type: 1 图片, 2 视频
 */
public class MediaDeleteEvent {

    private int value;
    private int type;

    public MediaDeleteEvent() {
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
