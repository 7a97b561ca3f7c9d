/*
 * Describes one picked or captured local media file and passes it between screens as a Parcelable.
 * The type decides which path fields apply, and uuid lets a later step find the entry again to
 * write back a new path. writeToParcel and the Parcel constructor must agree on field order and
 * field types.
 */
package com.dalmezo.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择/拍摄得到的本地媒体文件
 * <p>
 *     type: 1 图片, 2 视频 (Const.MEDIA_TYPE_IMAGE / MEDIA_TYPE_VIDEO)
 * <p>
 *     图片使用 imagePath; 视频使用 videoPath + videoThumbnailPath
 */
public class MediaEntity implements Parcelable {

    //唯一标识, 压缩后按它回写路径
    private String uuid;
    private int type;
    private String imagePath;
    private String videoPath;
    private String videoThumbnailPath;
    //文件大小(字节)
    private long mediaSize;
    //视频时长(毫秒)
    private long videoDuration;
    private int mediaWidth;
    private int mediaHeight;
    //视频原始方向是否为竖屏
    private boolean oriVertical;
    //是否选中
    private boolean selected;

    /**
     * Leaves type at 0, which is neither image nor video, and all paths null until setters fill
     * them.
     */
    public MediaEntity() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoThumbnailPath() {
        return videoThumbnailPath;
    }

    public void setVideoThumbnailPath(String videoThumbnailPath) {
        this.videoThumbnailPath = videoThumbnailPath;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getMediaWidth() {
        return mediaWidth;
    }

    public void setMediaWidth(int mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public int getMediaHeight() {
        return mediaHeight;
    }

    public void setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public boolean isOriVertical() {
        return oriVertical;
    }

    public void setOriVertical(boolean oriVertical) {
        this.oriVertical = oriVertical;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the eleven fields in a fixed order that the Parcel constructor reads back; a new
        // field must be added at the same position in both.
        dest.writeString(this.uuid);
        dest.writeInt(this.type);
        dest.writeString(this.imagePath);
        dest.writeString(this.videoPath);
        dest.writeString(this.videoThumbnailPath);
        dest.writeLong(this.mediaSize);
        dest.writeLong(this.videoDuration);
        dest.writeInt(this.mediaWidth);
        dest.writeInt(this.mediaHeight);
        // Booleans travel as one byte, 1 or 0.
        dest.writeByte(this.oriVertical ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads must mirror writeToParcel exactly. For example, swapping the two long reads would put
     * the duration into mediaSize without any error.
     */
    protected MediaEntity(Parcel in) {
        this.uuid = in.readString();
        this.type = in.readInt();
        this.imagePath = in.readString();
        this.videoPath = in.readString();
        this.videoThumbnailPath = in.readString();
        this.mediaSize = in.readLong();
        this.videoDuration = in.readLong();
        this.mediaWidth = in.readInt();
        this.mediaHeight = in.readInt();
        this.oriVertical = in.readByte() != 0;
        this.selected = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<MediaEntity> CREATOR = new Creator<MediaEntity>() {
        @Override
        public MediaEntity createFromParcel(Parcel source) {
            return new MediaEntity(source);
        }

        @Override
        public MediaEntity[] newArray(int size) {
            return new MediaEntity[size];
        }
    };
}
