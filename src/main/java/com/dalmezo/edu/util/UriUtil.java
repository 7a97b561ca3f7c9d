package com.dalmezo.edu.util;

import android.net.Uri;
import android.text.TextUtils;

public class UriUtil {
    public static String parseSimplePath(String fullPath) {
        String subPath = "";

        if (TextUtils.isEmpty(fullPath)) {
            return subPath;
        }

        Uri uri = Uri.parse(fullPath);
        String disPath = uri.getScheme() + "://" + uri.getAuthority();

        int length = fullPath.length();
        subPath = fullPath.substring(disPath.length(), length);

        return subPath;
    }
}
