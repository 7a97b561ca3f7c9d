/*
 * Carries precomputed pixel sizes, a color and a radius for drawing media in chat rows. Setters
 * store values as given and getters return them, with no checks or derived values, so every field
 * reads 0 until it is set.
 */
package com.dalmezo.tim.model;

/**
 * 聊天消息中图片/视频/语音的显示尺寸(像素), 由 IMApp 按屏幕宽度计算一次
 */
public class MediaPrevSizeEntity {

    /**
     * Stored as given; nothing here keeps the minimum at or below the maximum.
     */
    private int imageMinSize;
    private int imageMaxSize;
    private int playBtnSize;
    /**
     * VoiceMessage spreads a voice bubble's width linearly from voiceMinSize to voiceMaxSize by
     * duration, so a max below the min would make longer clips narrower.
     */
    private int voiceMinSize;
    private int voiceMaxSize;
    private int imageBorderColor;
    private float imageBorderRadius;
    /**
     * These hold pixel counts already converted from dp, so callers pass them straight to
     * setPadding and LayoutParams. Message pads bubbles with the 10 dp value, and VoiceMessage
     * also uses the 4 dp and 15 dp values.
     */
    private int dp4ToPixel;
    private int dp8ToPixel;
    private int dp10ToPixel;
    private int dp15ToPixel;

    public int getImageMinSize() {
        return imageMinSize;
    }

    public void setImageMinSize(int imageMinSize) {
        this.imageMinSize = imageMinSize;
    }

    public int getImageMaxSize() {
        return imageMaxSize;
    }

    public void setImageMaxSize(int imageMaxSize) {
        this.imageMaxSize = imageMaxSize;
    }

    public int getPlayBtnSize() {
        return playBtnSize;
    }

    public void setPlayBtnSize(int playBtnSize) {
        this.playBtnSize = playBtnSize;
    }

    public int getVoiceMinSize() {
        return voiceMinSize;
    }

    public void setVoiceMinSize(int voiceMinSize) {
        this.voiceMinSize = voiceMinSize;
    }

    public int getVoiceMaxSize() {
        return voiceMaxSize;
    }

    public void setVoiceMaxSize(int voiceMaxSize) {
        this.voiceMaxSize = voiceMaxSize;
    }

    public int getImageBorderColor() {
        return imageBorderColor;
    }

    public void setImageBorderColor(int imageBorderColor) {
        this.imageBorderColor = imageBorderColor;
    }

    public float getImageBorderRadius() {
        return imageBorderRadius;
    }

    public void setImageBorderRadius(float imageBorderRadius) {
        this.imageBorderRadius = imageBorderRadius;
    }

    public int getDp4ToPixel() {
        return dp4ToPixel;
    }

    public void setDp4ToPixel(int dp4ToPixel) {
        this.dp4ToPixel = dp4ToPixel;
    }

    public int getDp8ToPixel() {
        return dp8ToPixel;
    }

    public void setDp8ToPixel(int dp8ToPixel) {
        this.dp8ToPixel = dp8ToPixel;
    }

    public int getDp10ToPixel() {
        return dp10ToPixel;
    }

    public void setDp10ToPixel(int dp10ToPixel) {
        this.dp10ToPixel = dp10ToPixel;
    }

    public int getDp15ToPixel() {
        return dp15ToPixel;
    }

    public void setDp15ToPixel(int dp15ToPixel) {
        this.dp15ToPixel = dp15ToPixel;
    }
}
