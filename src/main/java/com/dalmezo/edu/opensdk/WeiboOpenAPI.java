/*
 * Shares a title, description and link to the Weibo app through an ACTION_SEND intent aimed at its
 * package. When a thumbnail is given and can be written to the cache, the intent becomes an
 * image/jpeg share with a FileProvider URI and a read grant; otherwise it is sent as plain text.
 * ShareText.join, which the QQ sharer also calls, builds the text body.
 */
package com.dalmezo.edu.opensdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * <pre>
 *     desc  : 微博分享：交给已安装的微博客户端（ACTION_SEND），有缩略图时一并作为图片发送
 * </pre>
 */

public class WeiboOpenAPI {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    private Activity mActivity;

    public WeiboOpenAPI(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 分享网页到微博
     *
     * @param thumb 缩略图，可为 null
     */
    public void shareUrl(String title, String description, String webpageUrl, Bitmap thumb) {
        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, ShareText.join(title, description, webpageUrl));

        // saveThumb returns null on any failure, and that routes the share to the text branch.
        Uri imageUri = thumb != null ? saveThumb(thumb) : null;
        if (imageUri != null) {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }

        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            // No Weibo activity takes the share: nothing is sent.
            e.printStackTrace();
        }
    }

    /**
     * 缩略图写入缓存目录，通过 FileProvider 授权给微博读取
     */
    private Uri saveThumb(Bitmap thumb) {
        try {
            File dir = new File(mActivity.getCacheDir(), "share");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // The file name is fixed, so each share overwrites the previous thumbnail.
            File file = new File(dir, "weibo_share.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The authority is the package name plus ".FileProvider". It has to match this app's
            // declared provider, or getUriForFile throws and null is returned.
            return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".FileProvider", file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 分享文本：标题、描述、链接，各占一行，空的跳过
     */
    static class ShareText {
        static String join(String... parts) {
            StringBuilder sb = new StringBuilder();
            // Null and empty parts are skipped, and no newline goes before the first kept part.
            // For example, join("Title", "", url) gives "Title\n" followed by url.
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(part);
                }
            }
            return sb.toString();
        }
    }
}
