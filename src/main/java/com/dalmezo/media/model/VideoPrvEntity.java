/*
 * Parcelable bundle of one video's address, its thumbnail address, and an autoplay flag for a
 * single-video player. Values are set only through the constructor and read through getters. They
 * are parceled as two strings and a byte.
 */
package com.dalmezo.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单个视频播放(media JzVideoPlayActivity 的 "video"): 视频地址, 缩略图地址, 是否自动播放
 */
public class VideoPrvEntity implements Parcelable {

    private String videourl;
    private String imageurl;
    private boolean aotuPlay;

    public VideoPrvEntity() {
    }

    public VideoPrvEntity(String videourl, String imageurl, boolean aotuPlay) {
        this.videourl = videourl;
        this.imageurl = imageurl;
        this.aotuPlay = aotuPlay;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public boolean isAotuPlay() {
        return aotuPlay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videourl);
        dest.writeString(this.imageurl);
        // The autoplay flag travels as one byte; any non-zero byte reads back as true.
        dest.writeByte(this.aotuPlay ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in write order: video address, image address, then the flag byte.
     */
    protected VideoPrvEntity(Parcel in) {
        this.videourl = in.readString();
        this.imageurl = in.readString();
        this.aotuPlay = in.readByte() != 0;
    }

    public static final Creator<VideoPrvEntity> CREATOR = new Creator<VideoPrvEntity>() {
        @Override
        public VideoPrvEntity createFromParcel(Parcel source) {
            return new VideoPrvEntity(source);
        }

        @Override
        public VideoPrvEntity[] newArray(int size) {
            return new VideoPrvEntity[size];
        }
    };
}
