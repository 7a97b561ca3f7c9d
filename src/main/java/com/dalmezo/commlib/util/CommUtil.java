/*
 * Static helpers for density conversion, screen-size class, status-bar height and padding, display
 * size, package lookup and keyboard hiding; none of them keep state.
 */
package com.dalmezo.commlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 通用工具类: 尺寸换算、屏幕信息、状态栏、键盘、应用安装检查
 */
public class CommUtil {

    /**
     * dp 转 px
     */
    public static float dp2Px(Context context, float dp) {
        // Multiplies by the display density; at density 2.0, 10dp gives 20.0px, and callers
        // truncate when casting to int.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 是否为平板（屏幕尺寸为 large 及以上）
     */
    public static boolean isPad(Context context) {
        // Masks out the size bits, so both LARGE and XLARGE count.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度的像素值，取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (context == null) {
            return result;
        }
        // Looks up the platform dimension by name; an id of 0 means not found, and the result then
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 把状态栏占位 View 的高度设为状态栏高度；view 为 null 时不做任何事
     */
    public static void setupStatusBar(Activity activity, View statusBarView) {
        if (activity == null || statusBarView == null) {
            return;
        }
        int height = getStatusBarHeight(activity);
        // Falls back to 22dp when the height is unknown or 0.
        if (height <= 0) {
            height = (int) dp2Px(activity, 22);
        }
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // A view with no layout params gets full-width params with the computed height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        statusBarView.setLayoutParams(params);
    }

    /**
     * 获取屏幕尺寸
     *
     * @return {宽, 高} 像素值
     */
    public static int[] getWindowPixel(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without the window service, the resource display metrics are used instead of the default
        // display's metrics.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 检查某个应用是否已安装
     *
     * @param packageName 应用包名
     */
    public static boolean checkPackInfo(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // A package that is not installed throws NameNotFoundException, which is mapped to
            // false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Without a focused view, the decor view's window token is used so the request still
        // targets this window.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
