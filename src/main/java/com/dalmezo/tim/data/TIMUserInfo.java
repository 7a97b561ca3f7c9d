/*
 * Parcelable holder for a user's id, nickname and image URL. TIMProfileDataProxy caches it, and
 * IMApp uses the nickname as a notification title or sender prefix.
 */
package com.dalmezo.tim.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TIMUserInfo implements Parcelable {
    private String tId;
    private String nickName;
    private String imgUrl;

    /**
     * Leaves all fields null; tId must be set before refreshUserInfo will cache the instance.
     */
    public TIMUserInfo() {
    }

    public TIMUserInfo(String tId, String nickName, String imgUrl) {
        this.tId = tId;
        this.nickName = nickName;
        this.imgUrl = imgUrl;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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
     * Writes tId, nickName, imgUrl in that order; the Parcel constructor below must read them back
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tId);
        dest.writeString(this.nickName);
        dest.writeString(this.imgUrl);
    }

    /**
     * Used by CREATOR to rebuild an instance from a Parcel in write order.
     */
    protected TIMUserInfo(Parcel in) {
        this.tId = in.readString();
        this.nickName = in.readString();
        this.imgUrl = in.readString();
    }

    /**
     * Android uses this static CREATOR to recreate instances, and arrays of them, when
     * unparcelling, for example from an Intent extra.
     */
    public static final Parcelable.Creator<TIMUserInfo> CREATOR = new Parcelable.Creator<TIMUserInfo>() {
        @Override
        public TIMUserInfo createFromParcel(Parcel source) {
            return new TIMUserInfo(source);
        }

        @Override
        public TIMUserInfo[] newArray(int size) {
            return new TIMUserInfo[size];
        }
    };

}
