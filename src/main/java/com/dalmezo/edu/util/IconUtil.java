/*
 * Picks avatar images: a fallback `android.resource` URI chosen by `IconType`, or a supplied URL.
 * The `getDefultIcon` methods return only the fallback, as a String or a `Uri`. The `getIcon`
 * methods return the URL unless it is null, empty or the literal text "null", in which case they
 * return that same fallback.
 */
package com.dalmezo.edu.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * IconUtil 头像获取帮助类
 */
public class IconUtil {

    /**
     * Each `switch` below sends `defult` to its `default` branch.
     */
    public enum IconType {
        student, teacher, group, defult
    }

    /**
     * `stuRes` and `defRes` hold the same string, so `student` and `defult` give the same image.
     */
    private static String stuRes = "android.resource://com.dalmezo.edu/2131558469";
    private static String tecRes = "android.resource://com.dalmezo.edu/2131558470";
    private static String grpRes = "android.resource://com.dalmezo.edu/2131558468";
    private static String defRes = "android.resource://com.dalmezo.edu/2131558469";

    /**
     * 获取头像默认值为String类型
     * @param type IconType
     * @return String
     */
    public static String getDefultIcon2String(IconType type) {
        // A null `type` throws `NullPointerException` when switched on.
        switch (type) {
            case student:
                return stuRes;
            case teacher:
                return tecRes;
            case group:
                return grpRes;
            default:
                return defRes;
        }
    }

    /**
     * 获取头像默认值为Uri类型
     * @param type IconType
     * @return Uri
     */
    public static Uri getDefultIcon2Uri(IconType type) {
        switch (type) {
            case student:
                return Uri.parse(stuRes);
            case teacher:
                return Uri.parse(tecRes);
            case group:
                return Uri.parse(grpRes);
            default:
                return Uri.parse(defRes);
        }
    }

    /**
     * 获取正确的头像值，String
     * @param type IconType
     * @return String
     */
    public static String getIcon2String(IconType type, String url) {
        String icon;
        // The text "null" counts as missing, just like null or "".
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            switch (type) {
                case student:
                    icon = stuRes;
                    break;
                case teacher:
                    icon = tecRes;
                    break;
                case group:
                    icon = grpRes;
                    break;
                default:
                    icon = defRes;
                    break;
            }
        } else {
            icon = url;
        }
        return icon;
    }

    /**
     * 获取正确的头像值，Uri
     * @param type IconType
     * @return Uri
     */
    public static Uri getIcon2Uri(IconType type, String url) {
        Uri icon;
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            switch (type) {
                case student:
                    icon = Uri.parse(stuRes);
                    break;
                case teacher:
                    icon = Uri.parse(tecRes);
                    break;
                case group:
                    icon = Uri.parse(grpRes);
                    break;
                default:
                    icon = Uri.parse(defRes);
                    break;
            }
        } else {
            // Any other text is parsed as it is, without checks.
            icon = Uri.parse(url);
        }
        return icon;
    }
}
