/*
 * Starts background services to report activity, passing the user's token as an intent extra.
 * Child-content and parent-article view counts go to `StatisticsService` with a URL and an id.
 * Course online time goes to `RecordClassService` with a course id. Errors go to
 * `ErrorReportService` with a code, message and business name. Each method returns silently when
 * no user is logged in or the token is empty, and swallows any exception, including one from
 * `startService`.
 */
package com.dalmezo.edu.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalmezo.edu.app.App;
import com.dalmezo.edu.service.ErrorReportService;
import com.dalmezo.edu.service.RecordClassService;
import com.dalmezo.edu.service.StatisticsService;

/**
 * StastisticsUtil（统计相关）
 */

public class StatisticsUtil {

    /**
     * 上报儿童浏览量
     * @param context Context
     * @param recordId 记录id
     */
    public static void stChildSong(Context context, int recordId) {

        try {
            // Any exception thrown by these checks is swallowed by the catch as well.
            if (!App.isUserLogin() || TextUtils.isEmpty(App.getCurrentUser().getToken())) {
                return;
            }

            Intent intent = new Intent(context, StatisticsService.class);
            // `stChildSong` and `stParentClass` start the same service; only the `url` extra
            // differs between them.
            intent.putExtra("url", "http://api.example/PersonalInfo/UpdateChildrenBrowsingVolume");
            // The numeric id is sent as a String extra.
            intent.putExtra("id", String.valueOf(recordId));
            intent.putExtra("token", App.getCurrentUser().getToken());
            context.startService(intent);
        } catch (Exception ex) {

        }

    }

    /**
     * 上报家长课程浏览量
     * @param context Context
     * @param classId 课程id
     */
    public static void stParentClass(Context context, int classId) {

        try {
            if (!App.isUserLogin() || TextUtils.isEmpty(App.getCurrentUser().getToken())) {
                return;
            }

            Intent intent = new Intent(context, StatisticsService.class);
            intent.putExtra("url", "http://api.example/PersonalInfo/UpdateArticleVolume");
            intent.putExtra("id", String.valueOf(classId));
            intent.putExtra("token", App.getCurrentUser().getToken());
            context.startService(intent);
        } catch (Exception ex) {

        }

    }

    /**
     * 记录课程在线时长
     * @param context Context
     * @param courseId 课程CourseId
     */
    public static void stOnlineClass(Context context, String courseId) {

        try {
            if (!App.isUserLogin() || TextUtils.isEmpty(App.getCurrentUser().getToken())) {
                return;
            }

            Intent intent = new Intent(context, RecordClassService.class);
            // `courseId` is passed through unchanged, so it may be null.
            intent.putExtra("id", courseId);
            intent.putExtra("token", App.getCurrentUser().getToken());
            context.startService(intent);
        } catch (Exception ex) {

        }
    }

    /**
     * 上传错误信息
     * @param context Context
     * @param code 错误码
     * @param message 错误信息
     * @param business 业务
     */
    public static void postErrorMsg(Context context, String code, String message, String business) {
        try {

            if (!App.isUserLogin() || TextUtils.isEmpty(App.getCurrentUser().getToken())) {
                return ;
            }

            Intent intent = new Intent(context, ErrorReportService.class);
            intent.putExtra("token", App.getCurrentUser().getToken());
            intent.putExtra("error_code", code);
            intent.putExtra("error_msg", message);
            // The code, message and business name are put in as given, null included.
            intent.putExtra("business_name", business);
            context.startService(intent);

        } catch (Exception ex) {

        }
    }
}
