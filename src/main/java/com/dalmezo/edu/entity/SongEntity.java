/*
 * Carries a name, a video URL string and an int thumRes between Android components as a
 * Parcelable, with a plain getter and setter for each.
 */
package com.dalmezo.edu.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SongEntity implements Parcelable {
    private String name;
    private String videoUrl;
    private int thumRes;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    public int getThumRes()
    {
        return thumRes;
    }

    public void setThumRes(int thumRes)
    {
        this.thumRes = thumRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads readString, readString, readInt in this same order;
        // swapping the two Strings on one side would exchange name and videoUrl with no error
        // raised.
        dest.writeString(this.name);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.thumRes);
    }

    public SongEntity() {
    }

    protected SongEntity(Parcel in) {
        this.name = in.readString();
        this.videoUrl = in.readString();
        this.thumRes = in.readInt();
    }

    /**
     * Android locates this static field by name to rebuild a SongEntity; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<SongEntity> CREATOR = new Creator<SongEntity>() {
        @Override
        public SongEntity createFromParcel(Parcel source) {
            return new SongEntity(source);
        }

        @Override
        public SongEntity[] newArray(int size) {
            return new SongEntity[size];
        }
    };
}
