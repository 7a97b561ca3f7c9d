/*
 * Holds the four share fields (title, description, page URL and icon address) and makes them
 * Parcelable so they can be passed between activities. Title, description and URL have setters;
 * icon is filled only through deserialisation or the Parcel constructor.
 */
package com.dalmezo.edu.opensdk.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <pre>
 *     desc  : 分享数据：GetShareInfo 返回的 data（Gson），也作为 WebActivity 的 "share" 参数（Parcelable）
 * </pre>
 */

public class ShareDataEntity implements Parcelable {

    private String title;
    private String description;
    private String webpageUrl;
    /**
     * 图标地址，以 http 开头时先下载为缩略图
     */
    private String icon;

    public ShareDataEntity() {
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them. A change to one side
     * must be mirrored on the other, or the fields shift.
     */
    protected ShareDataEntity(Parcel in) {
        title = in.readString();
        description = in.readString();
        webpageUrl = in.readString();
        icon = in.readString();
    }

    /**
     * CREATOR is the static field the framework looks up to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<ShareDataEntity> CREATOR = new Creator<ShareDataEntity>() {
        @Override
        public ShareDataEntity createFromParcel(Parcel in) {
            return new ShareDataEntity(in);
        }

        @Override
        public ShareDataEntity[] newArray(int size) {
            return new ShareDataEntity[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(webpageUrl);
        dest.writeString(icon);
    }
}
