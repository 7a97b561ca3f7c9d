/*
 * Appends leveled log lines to a per-day text file under the app's external files directory, and
 * mirrors each line to logcat. init must run first to set the shared directory path; until then
 * every level call is dropped with an error in logcat. Each public level method passes its letter
 * to one writer that opens, appends to and closes the file on every call.
 */
package com.solterio;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogToFile {

    private static final char VERBOSE = 'v';
    private static final char DEBUG = 'd';
    private static final char INFO = 'i';
    private static final char WARN = 'w';
    private static final char ERROR = 'e';

    private static String TAG = LogToFile.class.getSimpleName();
    private static String logPath;
    /**
     * Shared timestamp format for the start of each line; the file name uses a separate date-only
     * format that is created on each call.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    public static void init(Context context) {
        logPath = getFilePath(context) + "/Logs";
    }

    private static String getFilePath(Context context) {
        return context.getExternalFilesDir(null).getPath();
    }

    public static void v(String tag, String msg) {
        writeToFile(VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        writeToFile(DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        writeToFile(INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        writeToFile(WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        writeToFile(ERROR, tag, msg);
    }

    /**
     * Failures to create or write the file are printed and swallowed, so callers never get an
     * exception from logging; the writer is still closed in finally when write throws.
     */
    private static void writeToFile(char type, String tag, String msg) {
        if (null == logPath) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }
        // The date part of the name changes at midnight local time, so calls on different days go
        // to different files in the same folder.
        String fileName = logPath + "/log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
        String log = dateFormat.format(new Date()) + " " + type + " " + tag + " " + msg + "\n";

        Log.d(TAG, "writeToFile: fileName = " + fileName + "  log = " + log);

        File file = new File(logPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        BufferedWriter writer = null;
        try {
            // The true flag opens in append mode, so earlier lines from the same day are kept.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, true)));
            writer.write(log);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
