/*
 * One tile on the homework editing grid, covering both media already on the server and local files
 * waiting for upload. id 0 with status 1 marks a freshly added local file, while a server item
 * keeps its server id with status 0. The setters for id, status, type and paths let a tile move
 * between these states in place instead of being replaced.
 */
package com.dalmezo.edu.entity;

/**
 * 做作业页的一个图片/视频格子；各路径都为空时是"添加"格
 */
public class HomeworkResEntity {

    /**
     * 服务器上的作业文件id，本地新加的为 0
     */
    private int id;
    /**
     * 类型: 1 图片, 2 视频
     */
    private int type;
    /**
     * 图片路径或地址
     */
    private String imgPath;
    /**
     * 视频封面
     */
    private String thumbnail;
    /**
     * 视频路径或地址
     */
    private String videoPath;
    /**
     * 状态: 1 本地文件待上传, 0 已在服务器
     */
    private int status;
    /**
     * 阿里云点播媒体id
     */
    private String aliymediaid;

    public HomeworkResEntity() {
    }

    /**
     * The media id is not a constructor parameter, so it stays null until setAliymediaid is
     * called. For example, new HomeworkResEntity(0, 1, path, null, null, 1) describes a local
     * image awaiting upload.
     */
    public HomeworkResEntity(int id, int type, String imgPath, String thumbnail, String videoPath, int status) {
        this.id = id;
        this.type = type;
        this.imgPath = imgPath;
        this.thumbnail = thumbnail;
        this.videoPath = videoPath;
        this.status = status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAliymediaid() {
        return aliymediaid;
    }

    public void setAliymediaid(String aliymediaid) {
        this.aliymediaid = aliymediaid;
    }
}
