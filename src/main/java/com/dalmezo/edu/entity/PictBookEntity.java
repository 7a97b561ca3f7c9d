package com.dalmezo.edu.entity;

/**
 * 绘本的一页：图片 + 朗读音频 (GetReadPictureDetail 的 data 数组)
 */
public class PictBookEntity {

    private String imageurl;
    private String audiourl;

    public String getImageurl() {
        return imageurl;
    }

    public String getAudiourl() {
        return audiourl;
    }
}
