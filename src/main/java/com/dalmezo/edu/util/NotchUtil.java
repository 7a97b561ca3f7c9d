/*
 * Detects a display notch on specific vendors' devices. The vivo and Huawei checks reflectively
 * call vendor classes through the context's class loader. The OPPO check asks the package manager
 * for a system feature. The Xiaomi check reads the `ro.miui.notch` system property through
 * reflection. The reflective checks return false instead of throwing when the vendor class or
 * method is absent, and `getDeviceBrand` exposes `Build.BRAND`.
 */
package com.dalmezo.edu.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 *
 * 刘海屏帮助工具类
 */
public class NotchUtil {

    /**
     * 判断 vivo 是否有刘海屏
     *
     * @param context
     * @return
     */
    public static boolean hasNotchVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // The `Class` object is passed as the receiver. A null result would fail the unboxing
            // cast, be caught, and leave false.
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            // Returning from `finally` makes the method return `ret` in every case: true only if
            // the invoke succeeded and returned true.
            return ret;
        }
    }

    /**
     * 判断 oppo 是否有刘海屏
     *
     * @param context
     * @return
     */
    public static boolean hasNotchOPPO(Context context) {
        // Needs no reflection; true only if the package manager reports this feature name.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断 华为 是否有刘海屏
     *
     * @param context
     * @return
     */
    public static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Same pattern as the vivo check: any lookup or invoke failure is logged and leaves
            // `ret` false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 判断 小米 是否有刘海屏
     *
     * @return
     */
    public static boolean hasNotchXiaoMi() {
        int result = 0;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // Reads the property with a default of 0. Any nonzero value means a notch, and every
            // failure leaves `result` at 0.
            result = (int) get.invoke(c, "ro.miui.notch", 0);
        } catch (Exception e) {
        }
        return result != 0;
    }

    /**
     * 获取设备品牌
     *
     * @return
     * @see Build#BRAND
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
