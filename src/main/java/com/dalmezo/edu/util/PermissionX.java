/*
 * Wraps AndPermission runtime-permission requests in three overloads, each skipping the rationale
 * step by continuing at once. The first overload only requests. The second, when a permission is
 * permanently denied, shows a toast naming the camera, microphone and storage permissions
 * involved, then opens the app's permission settings after 1.5 seconds. The third passes permanent
 * denials to the caller's `onDenied`. `RequestCallback` lets a granted-permissions callback serve
 * as an AndPermission `Action`.
 */
package com.dalmezo.edu.util;

import android.Manifest;
import android.content.Context;
import android.os.Handler;

import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class PermissionX {

    public static void requestPermission(Context context, String... permissions) {
        AndPermission.with(context)
                .permission(permissions)
                .rationale((context1, data, executor) -> executor.execute())
                .start();
    }

    public static void requestPermission(Context context, Action onGranted, String... permissions) {
        AndPermission.with(context)
                .permission(permissions)
                .rationale((context1, data, executor) -> executor.execute())
                .onGranted(onGranted)
                .onDenied(data -> {
                    // Acts only when AndPermission reports at least one permission as always
                    // denied; ordinary denials do nothing here.
                    if (AndPermission.hasAlwaysDeniedPermission(context, data)) {

                        boolean hasStorageDenied = false;
                        StringBuilder sb = new StringBuilder(context.getString(R.string.app_name));
                        sb.append("需要");

                        // Permissions other than these three kinds add no label. Denying only
                        // location, for example, gives the app name + "需要权限，请前往设置手动打开。" with no
                        // name in the brackets.
                        for (String deniedPermission : data) {
                            if (deniedPermission.equals(Manifest.permission.CAMERA)) {
                                sb.append("「相机」");
                                continue;
                            }

                            if (deniedPermission.equals(Manifest.permission.RECORD_AUDIO)) {
                                sb.append("「麦克风」");
                                continue;
                            }

                            if (deniedPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        || deniedPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // 读写存储只提示一次
                                if (!hasStorageDenied) sb.append("「存储」");
                                // The flag makes a denied read and write storage pair produce one
                                // "「存储」" label.
                                hasStorageDenied = true;
                                continue;
                            }
                        }

                        sb.append("权限，请前往设置手动打开。");

                        ToastUtil.toast(context, sb.toString());
                        try {
                            // `new Handler()` binds to the current thread's `Looper`. If the
                            // thread has none, the constructor throws, the catch swallows it, and
                            // settings are not opened.
                            new Handler().postDelayed(() -> {
                                AndPermission.permissionSetting(context).execute();
                            }, 1500);
                        } catch (Exception ex) {

                        }
                    }
                })
                .start();
    }

    public static void requestPermission(Context context, Action onGranted, Action onDenied, String... permissions) {
        AndPermission.with(context)
                .permission(permissions)
                .rationale((context1, data, executor) -> executor.execute())
                .onGranted(onGranted)
                .onDenied(data -> {
                    // Ordinary denials never reach `onDenied`, and a null `onDenied` is ignored.
                    if (onDenied != null && AndPermission.hasAlwaysDeniedPermission(context, data)) {
                        onDenied.onAction(data);
                    }
                })
                .start();
    }

    /**
     * 申请权限的授予回调(AndPermission 的 Action)，grantedPermission 为已授予的权限
     */
    public interface RequestCallback extends Action {
        void onGranted(List<String> grantedPermission);

        /**
         * Forwards AndPermission's permission list to `onGranted`, so an implementation only has
         * to write `onGranted`.
         */
        @Override
        default void onAction(List<String> data) {
            onGranted(data);
        }
    }

}
