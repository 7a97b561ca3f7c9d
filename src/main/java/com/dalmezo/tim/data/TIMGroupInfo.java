/*
 * Parcelable holder for a group's id, name and image URL. TIMProfileDataProxy caches it under tId,
 * and IMApp uses the name as a notification title.
 */
package com.dalmezo.tim.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TIMGroupInfo implements Parcelable {
    private String tId;
    private String groupName;
    private String imgUrl;

    /**
     * Fields are stored as given with no checks; refreshGroupInfo ignores an instance whose tId is
     * empty.
     */
    public TIMGroupInfo(String tId, String groupName, String imgUrl) {
        this.tId = tId;
        this.groupName = groupName;
        this.imgUrl = imgUrl;
    }


    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * 下面操作是为了让该model实现parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes tId, groupName, imgUrl in that order; the Parcel constructor reads them back in the
     * same order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tId);
        dest.writeString(this.groupName);
        dest.writeString(this.imgUrl);
    }


    /**
     * Used by CREATOR to rebuild an instance from a Parcel in write order.
     */
    protected TIMGroupInfo(Parcel in) {
        this.tId = in.readString();
        this.groupName = in.readString();
        this.imgUrl = in.readString();
    }

    /**
     * Android uses this static CREATOR to recreate instances, and arrays of them, when
     * unparcelling.
     */
    public static final Parcelable.Creator<TIMGroupInfo> CREATOR = new Parcelable.Creator<TIMGroupInfo>() {
        @Override
        public TIMGroupInfo createFromParcel(Parcel source) {
            return new TIMGroupInfo(source);
        }

        @Override
        public TIMGroupInfo[] newArray(int size) {
            return new TIMGroupInfo[size];
        }
    };


}
