/*
 * Holds one video item (id, name, image and video addresses, play count) and lets it travel
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the five fields in the same order and with the same types. CREATOR ties them together so the
 * framework can rebuild single objects and arrays.
 */
package com.dalmezo.edu.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频 (动画片、儿歌、课堂回放)，Gson 解析 Data 数组
 */
public class VideoEntity implements Parcelable {

    private int id;
    private String name;
    private String imageurl;
    private String videourl;
    /**
     * 播放量
     */
    private int browsingvolume;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public int getBrowsingvolume() {
        return browsingvolume;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the wire format: int, three strings, int. The Parcel constructor reads it
        // back in exactly this sequence, so adding or moving a field means changing both places in
        // step.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imageurl);
        dest.writeString(this.videourl);
        dest.writeInt(this.browsingvolume);
    }

    public VideoEntity() {
    }

    /**
     * Reads the values in the order writeToParcel wrote them; reading a string where an int was
     * written would shift every later field.
     */
    protected VideoEntity(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.imageurl = in.readString();
        this.videourl = in.readString();
        this.browsingvolume = in.readInt();
    }

    public static final Parcelable.Creator<VideoEntity> CREATOR = new Parcelable.Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel source) {
            return new VideoEntity(source);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };
}
