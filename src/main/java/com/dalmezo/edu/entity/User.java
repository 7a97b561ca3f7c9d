/*
 * Logged-in student, stored as a LitePal row and passed between Android components as a
 * Parcelable. Parsing binds the JSON key id to studentid, and getId() returns it, so asking a User
 * for its id gives the server's student id rather than the local row key. After parsing, a User
 * can change only through the setters for token, chattoken, fullname and imgurl. Parceling copies
 * all eighteen declared fields in one fixed order.
 */
package com.dalmezo.edu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.DataSupport;

/**
 * 当前登录的学生(类与表对应)，由登录接口的 student / 学生详情接口的 model 解析而来
 */
public class User extends DataSupport implements Parcelable {

    /**
     * 服务器的学生 id（JSON 键 id）。LitePal 把名为 id 的字段当作自增主键，每次 deleteAll + save
     * 都会变，所以服务器 id 存在 studentid 列，getId() 返回它，推送计数、缓存等按它区分用户。
     */
    @SerializedName("id")
    private int studentid;
    /**
     * 登录凭证，取自接口返回的顶层 token
     */
    private String token;
    /**
     * 腾讯IM登录签名
     */
    private String chattoken;
    private String fullname;
    private String englishname;
    private String username;
    private String imgurl;
    /**
     * 手机号，也是IM账号
     */
    private String phone1;
    /**
     * 性别: 1 男, 2 女
     */
    private int sex;
    /**
     * age is an int here but text in IMUserInfoEntity, so moving it between the two needs a
     * conversion.
     */
    private int age;
    private String birthdaystr;
    private String email;
    private String address;
    private String school;
    private String wechat;
    /**
     * 已上课时 / 剩余课时
     */
    private int hadclasstimes;
    private int restclasstimes;
    /**
     * 希朗币数量
     */
    private int coincount;

    /**
     * For example, a student whose JSON carries id 42 still returns 42 after being deleted and
     * saved again, even though the LitePal row key changes.
     */
    public int getId() {
        return studentid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChattoken() {
        return chattoken;
    }

    public void setChattoken(String chattoken) {
        this.chattoken = chattoken;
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

    public String getUsername() {
        return username;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getPhone1() {
        return phone1;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getBirthdaystr() {
        return birthdaystr;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getSchool() {
        return school;
    }

    public String getWechat() {
        return wechat;
    }

    public int getHadclasstimes() {
        return hadclasstimes;
    }

    public int getRestclasstimes() {
        return restclasstimes;
    }

    public int getCoincount() {
        return coincount;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序必须与 User(Parcel in) 的读取顺序一致
        dest.writeInt(this.studentid);
        dest.writeString(this.token);
        dest.writeString(this.chattoken);
        dest.writeString(this.fullname);
        dest.writeString(this.englishname);
        dest.writeString(this.username);
        dest.writeString(this.imgurl);
        dest.writeString(this.phone1);
        // sex and age are the two ints among the strings. Moving either one on only one side would
        // throw off every later read.
        dest.writeInt(this.sex);
        dest.writeInt(this.age);
        dest.writeString(this.birthdaystr);
        dest.writeString(this.email);
        dest.writeString(this.address);
        dest.writeString(this.school);
        dest.writeString(this.wechat);
        // The three counters are written last, so the constructor reads them last too.
        dest.writeInt(this.hadclasstimes);
        dest.writeInt(this.restclasstimes);
        dest.writeInt(this.coincount);
    }

    public User() {
    }

    /**
     * Restores only the eighteen declared fields. Any state kept by the DataSupport superclass is
     * not written, so it is not carried across. studentid does come back, so getId() matches the
     * sender's value.
     */
    protected User(Parcel in) {
        this.studentid = in.readInt();
        this.token = in.readString();
        this.chattoken = in.readString();
        this.fullname = in.readString();
        this.englishname = in.readString();
        this.username = in.readString();
        this.imgurl = in.readString();
        this.phone1 = in.readString();
        this.sex = in.readInt();
        this.age = in.readInt();
        this.birthdaystr = in.readString();
        this.email = in.readString();
        this.address = in.readString();
        this.school = in.readString();
        this.wechat = in.readString();
        this.hadclasstimes = in.readInt();
        this.restclasstimes = in.readInt();
        this.coincount = in.readInt();
    }

    /**
     * The framework looks up CREATOR by name, so it must stay public static final. newArray
     * allocates an array whose slots are all null.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
