/*
 * Parcelable holder of the two addresses for single-image preview: the display URL and an optional
 * original-image URL. Only getters are public, so values are fixed at construction. It is parceled
 * as two strings.
 */
package com.dalmezo.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单张图片预览(PhotoPrvActivity 的 "image"): 先显示 imageurl, 有原图时再加载 originalImgUrl
 */
public class ImagePrvEntity implements Parcelable {

    private String imageurl;
    private String originalImgUrl;

    public ImagePrvEntity() {
    }

    public ImagePrvEntity(String imageurl, String originalImgUrl) {
        this.imageurl = imageurl;
        this.originalImgUrl = originalImgUrl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getOriginalImgUrl() {
        return originalImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor below; either string may be null, which
        // writeString accepts.
        dest.writeString(this.imageurl);
        dest.writeString(this.originalImgUrl);
    }

    /**
     * Reads in the same order as writeToParcel; a mismatch would swap the two URLs.
     */
    protected ImagePrvEntity(Parcel in) {
        this.imageurl = in.readString();
        this.originalImgUrl = in.readString();
    }

    public static final Creator<ImagePrvEntity> CREATOR = new Creator<ImagePrvEntity>() {
        @Override
        public ImagePrvEntity createFromParcel(Parcel source) {
            return new ImagePrvEntity(source);
        }

        @Override
        public ImagePrvEntity[] newArray(int size) {
            return new ImagePrvEntity[size];
        }
    };
}
