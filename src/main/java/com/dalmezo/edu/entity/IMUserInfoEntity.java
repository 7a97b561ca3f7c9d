/*
 * Profile of an IM contact that is both a LitePal row and a Parcelable. The same object can be
 * stored locally, found again by cid, and handed between Android components. Parceling copies all
 * fifteen declared fields in one fixed order, and the protected constructor reads them back in
 * that same order.
 */
package com.dalmezo.edu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * IM用户资料(类与表对应)，按 cid 保存/查询，用于显示聊天对象的名称和头像
 */
public class IMUserInfoEntity extends DataSupport implements Parcelable {

    /**
     * IM账号，作为查询键：学生为手机号 phone1，老师为 userid，"all" 为@全体成员
     */
    private String cid;
    private String fullname;
    private String englishname;
    private String username;
    private String imgurl;
    private String phone;
    /**
     * 性别: 1 男, 2 女
     */
    private int sex;
    /**
     * age is text here, unlike the int age in User, so a value copied from a User must be
     * converted first.
     */
    private String age;
    private String email;
    private String address;
    private String school;
    private String wechat;
    /**
     * 职位(老师)
     */
    private String position;
    /**
     * 部门(老师)
     */
    private String department;
    /**
     * 所属机构(老师)
     */
    private String institutionname;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEnglishname() {
        return englishname;
    }

    public void setEnglishname(String englishname) {
        this.englishname = englishname;
    }

    /**
     * username, sex, age, address, school and wechat have setters but no getters. They are saved
     * and parceled but cannot be read back through this class.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    /**
     * position, department and institutionname stay null for students. A null is parceled and
     * restored as null.
     */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getInstitutionname() {
        return institutionname;
    }

    public void setInstitutionname(String institutionname) {
        this.institutionname = institutionname;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fourteen strings and one int. sex is the only int and comes seventh, so the reader
     * must take an int at exactly that point, or every later string would be read from the wrong
     * place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.fullname);
        dest.writeString(this.englishname);
        dest.writeString(this.username);
        dest.writeString(this.imgurl);
        dest.writeString(this.phone);
        dest.writeInt(this.sex);
        dest.writeString(this.age);
        dest.writeString(this.email);
        dest.writeString(this.address);
        dest.writeString(this.school);
        dest.writeString(this.wechat);
        dest.writeString(this.position);
        dest.writeString(this.department);
        dest.writeString(this.institutionname);
    }

    public IMUserInfoEntity() {
    }

    /**
     * Mirrors writeToParcel field for field. Adding a field means inserting it at the same
     * position in both methods.
     */
    protected IMUserInfoEntity(Parcel in) {
        this.cid = in.readString();
        this.fullname = in.readString();
        this.englishname = in.readString();
        this.username = in.readString();
        this.imgurl = in.readString();
        this.phone = in.readString();
        this.sex = in.readInt();
        this.age = in.readString();
        this.email = in.readString();
        this.address = in.readString();
        this.school = in.readString();
        this.wechat = in.readString();
        this.position = in.readString();
        this.department = in.readString();
        this.institutionname = in.readString();
    }

    /**
     * Used by the framework to rebuild instances and arrays from a parcel. newArray only
     * allocates, leaving each slot null.
     */
    public static final Parcelable.Creator<IMUserInfoEntity> CREATOR = new Parcelable.Creator<IMUserInfoEntity>() {
        @Override
        public IMUserInfoEntity createFromParcel(Parcel source) {
            return new IMUserInfoEntity(source);
        }

        @Override
        public IMUserInfoEntity[] newArray(int size) {
            return new IMUserInfoEntity[size];
        }
    };
}
