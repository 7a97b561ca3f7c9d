/*
 * Shared constants for the media module: image and video folders under the external storage root,
 * file name prefixes, request codes, media type codes and camera style codes. The two paths are
 * built once, when the class is first loaded, from the external storage directory at that moment;
 * for a root R, PATH_IMAGES is R/clong/edu/img and PATH_VIDEOS is R/clong/edu/video.
 */
package com.dalmezo.media.app;

import android.os.Environment;

import java.io.File;

/**
 * 常量存放类
 * <p>
 *      - 媒体类文件存放路径, 实际存放路径为: 外部存储根目录/clong/edu/type/
 *      - 图片路径: PATH_IMAGES
 *      - 视频路径: PATH_VIDEOS
 * <p>
 *      - 图片默认前缀: IMG_DEFULT_PREFIX
 *      - 图片裁剪前缀: IMG_CROP_PREFIX
 *      - 视频默认前缀: VDO_DEFULT_PREFIX
 *      - 视频压缩前缀: VDO_COMPRESS_PREFIX
 */

public class Const {

    // -- 路径
    private static final String DIRECTORY_GROUP       = "clong";
    private static final String DIRECTORY_EDU_APP     = "edu";
    private static final String DIRECTORY_EDU_APP_IMAGES = "img";
    private static final String DIRECTORY_EDU_APP_VIDEOS = "video";

    public static final String PATH_IMAGES = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + DIRECTORY_GROUP
            + File.separator + DIRECTORY_EDU_APP
            + File.separator + DIRECTORY_EDU_APP_IMAGES;
    public static final String PATH_VIDEOS = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + DIRECTORY_GROUP
            + File.separator + DIRECTORY_EDU_APP
            + File.separator + DIRECTORY_EDU_APP_VIDEOS;

    // -- 文件名前缀
    public static final String IMG_DEFULT_PREFIX = "IMG_";
    /**
     * Prefixes are followed by a millisecond timestamp in MediaFetchHelper, e.g.
     * IMG_CROP_<millis>.jpg for a crop output.
     */
    public static final String IMG_CROP_PREFIX = "IMG_CROP_";
    public static final String IMG_SNAPSHOT_PREFIX = "IMG_SNAP_";
    public static final String VDO_DEFULT_PREFIX = "VIDEO_";
    public static final String VDO_COMPRESS_PREFIX = "VIDEO_COMP_";

    // -- 请求码
    public static final int INTENT_CODE_TAKE_PHOTO = 1;     // 照相返回, 照片文件
    /**
     * Each request code is distinct so MediaFetchHelper.onActivityResult can dispatch on it;
     * WXCameraActivity launches reuse the take-photo and make-video codes.
     */
    public static final int INTENT_CODE_GET_PHOTO  = 2;     // 本地获取图片返回, 照片Uri
    public static final int INTENT_CODE_MAKE_VIDEO = 3;     // 拍摄视频返回, 视频(拍摄)文件
    public static final int INTENT_CODE_CROP_PHOTO = 4;     // 调用系统裁剪Activity
    public static final int INTENT_CODE_GET_VIDEO  = 5;     // 本地获取视频返回, 视频Uri
    public static final int INTENT_CODE_GET_MEDIA  = 6;     // 本地获取媒体文件(,分割Uri)
    public static final int INTENT_CODE_MAKE_MEDIA = 7;     // 拍摄(视频/图片)获取文件
    public static final int INTENT_CODE_PRV_MEDIA  = 8;     // 媒体文件预览

    // -- 视频最大可选时长
    public static final int VIDEO_MAX_SELECTED_DURATION = 121;

    // -- 文件类型
    public static final int MEDIA_TYPE_IMAGE = 1;       // 图片
    /**
     * Media types and camera styles are separate code spaces that reuse small values such as 1 and
     * 2, so they must not be compared with request codes.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;       // 视频

    // -- 压缩后的视频最大容量
    public static final long VIDEO_COMPRESS_SIZE = 20000000L;   // 20000000L ~= 20mb

    // -- 拍摄器样式
    public static final int CAMERA_STYLE_SYSTEM = 0;
    /**
     * Any other style value passed to MediaFetchHelper.setCameraStyle falls back to the system
     * camera.
     */
    public static final int CAMERA_STYLE_WEIXIN = 1;

}
