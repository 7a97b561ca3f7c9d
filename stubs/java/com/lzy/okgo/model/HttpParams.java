// Stand-in for OkGo 3's HttpParams (not served here): ordered text and file parameters of one request.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {

    /** A file part: the file, the file name sent and its content type. */
    public static class FileWrapper {
        public final File file;
        public final String fileName;
        public final String contentType;

        public FileWrapper(File file, String fileName, String contentType) {
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }

    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<FileWrapper>> fileParamsMap = new LinkedHashMap<>();

    public HttpParams() {
    }

    /** isReplace (default true): the value replaces earlier values of the key; false adds another value. */
    public void put(String key, String value, boolean... isReplace) {
        if (key == null) {
            return;
        }
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = urlParamsMap.get(key);
        if (values == null) {
            values = new ArrayList<>();
            urlParamsMap.put(key, values);
        }
        if (replace) {
            values.clear();
        }
        // Unlike OkGo's HttpParams, which skips a null value, this stub stores it as an empty
        // string, so the key is still sent.
        values.add(value == null ? "" : value);
    }

    public void put(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, long value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, float value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, double value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, char value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, boolean value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, File file) {
        if (key == null || file == null) {
            return;
        }
        put(key, new FileWrapper(file, file.getName(), guessContentType(file.getName())));
    }

    public void put(String key, FileWrapper wrapper) {
        if (key == null || wrapper == null) {
            return;
        }
        List<FileWrapper> files = fileParamsMap.get(key);
        if (files == null) {
            files = new ArrayList<>();
            fileParamsMap.put(key, files);
        }
        // Unlike OkGo's HttpParams, which appends each file put under a key so that several files
        // can share that key, this stub keeps only the last file of the key.
        files.clear();
        files.add(wrapper);
    }

    /** Adds all parameters of another set; its values replace this set's values of the same keys. */
    public void put(HttpParams params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            urlParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        for (Map.Entry<String, List<FileWrapper>> e : params.fileParamsMap.entrySet()) {
            fileParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }

    public void remove(String key) {
        urlParamsMap.remove(key);
        fileParamsMap.remove(key);
    }

    public void clear() {
        urlParamsMap.clear();
        fileParamsMap.clear();
    }

    private static String guessContentType(String name) {
        String type = null;
        try {
            type = java.net.URLConnection.guessContentTypeFromName(name.replace("#", ""));
        } catch (Exception ignored) {
        }
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public String toString() {
        return "HttpParams{url=" + urlParamsMap + ", files=" + fileParamsMap.keySet() + "}";
    }
}
