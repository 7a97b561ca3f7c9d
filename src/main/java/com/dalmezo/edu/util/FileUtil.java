/*
 * Writes a `Bitmap` as a quality-100 JPEG named IMG_ plus the current milliseconds to the given
 * directory, creating the directory first if it is missing. Returns the new `File`, or null if any
 * exception occurs while writing.
 */
package com.dalmezo.edu.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {

    /**
     * 将Bitmap保存至本地
     * @param bitmap Bitmap对象
     * @param dir 保存文件夹
     * @return File
     */
    public static File saveBitmap2Local(Bitmap bitmap, String dir) {
        File fileDir = new File(dir);
        // The `mkdirs` result is not checked; if the directory cannot be created, opening the
        // stream throws and the method returns null.
        if(!fileDir.exists()) fileDir.mkdirs();

        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        File file = new File(fileDir, fileName);

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
