/*
 * Holds shared UI sizing constants for the chat screens. IMApp reads the image and voice scale
 * pairs, where index 0 is the minimum and index 1 the maximum fraction of usable screen width.
 */
package com.dalmezo.tim.app;

/**
 * 这里主要存储TXUI的一些配置
 *
 */
public class Constant {
    public static final int CHAT_TEXT_SIZE_SP = 16;

    /**
     * 聊天消息内图片占屏幕宽度的缩放比例，最大和最小
     */
    public static final float[] CHAT_CONTENT_IMAGE_SCALE = new float[]{0.25f, 0.6f};

    /**
     * 聊天消息内语音占屏幕宽度的缩放比例，最大和最小
     */
    public static final float[] CHAT_CONTENT_VOICE_SCALE = new float[]{0.2f, 0.7f};

    /**
     * TRTC 页面的上下边距
     */
    public static final int TRTC_ACTIVITY_MARGIN_TOP_AND_BOTTOM = 24;
    public static final int TRTC_ACTIVITY_MARGIN_TOP_AND_BOTTOM_PAD = 80;
    public static final int TRTC_ACTIVITY_MARGIN_CENTER = 5;

}
