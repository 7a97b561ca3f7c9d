/*
 * Helpers for the request code: a query-string splitter, an MD5 hex digest, a per-minute access
 * token, and device fields read from Build.
 */
package com.solterio;

import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Utils {
    private static final String TAG = "Utils";

    public static class UrlEntity {
        public String baseUrl;
        public Map<String, String> params;
    }

    /**
     * Splits on '?' into baseUrl and query, then the query on '&' into pairs at the first '=',
     * e.g. "a=1=2" maps a to "1=2"; text after a second '?' is dropped, pairs without '=' are
     * skipped, a repeated key keeps its last value, nothing is URL-decoded, and params stays null
     * for null, blank or query-less input.
     */
    public static UrlEntity parse(String url) {
        UrlEntity ue = new UrlEntity();

        if (null == url) {
            return ue;
        }
        url = url.trim();
        if (url.equals("")) {
            return ue;
        }

        String[] obj = url.split("\\?");
        ue.baseUrl = obj[0];
        if (obj.length == 1) {
            return ue;
        }

        String[] paramArray = obj[1].split("&");
        ue.params = new HashMap<>();
        for (String param : paramArray) {
            String[] p = param.split("=", 2);
            if (p.length == 2) {
                ue.params.put(p[0], p[1]);
            }
        }
        return ue;
    }

    /**
     * md5加密
     * @param password 密码
     * @return 加密后的密码
     */
    public static String md5Password(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(password.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte b : result) {
                // Masking turns the signed byte into 0 to 255, and a single hex digit gets a
                // leading zero, e.g. 10 gives "0a", so a digest comes out as 32 characters.
                int number = b & 0xff;
                String hex = Integer.toHexString(number);
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The token is appId, a dot, and the MD5 of the reversed text made of the current GMT+8 time
     * as yyyyMMddHHmm followed by skey; e.g. with skey "ab" the hashed text starts "ba" and then
     * the 12 time digits reversed. The value changes once a minute.
     */
    public static String parseToken(String access_appid, String skey) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String timeDate = df.format(new Date());
        StringBuffer sb = new StringBuffer(timeDate + skey);
        sb.reverse();
        return access_appid + "." + md5Password(sb.toString());
    }

    /**
     * 获取当前手机系统版本号
     * @return 系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机品牌
     * @return 手机品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取手机型号
     * @return 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

}
