/*
 * Builds paths under a tim_cache folder inside the app cache directory, using the given name as
 * the file name, and checks whether such a file holds data. getCacheFilePath creates the folder
 * when it is missing, so isCacheFileExist can create it too.
 */
package com.dalmezo.tim.utils;

import android.text.TextUtils;

import com.dalmezo.tim.app.IMApp;

import java.io.File;

/**
 * 聊天文件缓存: 下载的图片/视频/语音以 uuid 为文件名存放在应用缓存目录
 */
public class FileUtil {

    private static final String CACHE_DIR = "tim_cache";

    private FileUtil() {
    }

    /**
     * 缓存目录中的文件路径
     *
     * @param fileName 文件名(uuid)
     */
    public static String getCacheFilePath(String fileName) {
        File dir = new File(IMApp.getContext().getCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * 缓存文件是否存在且不为空
     *
     * @param fileName 文件名(uuid)
     */
    public static boolean isCacheFileExist(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(getCacheFilePath(fileName));
        // A zero-length file counts as not cached.
        return file.isFile() && file.length() > 0;
    }
}
