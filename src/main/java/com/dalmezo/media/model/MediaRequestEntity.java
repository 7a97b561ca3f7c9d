/*
 * Parcelable request passed to the media picker. It says whether to pick images or video (the
 * action also serves as the request code), how many items may be chosen, and whether chosen video
 * is compressed. Defaults are one item with compression on. The fields are parceled in a fixed
 * three-field order.
 */
package com.dalmezo.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体选择请求
 * <p>
 *     requestAction: 同时作为 startActivityForResult 的请求码.
 *     Const.INTENT_CODE_GET_VIDEO(5) 选择视频, 其它值选择图片
 * <p>
 *     maxSelectNumber: 最多可选数量
 * <p>
 *     videoNeedCompress: 选中的视频是否需要压缩(在预览页确认时压缩), 默认压缩
 */
public class MediaRequestEntity implements Parcelable {

    private int requestAction;
    /**
     * These defaults hold for the no-arg constructor; the Parcel constructor then overwrites all
     * three with parceled values.
     */
    private int maxSelectNumber = 1;
    private boolean videoNeedCompress = true;

    public MediaRequestEntity() {
    }

    public int getRequestAction() {
        return requestAction;
    }

    public void setRequestAction(int requestAction) {
        this.requestAction = requestAction;
    }

    public int getMaxSelectNumber() {
        return maxSelectNumber;
    }

    public void setMaxSelectNumber(int maxSelectNumber) {
        this.maxSelectNumber = maxSelectNumber;
    }

    public boolean isVideoNeedCompress() {
        return videoNeedCompress;
    }

    public void setVideoNeedCompress(boolean videoNeedCompress) {
        this.videoNeedCompress = videoNeedCompress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.requestAction);
        dest.writeInt(this.maxSelectNumber);
        // The boolean is sent as a byte; reading treats any non-zero byte as true.
        dest.writeByte(this.videoNeedCompress ? (byte) 1 : (byte) 0);
    }

    protected MediaRequestEntity(Parcel in) {
        this.requestAction = in.readInt();
        this.maxSelectNumber = in.readInt();
        this.videoNeedCompress = in.readByte() != 0;
    }

    public static final Creator<MediaRequestEntity> CREATOR = new Creator<MediaRequestEntity>() {
        @Override
        public MediaRequestEntity createFromParcel(Parcel source) {
            return new MediaRequestEntity(source);
        }

        @Override
        public MediaRequestEntity[] newArray(int size) {
            return new MediaRequestEntity[size];
        }
    };
}
