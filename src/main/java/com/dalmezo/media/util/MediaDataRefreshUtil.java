/*
 * Asks the system media scanner to index one file so galleries can list it, and does nothing for a
 * null context or an empty path.
 */
package com.dalmezo.media.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

/**
 * 通知系统媒体库扫描新文件, 让相册能看到它
 */
public class MediaDataRefreshUtil {

    public static void refreshCache(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
