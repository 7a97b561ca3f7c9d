/*
 * Every field has a setter and no constructor takes arguments, so each instance is assembled field
 * by field to map one recording score to its stars, comment text, assets audio file name and
 * image.
 */
package com.dalmezo.edu.entity;

/**
 * 绘本录音得分对应的星级、评语、音效和图片
 */
public class PictbookScoreDataEntity {

    private int score;
    /**
     * 星级 0-3
     */
    private int star;
    /**
     * 评语, 例如 Good
     */
    private String comment;
    /**
     * assets 中的评语音频文件名
     */
    private String playUrl;
    /**
     * 评语图片资源
     */
    private int imgSrc;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * imgSrc is an int resource id, not a path or URL, so it must be resolved through the app's
     * resources rather than loaded as a file.
     */
    public int getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(int imgSrc) {
        this.imgSrc = imgSrc;
    }
}
