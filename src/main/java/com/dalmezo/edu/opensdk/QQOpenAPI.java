package com.dalmezo.edu.opensdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * <pre>
 *     desc  : QQ 分享：交给已安装的 QQ（好友）或 QQ 空间客户端（ACTION_SEND 文本：标题、摘要、链接）
 * </pre>
 */

public class QQOpenAPI {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QZONE_PACKAGE = "com.qzone";

    /**
     * 分享目标：0 QQ 好友，1 QQ 空间
     */
    public static final int ACTION_QQ = 0;
    public static final int ACTION_QZONE = 1;

    private static QQOpenAPI sInstance;

    private QQOpenAPI() {
    }

    public static synchronized QQOpenAPI getInstance() {
        if (sInstance == null) {
            sInstance = new QQOpenAPI();
        }
        return sInstance;
    }

    /**
     * 分享网页到 QQ / QQ 空间
     *
     * @param imageUrl 图片地址（文本分享不带图片，仅保留参数）
     * @param action   0 QQ 好友，1 QQ 空间
     */
    public void shareUrl(Activity activity, String title, String summary, String targetUrl, String imageUrl, int action) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // Qzone goes to its own app when installed; otherwise QQ takes the share as well.
        String targetPackage = QQ_PACKAGE;
        if (action == ACTION_QZONE && isInstalled(activity, QZONE_PACKAGE)) {
            targetPackage = QZONE_PACKAGE;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(targetPackage);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, WeiboOpenAPI.ShareText.join(title, summary, targetUrl));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // No QQ activity takes the share: nothing is sent.
            e.printStackTrace();
        }
    }

    private boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
