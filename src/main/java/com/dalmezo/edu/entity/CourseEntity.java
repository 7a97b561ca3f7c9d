/*
 * Course entry that can be parsed from JSON and passed between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor move all seventeen fields in one matching
 * sequence, and CREATOR lets Android rebuild instances from that sequence. The parcel order
 * differs from the field declaration order, so the two methods, not the declarations, define the
 * layout.
 */
package com.dalmezo.edu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 课程实体类
 */
public class CourseEntity implements Parcelable {

    /**
     * Int fields stay 0 when the JSON omits them.
     */
    private int coursetimeid;
    private int contractid;
    private int coursealias;
    private String status;
    private String coursename;
    /**
     * JSON key imgurl is bound to courseimge; the other fields match keys by their own names.
     */
    @SerializedName("imgurl")
    private String courseimge;
    private String coursestage;
    private String coursetime;
    private String starttime;
    private String whichweek;
    private String coursetype;
    private String havingclassway;
    private String coursefullname;
    /**
     * No rename annotation, so only a key spelled clazz fills this field.
     */
    private String clazz;
    private String teacher;
    private String classroom;
    /**
     * Boolean flag parceled as a single byte at the end of the layout.
     */
    private boolean ishadclass;

    public int getCoursetimeid() {
        return coursetimeid;
    }

    public void setCoursetimeid(int coursetimeid) {
        this.coursetimeid = coursetimeid;
    }

    public int getContractid() {
        return contractid;
    }

    public void setContractid(int contractid) {
        this.contractid = contractid;
    }

    public int getCoursealias() {
        return coursealias;
    }

    public void setCoursealias(int coursealias) {
        this.coursealias = coursealias;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getCourseimge() {
        return courseimge;
    }

    public void setCourseimge(String courseimge) {
        this.courseimge = courseimge;
    }

    public String getCoursestage() {
        return coursestage;
    }

    public void setCoursestage(String coursestage) {
        this.coursestage = coursestage;
    }

    public String getCoursetime() {
        return coursetime;
    }

    public void setCoursetime(String coursetime) {
        this.coursetime = coursetime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getWhichweek() {
        return whichweek;
    }

    public void setWhichweek(String whichweek) {
        this.whichweek = whichweek;
    }

    public String getCoursetype() {
        return coursetype;
    }

    public void setCoursetype(String coursetype) {
        this.coursetype = coursetype;
    }

    public String getHavingclassway() {
        return havingclassway;
    }

    public void setHavingclassway(String havingclassway) {
        this.havingclassway = havingclassway;
    }

    public String getCoursefullname() {
        return coursefullname;
    }

    public void setCoursefullname(String coursefullname) {
        this.coursefullname = coursefullname;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public boolean isIshadclass() {
        return ishadclass;
    }

    public void setIshadclass(boolean ishadclass) {
        this.ishadclass = ishadclass;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three ints first, then thirteen Strings, then one byte; Parcel.writeString accepts null,
        // so unset String fields survive the trip as null.
        dest.writeInt(this.coursetimeid);
        dest.writeInt(this.contractid);
        dest.writeInt(this.coursealias);
        dest.writeString(this.status);
        dest.writeString(this.coursename);
        dest.writeString(this.courseimge);
        dest.writeString(this.coursestage);
        dest.writeString(this.coursetime);
        dest.writeString(this.starttime);
        dest.writeString(this.whichweek);
        dest.writeString(this.coursefullname);
        dest.writeString(this.clazz);
        dest.writeString(this.teacher);
        dest.writeString(this.classroom);
        // coursetype and havingclassway are written after classroom, not where they are declared;
        // the constructor reads them in the same late position, and moving only one side would
        // shift every later value.
        dest.writeString(this.coursetype);
        dest.writeString(this.havingclassway);
        dest.writeByte(this.ishadclass ? (byte) 1 : (byte) 0);
    }

    /**
     * Explicit no-argument constructor, needed because the Parcel constructor removes the implicit
     * one.
     */
    public CourseEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so any field added must be added at the
     * same point in both methods.
     */
    protected CourseEntity(Parcel in) {
        this.coursetimeid = in.readInt();
        this.contractid = in.readInt();
        this.coursealias = in.readInt();
        this.status = in.readString();
        this.coursename = in.readString();
        this.courseimge = in.readString();
        this.coursestage = in.readString();
        this.coursetime = in.readString();
        this.starttime = in.readString();
        this.whichweek = in.readString();
        this.coursefullname = in.readString();
        this.clazz = in.readString();
        this.teacher = in.readString();
        this.classroom = in.readString();
        this.coursetype = in.readString();
        this.havingclassway = in.readString();
        // Any nonzero byte restores true.
        this.ishadclass = in.readByte() != 0;
    }

    /**
     * Static CREATOR field Android looks up by name to unparcel; newArray only allocates an empty
     * array of the given size.
     */
    public static final Creator<CourseEntity> CREATOR = new Creator<CourseEntity>() {
        @Override
        public CourseEntity createFromParcel(Parcel source) {
            return new CourseEntity(source);
        }

        @Override
        public CourseEntity[] newArray(int size) {
            return new CourseEntity[size];
        }
    };
}
