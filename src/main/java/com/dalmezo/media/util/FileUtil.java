/*
 * Static helpers that turn media sources into readable local files: checking that a path is a
 * regular file, picking a writable directory, saving a Bitmap, and copying a content Uri or a
 * file. Failures surface as null or false return values rather than exceptions. Streams are closed
 * in finally blocks through closeQuietly. getWritableDir is the shared fallback for target
 * directories, used by saveUriToLocal and by callers that build their own file names.
 */
package com.dalmezo.media.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 媒体文件工具
 */
public class FileUtil {

    /**
     * 文件是否存在(且不是目录)
     */
    public static boolean isFileExists(String path) {
        // null and "" both give false, so callers can pass unchecked paths.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A directory at the path also gives false.
        return file.exists() && file.isFile();
    }

    /**
     * 保存图片到本地目录, 文件名 IMG_SNAP_时间戳
     *
     * @param bitmap 图片, 为空时返回 null
     * @param dir    保存目录, 不存在时创建
     * @param isPng  true 保存为 PNG, false 保存为 JPEG
     * @return 保存后的文件, 失败时返回 null
     */
    public static File saveBitmap2Local(Bitmap bitmap, String dir, boolean isPng) {
        if (bitmap == null) {
            return null;
        }
        File pFile = new File(dir);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        // With isPng false, the name is IMG_SNAP_, then the current milliseconds, then .jpg.
        File file = new File(pFile, "IMG_SNAP_" + System.currentTimeMillis() + (isPng ? ".png" : ".jpg"));
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // PNG is lossless and ignores the quality value; JPEG is written at quality 90.
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, isPng ? 100 : 90, os);
            os.flush();
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(os);
        }
    }

    /**
     * 取得 dir 目录(不存在时创建); 无法创建时改用应用自己的外部文件目录或缓存目录
     */
    public static File getWritableDir(Context context, String dir) {
        File pFile = new File(dir);
        // The requested dir is used only if it exists or can be created and is writable. Otherwise
        // the app's external files dir is used, then the internal cache dir.
        if (pFile.exists() || pFile.mkdirs()) {
            if (pFile.canWrite()) {
                return pFile;
            }
        }
        File ext = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable.
        if (ext != null && (ext.exists() || ext.mkdirs())) {
            return ext;
        }
        return context.getCacheDir();
    }

    /**
     * 把相册/文件管理器返回的 Uri 变成本地文件路径.
     * file:// 且文件存在时直接使用, 其它(content://)复制到 dir 下的 prefix+时间戳 文件
     *
     * @return 本地文件的绝对路径, 失败时返回 null
     */
    public static String saveUriToLocal(Context context, Uri uri, String dir, String prefix, String defExt) {
        if (uri == null) {
            return null;
        }
        // A Uri with no scheme is treated as a bare file path. File-style Uris are returned as
        // they are when the file exists and are never copied.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            String path = uri.getPath();
            if (isFileExists(path)) {
                return path;
            }
            return null;
        }
        String ext = null;
        // The extension comes from the MIME type when the resolver reports one, e.g. video/mp4
        // gives mp4; otherwise defExt is used.
        String mime = context.getContentResolver().getType(uri);
        if (mime != null) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        }
        if (TextUtils.isEmpty(ext)) {
            ext = defExt;
        }
        // The target is prefix + current milliseconds + "." + ext, inside the dir chosen by
        // getWritableDir.
        File target = new File(getWritableDir(context, dir), prefix + System.currentTimeMillis() + "." + ext);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // openInputStream may return null; the target file has not been created at this point.
            if (is == null) {
                return null;
            }
            os = new FileOutputStream(target);
            copy(is, os);
            return target.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, including FileNotFoundException or SecurityException from the resolver,
            // deletes the target and returns null.
            target.delete();
            return null;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    /**
     * 复制文件
     */
    public static boolean copyFile(String src, String dest) {
        // Creates the destination's parent dirs first, overwrites an existing destination, and
        // returns false on any IOException.
        InputStream is = null;
        OutputStream os = null;
        try {
            File destFile = new File(dest);
            File parent = destFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            is = new java.io.FileInputStream(src);
            os = new FileOutputStream(destFile);
            copy(is, os);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        // Uses a 64 KiB buffer; read returns -1 only at end of stream.
        byte[] buffer = new byte[64 * 1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        os.flush();
    }

    /**
     * Close errors are swallowed so they never replace the calling method's own result.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
