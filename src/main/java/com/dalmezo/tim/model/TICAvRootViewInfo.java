/*
 * Holds the display state of one participant's audio/video view and lets it travel between Android
 * components as a Parcel. The state is an id, a name, camera and microphone switches, and flags
 * for mute, hand-raise request, readiness and chat ban. writeToParcel and the Parcel constructor
 * must list the fields in the same order, since a Parcel carries no field names, so any new field
 * goes in at the same position in both.
 */
package com.dalmezo.tim.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TICAvRootViewInfo implements Parcelable {

    private String id;
    //显示名称
    private String name;
    //是否需要显示摄像头
    private boolean enableCamera;
    //是否需要打开麦克风
    private boolean enableMic;
    //是否已经被禁言
    private boolean denyMic;
    //是否处于连麦请求中
    private boolean handsUp;
    //是否就绪
    private boolean staging;
    //禁言
    private boolean denyChat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnableCamera() {
        return enableCamera;
    }

    public void setEnableCamera(boolean enableCamera) {
        this.enableCamera = enableCamera;
    }

    public boolean isEnableMic() {
        return enableMic;
    }

    public void setEnableMic(boolean enableMic) {
        this.enableMic = enableMic;
    }

    public boolean isDenyMic() {
        return denyMic;
    }

    public void setDenyMic(boolean denyMic) {
        this.denyMic = denyMic;
    }

    public boolean isHandsUp() {
        return handsUp;
    }

    public void setHandsUp(boolean handsUp) {
        this.handsUp = handsUp;
    }

    public boolean isStaging() {
        return staging;
    }

    public void setStaging(boolean staging) {
        this.staging = staging;
    }

    public boolean isDenyChat() {
        return denyChat;
    }

    public void setDenyChat(boolean denyChat) {
        this.denyChat = denyChat;
    }

    /**
     * Leaves id and name null and every flag false until the setters are called.
     */
    public TICAvRootViewInfo() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // Each boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.enableCamera ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableMic ? (byte) 1 : (byte) 0);
        dest.writeByte(this.denyMic ? (byte) 1 : (byte) 0);
        dest.writeByte(this.handsUp ? (byte) 1 : (byte) 0);
        dest.writeByte(this.staging ? (byte) 1 : (byte) 0);
        dest.writeByte(this.denyChat ? (byte) 1 : (byte) 0);
    }

    protected TICAvRootViewInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // Any non-zero byte reads back as true.
        this.enableCamera = in.readByte() != 0;
        this.enableMic = in.readByte() != 0;
        this.denyMic = in.readByte() != 0;
        this.handsUp = in.readByte() != 0;
        this.staging = in.readByte() != 0;
        this.denyChat = in.readByte() != 0;
    }

    /**
     * Required by Parcelable; the platform uses it to rebuild single instances and arrays when
     * reading a Parcel.
     */
    public static final Creator<TICAvRootViewInfo> CREATOR = new Creator<TICAvRootViewInfo>() {
        @Override
        public TICAvRootViewInfo createFromParcel(Parcel source) {
            return new TICAvRootViewInfo(source);
        }

        @Override
        public TICAvRootViewInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new TICAvRootViewInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the object carries no file descriptors.
        return 0;
    }
}
