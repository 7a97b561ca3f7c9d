package com.dalmezo.edu.util;

import android.text.TextUtils;

/**
 * App版本相关判断
 */
public class AppVersionUtil {

    /**
     * 是否需要更新版本（按点分段逐段按整数比较）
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
                // Versions are split at the dots and compared part by part as integers,
                // missing parts count as 0; any parse failure means no update.
                String[] cParts = current.split("\\.");
                String[] sParts = server.split("\\.");
                for (int i = 0; i < Math.max(cParts.length, sParts.length); i++) {
                    int cCurrent = i < cParts.length ? Integer.parseInt(cParts[i]) : 0;
                    int cServer = i < sParts.length ? Integer.parseInt(sParts[i]) : 0;
                    if (cServer != cCurrent) {
                        return cServer > cCurrent;
                    }
                }
                return false;
            } catch (Exception ex) {
                return false;
            }
        }
    }
}
