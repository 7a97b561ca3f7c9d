// Stand-in for JPush's JPushInterface (not served here): keeps the stopped state and a per-install registration id in SharedPreferences; deliver() plays the push service bringing a notification push.
package cn.jpush.android.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_standin";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private JPushInterface() {
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers this install: makes its registration id on first start. */
    public static void init(Context context) {
        getRegistrationID(context);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /** The id of this install, made once (random UUID without dashes) and kept. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }

    /**
     * The push service brings a notification push to this install (none while push is stopped): it shows the
     * notification and hands the push to the app's receiver; a tap on the notification hands it over as opened.
     */
    public static void deliver(Context context, String alert, String extras) {
        if (isPushStopped(context)) {
            return;
        }
        Context app = context.getApplicationContext();
        String title = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("jpush", "推送通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        PendingIntent tap = PendingIntent.getBroadcast(app, id, push(app, "cn.jpush.android.intent.NOTIFICATION_OPENED", title, alert, extras),
                PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(id, new NotificationCompat.Builder(app, "jpush").setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(title).setContentText(alert).setAutoCancel(true).setContentIntent(tap).build());
        app.sendBroadcast(push(app, "cn.jpush.android.intent.NOTIFICATION_RECEIVED", title, alert, extras));
    }

    private static Intent push(Context app, String action, String title, String alert, String extras) {
        return new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title)
                .putExtra("cn.jpush.android.ALERT", alert).putExtra("cn.jpush.android.EXTRA", extras);
    }
}
