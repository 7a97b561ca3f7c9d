/*
 * Parcelable input for the media preview page: whether deletion is allowed, the starting position,
 * and the items to show. Each item is a nested MediaDataEntity that is itself Parcelable, so the
 * list is written with writeTypedList and rebuilt with createTypedArrayList through the item
 * CREATOR. The default constructor, the setter and the Parcel constructor all make sure datas is a
 * list, so getDatas never returns null.
 */
package com.dalmezo.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体预览数据(MediaPrevActivity 的 "data")
 * <p>
 *     canDelete: 是否显示删除按钮
 * <p>
 *     position: 打开时显示的位置
 * <p>
 *     datas: 预览列表, 删除时会从中移除
 */
public class MediaResEntity implements Parcelable {

    private boolean canDelete;
    private int position;
    private ArrayList<MediaDataEntity> datas;

    public MediaResEntity() {
        datas = new ArrayList<>();
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the field itself, not a copy, so removals by a caller change this object's list.
     */
    public List<MediaDataEntity> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<MediaDataEntity> datas) {
        // A null argument becomes an empty list, which keeps getDatas non-null.
        this.datas = datas == null ? new ArrayList<MediaDataEntity>() : datas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.canDelete ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        // Each element is written through its own writeToParcel.
        dest.writeTypedList(this.datas);
    }

    protected MediaResEntity(Parcel in) {
        this.canDelete = in.readByte() != 0;
        this.position = in.readInt();
        // createTypedArrayList returns null when a null list was written, hence the fallback to an
        // empty list.
        this.datas = in.createTypedArrayList(MediaDataEntity.CREATOR);
        if (this.datas == null) {
            this.datas = new ArrayList<>();
        }
    }

    public static final Creator<MediaResEntity> CREATOR = new Creator<MediaResEntity>() {
        @Override
        public MediaResEntity createFromParcel(Parcel source) {
            return new MediaResEntity(source);
        }

        @Override
        public MediaResEntity[] newArray(int size) {
            return new MediaResEntity[size];
        }
    };

    /**
     * type: 1 图片(imgUrl), 2 视频(imgUrl 为缩略图, videoUrl 为视频)
     */
    public static class MediaDataEntity implements Parcelable {
        private int type;
        private String imgUrl;
        private String videoUrl;

        public MediaDataEntity() {
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order type, imgUrl, videoUrl must match the Parcel constructor below.
            dest.writeInt(this.type);
            dest.writeString(this.imgUrl);
            dest.writeString(this.videoUrl);
        }

        protected MediaDataEntity(Parcel in) {
            this.type = in.readInt();
            this.imgUrl = in.readString();
            this.videoUrl = in.readString();
        }

        public static final Creator<MediaDataEntity> CREATOR = new Creator<MediaDataEntity>() {
            @Override
            public MediaDataEntity createFromParcel(Parcel source) {
                return new MediaDataEntity(source);
            }

            @Override
            public MediaDataEntity[] newArray(int size) {
                return new MediaDataEntity[size];
            }
        };
    }
}
