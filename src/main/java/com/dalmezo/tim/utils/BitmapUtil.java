/*
 * Computes the display width and height for an image message preview. The longer side is fitted to
 * the configured maximum, and the shorter side is scaled in proportion but never below the
 * configured minimum. Both overloads use the same arithmetic. One reads the size from a bitmap and
 * falls back to a square of the maximum size when the bitmap is null; the other takes a raw width
 * and height.
 */
package com.dalmezo.tim.utils;

import android.graphics.Bitmap;

import com.dalmezo.tim.app.IMApp;

public class BitmapUtil {

    /**
     * Returns {width, height}. Example with max 400 and min 100: 800x200 gives a height of
     * 400*200/800 = 100, so the result is 400x100; 1000x100 gives 40, which is raised to 100.
     */
    public static int[] getBitmapScaleSize(Bitmap bitmap) {
        int[] dim = new int[2];
        if (bitmap == null) {
            dim[0] = IMApp.getInstance().getImagePrevSizeEntity().getImageMaxSize();
            dim[1] = IMApp.getInstance().getImagePrevSizeEntity().getImageMaxSize();
        } else {
            // 等比例缩放的尺寸，作为拍照的图片消息显示
            int showWidth = IMApp.getInstance().getImagePrevSizeEntity().getImageMaxSize();
            int showHeight = IMApp.getInstance().getImagePrevSizeEntity().getImageMaxSize();

            int height = bitmap.getHeight();
            int width = bitmap.getWidth();

            // A square image matches neither branch and keeps the maximum size on both sides.
            if (width > height) {
                // 缩放到指定宽度，等比缩放高
                showWidth = IMApp.getInstance().getImagePrevSizeEntity().getImageMaxSize();
                // The multiplication is done before the integer division, which truncates: a
                // 700x300 image gives 400*300/700 = 171.
                showHeight = showWidth * height / width;
                if (showHeight < IMApp.getInstance().getImagePrevSizeEntity().getImageMinSize()) {
                    showHeight = IMApp.getInstance().getImagePrevSizeEntity().getImageMinSize();
                }
            } else if (width < height) {
                // 缩放到指定高度，等比缩放宽
                showHeight = IMApp.getInstance().getImagePrevSizeEntity().getImageMaxSize();
                showWidth = showHeight * width / height;
                if (showWidth < IMApp.getInstance().getImagePrevSizeEntity().getImageMinSize()) {
                    showWidth = IMApp.getInstance().getImagePrevSizeEntity().getImageMinSize();
                }
            }


            dim[0] = showWidth;
            dim[1] = showHeight;
        }
        return dim;
    }

    /**
     * Applies the same rule to raw sizes. 0x0 counts as square and gives max by max, while a zero
     * on one side is scaled to 0 and then raised to the minimum.
     */
    public static int[] getBitmapScaleSize(int w, int h) {
        int[] dim = new int[2];

            // 等比例缩放的尺寸，作为拍照的图片消息显示
            int showWidth = IMApp.getInstance().getImagePrevSizeEntity().getImageMaxSize();
            int showHeight = IMApp.getInstance().getImagePrevSizeEntity().getImageMaxSize();

            int height =h;
            int width =w;

            if (width > height) {
                // 缩放到指定宽度，等比缩放高
                showWidth = IMApp.getInstance().getImagePrevSizeEntity().getImageMaxSize();
                showHeight = showWidth * height / width;
                if (showHeight < IMApp.getInstance().getImagePrevSizeEntity().getImageMinSize()) {
                    showHeight = IMApp.getInstance().getImagePrevSizeEntity().getImageMinSize();
                }
            } else if (width < height) {
                // 缩放到指定高度，等比缩放宽
                showHeight = IMApp.getInstance().getImagePrevSizeEntity().getImageMaxSize();
                // Example with max 400: a 300x900 image gives a width of 400*300/900 = 133, so the
                // result is 133x400.
                showWidth = showHeight * width / height;
                if (showWidth < IMApp.getInstance().getImagePrevSizeEntity().getImageMinSize()) {
                    showWidth = IMApp.getInstance().getImagePrevSizeEntity().getImageMinSize();
                }
            }

            dim[0] = showWidth;
            dim[1] = showHeight;

        return dim;
    }
}
