package com.dalmezo.edu.app;

import com.dalmezo.media.app.Const;

/**
 * 应用常量
 */
public class Constant {

    /**
     * 图片存放目录(拍照、裁剪头像): 外部存储根目录/clong/edu/img，与媒体模块相同
     */
    public static final String PATH_IMAGES = Const.PATH_IMAGES;
}
