/*
 * Three boolean settings that LitePal persists as one table row and that can also travel through
 * an Android Parcel. writeToParcel packs the flags as bytes in a fixed order and the Parcel
 * constructor reads them back in that same order, with CREATOR as the entry point Android uses to
 * rebuild instances.
 */
package com.dalmezo.edu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * 设置界面配置数据库
 */
public class ConfigEntity extends DataSupport implements Parcelable {

    private boolean isOpenMsgNotify;
    private boolean isNoMoreAlertNotifyPermissionDialog;
    private boolean isPictbookPlayModeManual;

    public boolean isOpenMsgNotify() {
        return isOpenMsgNotify;
    }

    public void setOpenMsgNotify(boolean openMsgNotify) {
        isOpenMsgNotify = openMsgNotify;
    }

    public boolean isNoMoreAlertNotifyPermissionDialog() {
        return isNoMoreAlertNotifyPermissionDialog;
    }

    public void setNoMoreAlertNotifyPermissionDialog(boolean noMoreAlertNotifyPermissionDialog) {
        isNoMoreAlertNotifyPermissionDialog = noMoreAlertNotifyPermissionDialog;
    }

    public boolean isPictbookPlayModeManual() {
        return isPictbookPlayModeManual;
    }

    public void setPictbookPlayModeManual(boolean pictbookPlayModeManual) {
        isPictbookPlayModeManual = pictbookPlayModeManual;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes one byte, 1 or 0; the three writes must stay in the order the Parcel
        // constructor reads them.
        dest.writeByte(this.isOpenMsgNotify ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNoMoreAlertNotifyPermissionDialog ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPictbookPlayModeManual ? (byte) 1 : (byte) 0);
    }

    /**
     * Declared explicitly because adding the Parcel constructor removes the implicit no-argument
     * one that empty instances need.
     */
    public ConfigEntity() {
    }

    protected ConfigEntity(Parcel in) {
        // Any nonzero byte reads back as true.
        this.isOpenMsgNotify = in.readByte() != 0;
        this.isNoMoreAlertNotifyPermissionDialog = in.readByte() != 0;
        this.isPictbookPlayModeManual = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ConfigEntity> CREATOR = new Parcelable.Creator<ConfigEntity>() {
        @Override
        public ConfigEntity createFromParcel(Parcel source) {
            return new ConfigEntity(source);
        }

        @Override
        public ConfigEntity[] newArray(int size) {
            return new ConfigEntity[size];
        }
    };
}
