/*
 * Process-wide singleton that posts notifications whose tap sends a broadcast, limited to the
 * app's own package, with the action TIM_NOTIFY_BROADCAST_ACTION. One of the init overloads must
 * run first. They store the context and, in the three-argument form, a channel id that showMsg and
 * the settings helpers use by default. A static counter supplies each notification's badge number
 * and id until reset. Before init, the posting and settings methods do nothing, while
 * checkNotificationEable answers true.
 */
package com.dalmezo.commlib.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.dalmezo.commlib.R;

//先调用init方法进行注册
//调用showmsg方法显示notification
public class EasyNotification {
    private Context context;
    private String cid;
    private static EasyNotification instance;
    /**
     * Static and shared by all callers; it starts at 1 and returns to 1 only through reset.
     */
    private static int pushNum = 1;
    private NotificationManager notificationManager;
    public static final String TIM_NOTIFY_BROADCAST_ACTION = "com.dalmezo.edu.tim.notify.click";

    private EasyNotification() {

    }

    /**
     * Creates the instance lazily under a class lock, checking again inside the lock so that
     * concurrent first calls build only one.
     */
    public static EasyNotification getInstance() {
        if (instance == null) {
            synchronized (EasyNotification.class) {
                if (instance == null) {
                    instance = new EasyNotification();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context == null) {
            throw new RuntimeException("EasyNotification installation failed, Context is null. ");
        }
        this.context = context;
        // Clears any channel id left by an earlier three-argument init, so showMsg falls back to a
        // null channel.
        this.cid = null;

        // The manager is cached from the first context only; later init calls with another context
        // keep it.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

    }

    public void init(Context context, String cid, String channelName) {
        if (context == null) {
            throw new RuntimeException("EasyNotification installation failed, Context is null. ");
        }
        this.context = context;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        this.cid = cid;
        // On API 26 and later the channel is created at once with the given id and name. Below 26
        // only the id is kept.
        createChannel(cid, channelName);
    }


    @TargetApi(26)
    private void createChannel(String id, String channelName) {
        if (Build.VERSION.SDK_INT >= 26) {
            // Every channel created here gets IMPORTANCE_HIGH and has badges enabled.
            NotificationChannel notificationChannel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    @TargetApi(26)
    public void createNotificationChannel(String id, String channelName) {
        // Does nothing before init, and does not change the default channel id that showMsg uses.
        if (context != null) {
            createChannel(id, channelName);
        }
    }

    /**
     * Cancels every notification the app has posted, then restarts numbering. Before init only the
     * counter is reset.
     */
    public void reset() {
        if (context != null) {
            getNotificationManager().cancelAll();
        }
        pushNum = 1;
    }


    @SuppressLint("NewApi")
    public void showMsg(String title, String text) {
        // Chooses the channel: below API 26 or with no stored id, null is passed; otherwise the
        // stored id is used.
        if (Build.VERSION.SDK_INT < 26 || TextUtils.isEmpty(cid)) {
            showMsg(title, text, null);
        } else {
            showMsg(title, text, cid);
        }
    }

    @SuppressLint("NewApi")
    public void showMsg(String title, String text, String cid) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(TIM_NOTIFY_BROADCAST_ACTION).setPackage(context.getPackageName());
            // Request code 0 with an identical intent makes every notification share one
            // PendingIntent. FLAG_IMMUTABLE is added from API 23, the first level that has it.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

            // setNumber takes the counter before the increment, and notify uses it after. For
            // example, the first call shows 1 under id 2 and the second shows 2 under id 3, so
            // each post gets a new id instead of replacing the previous one.
            Notification notification = new NotificationCompat.Builder(context, cid).setContentTitle(title)
                    .setContentText(text)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_logo_small)
                            .setNumber(pushNum++)
                            .setAutoCancel(true)
                            .setContentIntent(pi)
                            .build();
            getNotificationManager().notify(pushNum, notification);
        }
    }

    public boolean checkNotificationEable(){
        return checkNotificationEable(cid);
    }

    @SuppressLint("NewApi")
    public boolean checkNotificationEable(String cid){
        try {
            NotificationManager manager = getNotificationManager();
            boolean enable;
            // On API 26 and later with a channel id, the channel's importance must also be above
            // NONE. An id with no created channel makes getNotificationChannel return null, and
            // the resulting exception falls into the catch.
            if (Build.VERSION.SDK_INT>=26&&!TextUtils.isEmpty(cid)){
                enable = manager.areNotificationsEnabled()
                        && manager.getNotificationChannel(cid).getImportance()!=NotificationManager.IMPORTANCE_NONE;
            }else {
                enable = manager.areNotificationsEnabled();
            }
            return enable;
        }catch (Exception e){
            // Any failure, including a missing context, is reported as enabled.
            return true;
        }
    }

    /**
     * Lazy lookup that needs a context; it throws if called before init when no manager is cached.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void openNotificationSetting(){
        openNotificationSetting(context, cid);
    }

    public void openNotificationSetting(Context context, String cid){
        if (context != null) {
            // On API 26 and later this opens the app's own notification page when some activity
            // can handle it. Otherwise it opens the general settings screen, which is also what
            // happens below API 26.
            if (Build.VERSION.SDK_INT >= 26) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            } else {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }
    }
}
