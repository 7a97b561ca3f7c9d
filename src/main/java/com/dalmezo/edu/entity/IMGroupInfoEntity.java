/*
 * IM group profile that is both a LitePal table row and a Parcelable, with Gson annotations
 * mapping server keys onto its fields. gId carries a unique column constraint, so the database
 * holds at most one row per group id. writeToParcel and the Parcel constructor move the six
 * declared fields in the same order, and CREATOR rebuilds instances from that stream.
 */
package com.dalmezo.edu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * IM群组资料(类与表对应)
 */

public class IMGroupInfoEntity extends DataSupport implements Parcelable {

    /**
     * unique makes LitePal create this column with a uniqueness constraint and defaultValue gives
     * it a schema default of unknown; Gson fills it from the JSON key id.
     */
    @Column(unique = true, defaultValue = "unknown")
    @SerializedName("id")
    private String gId;
    @SerializedName("gradename")
    private String groupname;
    private String imgurl;
    @SerializedName("creator")
    private String groupmanagerid;
    @SerializedName("bulletin")
    private String groupnotice;
    @SerializedName("updatetime")
    private String groupnoticetime;

    /**
     * Getter named after the field as-is, yielding getgId rather than getGId.
     */
    public String getgId() {
        return gId;
    }

    public void setgId(String gId) {
        this.gId = gId;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getGroupmanagerid() {
        return groupmanagerid;
    }

    public void setGroupmanagerid(String groupmanagerid) {
        this.groupmanagerid = groupmanagerid;
    }

    public String getGroupnotice() {
        return groupnotice;
    }

    public void setGroupnotice(String groupnotice) {
        this.groupnotice = groupnotice;
    }

    public String getGroupnoticetime() {
        return groupnoticetime;
    }

    public void setGroupnoticetime(String groupnoticetime) {
        this.groupnoticetime = groupnoticetime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these six fields are written; state held by the DataSupport superclass is not
        // carried, so an unparcelled copy keeps none of it.
        dest.writeString(gId);
        dest.writeString(this.groupname);
        dest.writeString(this.imgurl);
        dest.writeString(this.groupmanagerid);
        dest.writeString(this.groupnotice);
        dest.writeString(this.groupnoticetime);
    }

    public IMGroupInfoEntity() {
    }

    /**
     * Reads the six Strings back in write order; null Strings round-trip as null.
     */
    protected IMGroupInfoEntity(Parcel in) {
        this.gId = in.readString();
        this.groupname = in.readString();
        this.imgurl = in.readString();
        this.groupmanagerid = in.readString();
        this.groupnotice = in.readString();
        this.groupnoticetime = in.readString();
    }

    public static final Creator<IMGroupInfoEntity> CREATOR = new Creator<IMGroupInfoEntity>() {
        @Override
        public IMGroupInfoEntity createFromParcel(Parcel source) {
            return new IMGroupInfoEntity(source);
        }

        @Override
        public IMGroupInfoEntity[] newArray(int size) {
            return new IMGroupInfoEntity[size];
        }
    };
}
