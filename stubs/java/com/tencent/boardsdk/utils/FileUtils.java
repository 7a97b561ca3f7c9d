// Stand-in for the Board SDK's FileUtils (SDK class missing from the tree): file name of a path or URL.
package com.tencent.boardsdk.utils;

public class FileUtils {
    /** The last path segment, without a query or fragment; "" for null. */
    public static String getFileName(String pathOrUrl) {
        if (pathOrUrl == null) {
            return "";
        }
        String s = pathOrUrl;
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        return s.substring(s.lastIndexOf('/') + 1);
    }
}
