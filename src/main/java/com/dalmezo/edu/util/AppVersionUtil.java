package com.dalmezo.edu.util;

import android.text.TextUtils;

/**
 * App版本相关判断
 */
public class AppVersionUtil {

    /**
     * 是否需要更新版本（去掉点后按整数比较）
     * @param current 当前版本
     * @param server 服务器最新版本
     * @return 是否需要更新
     */
    public static boolean needUpdate(String current, String server){

        // Missing or empty versions never prompt an update.
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(server)) return false;

        if (current.equals(server)) {
            return false;
        } else {
            try {
                // Dots are removed and the digits read as one integer, e.g. "1.2.3" becomes 123;
                // any parse failure means no update.
                int cCurrent = Integer.parseInt(current.replaceAll("\\.", ""));
                int cServer = Integer.parseInt(server.replaceAll("\\.", ""));

                if (cServer > cCurrent) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        }
    }
}
