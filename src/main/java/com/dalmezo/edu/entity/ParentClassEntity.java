/*
 * Article entry for the parent-class home list that can be passed between Android components as a
 * Parcelable. Its only constructor takes a Parcel and is protected, so outside its package and
 * subclasses new instances come from CREATOR; writeToParcel emits fields in exactly the order that
 * constructor reads them.
 */
package com.dalmezo.edu.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家长课堂首页服务返回实体类
 */
public class ParentClassEntity implements Parcelable {

    private int id;
    private String articleurl;
    private String imgurl;
    private String title;
    private String time;
    private int hadnum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArticleurl() {
        return articleurl;
    }

    public void setArticleurl(String articleurl) {
        this.articleurl = articleurl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHadnum() {
        return hadnum;
    }

    public void setHadnum(int hadnum) {
        this.hadnum = hadnum;
    }

    /**
     * Reads int, four Strings, int, the same sequence writeToParcel writes; reordering either side
     * alone shifts every following value.
     */
    protected ParentClassEntity(Parcel in) {
        this.id = in.readInt();
        this.articleurl = in.readString();
        this.imgurl = in.readString();
        this.title = in.readString();
        this.time = in.readString();
        this.hadnum = in.readInt();
    }

    public static final Creator<ParentClassEntity> CREATOR = new Creator<ParentClassEntity>() {
        @Override
        public ParentClassEntity createFromParcel(Parcel in) {
            return new ParentClassEntity(in);
        }

        @Override
        public ParentClassEntity[] newArray(int size) {
            return new ParentClassEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and hadnum bracket the four Strings; writeString accepts null, so missing text
        // survives as null.
        dest.writeInt(id);
        dest.writeString(articleurl);
        dest.writeString(imgurl);
        dest.writeString(title);
        dest.writeString(time);
        dest.writeInt(hadnum);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }
}
