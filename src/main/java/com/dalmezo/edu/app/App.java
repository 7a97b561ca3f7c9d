/*
 * Application that sets up the local database, HTTP client, notifications, push, the IM SDK and a
 * further SDK, then keeps the logged-in user and app settings in static fields. Logout events from
 * the event bus clear the session and restart at the login screen. The database is initialized
 * before the user and config are read, and event registration comes last.
 */
package com.dalmezo.edu.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalmezo.commlib.app.CommApplication;
import com.dalmezo.commlib.event.SystemMsgEvent;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.EasyNotification;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.ConfigEntity;
import com.dalmezo.edu.entity.IMGroupInfoEntity;
import com.dalmezo.edu.entity.IMUserInfoEntity;
import com.dalmezo.edu.entity.JPushInfoEntity;
import com.dalmezo.edu.entity.User;
import com.dalmezo.edu.event.TokenErrorEvent;
import com.dalmezo.edu.ui.activity.LoginActivity;
import com.dalmezo.edu.util.IconUtil;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.data.ITIMProfileData;
import com.dalmezo.tim.data.TIMGroupInfo;
import com.dalmezo.tim.data.TIMUserInfo;
import com.lzy.okgo.OkGo;
import com.solterio.SolteRio;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用Application：本地数据库、网络、通知、IM的初始化，当前登录用户及设置
 */
public class App extends CommApplication {

    /**
     * 调试日志开关
     */
    public static final boolean OPEN_LOG_TAG = false;

    /**
     * Set in onCreate; the static helpers that use it need onCreate to have run.
     */
    private static App instance;
    /**
     * Cached copy of the single stored User row, or null when logged out.
     */
    private static User currentUser;
    private static ConfigEntity configEntity;
    private static AppInfoEntity appInfoEntity;
    /**
     * 处于前台的Activity数量，为0时App在后台
     */
    private int startedActivityCount;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must come before the database reads below.
        LitePal.initialize(this);
        OkGo.getInstance().init(this);
        EasyNotification.getInstance().init(this, getPackageName(), getString(R.string.app_name));
        JPushInterface.init(this);

        refreshUser();
        // findFirst can return null. getAppConfigEntity then creates and saves a default config
        // with notifications on, so configEntity is non-null when it is used below.
        configEntity = DataSupport.findFirst(ConfigEntity.class);
        getAppConfigEntity();

        IMApp.getInstance().initTXSDK(this, getResources().getInteger(R.integer.tim_sdk_app_id), OPEN_LOG_TAG);
        IMApp.getInstance().setTIMProfileProvider(new LocalProfileData());
        IMApp.getInstance().setTIMNotifyPermission(configEntity.isOpenMsgNotify());
        registerActivityLifecycleCallbacks(new AppRunStateCallbacks());

        SolteRio.getInstance().toonieInit(this, getString(R.string.solterio_app_id), getString(R.string.solterio_secret),
                (errorCode, internalErrorCode) -> {
                    if (OPEN_LOG_TAG) Log.d("tim_log_tag", "toonieInit result : " + errorCode + " / " + internalErrorCode);
                });

        // Registering enables the two @Subscribe handlers for logout events.
        EventBus.getDefault().register(this);
    }

    /**
     * token过期或被顶下线：清除登录信息，回到登录界面并提示
     * (稍后在主线程执行：发出事件的请求回调还要用到当前用户)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SystemMsgEvent event) {
        // Only token-disabled and account-offline messages lead to logout.
        if (event.getMsg() != SystemMsgEvent.MSG_TOKEN_DISABLE && event.getMsg() != SystemMsgEvent.MSG_ACCOUNT_OFFLINE) {
            return;
        }
        // If two events arrive, the second posted run returns early because the first has already
        // cleared the user.
        new Handler(Looper.getMainLooper()).post(() -> exitToLogin(event));
    }

    /**
     * 推送通知登录失效(账号在其他设备登录)：同上
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TokenErrorEvent event) {
        // Converted into a token-disabled event carrying the push message, so both events share
        // one logout path.
        onEventMainThread(new SystemMsgEvent(SystemMsgEvent.MSG_TOKEN_DISABLE, event.getMsg()));
    }

    private void exitToLogin(SystemMsgEvent event) {
        // The guard runs only once per session, since exitLogin below sets the user to null.
        if (!isUserLogin()) {
            return;
        }
        // Order: IM logout, delete stored push info, stop push, then clear the stored user.
        IMApp.getInstance().imLogout();
        DataSupport.deleteAll(JPushInfoEntity.class);
        JPushInterface.stopPush(this);
        exitLogin();

        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task removes the old back stack, so the login screen becomes the only
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("dialog_msg", event.getMsgInfo());
        intent.putExtra("user_switch_flag", true);
        startActivity(intent);
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static boolean isUserLogin() {
        // Logged in means a user row exists with a non-empty token.
        return currentUser != null && currentUser.getToken() != null && !currentUser.getToken().isEmpty();
    }

    /**
     * 重新从数据库读取当前用户
     */
    public static void refreshUser() {
        currentUser = DataSupport.findFirst(User.class);
    }

    /**
     * 保存当前用户的修改
     */
    public static void updateUserInfo() {
        // Deleting all rows and clearing the saved state makes save insert a fresh row, so exactly
        // one User row remains. The refresh then reloads the cached copy from the database.
        if (currentUser != null) {
            DataSupport.deleteAll(User.class);
            currentUser.clearSavedState();
            currentUser.save();
            refreshUser();
        }
    }

    /**
     * 退出登录
     */
    public static void exitLogin() {
        DataSupport.deleteAll(User.class);
        currentUser = null;
    }

    /**
     * 下拉刷新控件的结束位置（状态栏高度之下）
     */
    public static int getRefreshHight() {
        // With a 72px status bar at density 3, the result is 72 + 192 = 264px.
        return CommUtil.getStatusBarHeight(instance) + (int) CommUtil.dp2Px(instance, 64);
    }

    /**
     * Lazily loads the stored config, creating and saving a default one when none exists.
     */
    public static ConfigEntity getAppConfigEntity() {
        if (configEntity == null) {
            configEntity = DataSupport.findFirst(ConfigEntity.class);
            if (configEntity == null) {
                configEntity = new ConfigEntity();
                configEntity.setOpenMsgNotify(true);
                configEntity.save();
            }
        }
        return configEntity;
    }

    /**
     * 设置是否接收消息通知
     */
    public static void configMsgNotify(boolean open) {
        getAppConfigEntity().setOpenMsgNotify(open);
        saveConfig();
        // Keeps the IM notification setting in step with the saved value.
        IMApp.getInstance().setTIMNotifyPermission(open);
    }

    /**
     * 设置绘本翻页模式，true为手动
     */
    public static void configPictbookPlayMode(boolean manual) {
        getAppConfigEntity().setPictbookPlayModeManual(manual);
        saveConfig();
    }

    /**
     * Uses the same delete-then-insert pattern as updateUserInfo. Both callers call
     * getAppConfigEntity first, so configEntity is non-null here.
     */
    private static void saveConfig() {
        DataSupport.deleteAll(ConfigEntity.class);
        configEntity.clearSavedState();
        configEntity.save();
    }

    /**
     * Read once and cached; if the package is not found, the version name is an empty string.
     */
    public static AppInfoEntity getAppInfoEntity() {
        if (appInfoEntity == null) {
            appInfoEntity = new AppInfoEntity();
            try {
                PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
                appInfoEntity.versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appInfoEntity.versionName = "";
            }
        }
        return appInfoEntity;
    }

    /**
     * App版本信息
     */
    public static class AppInfoEntity {
        private String versionName;

        public String getVersionName() {
            return versionName;
        }
    }

    /**
     * IM显示的用户及群组资料，取自本地数据库
     */
    private static class LocalProfileData implements ITIMProfileData {
        /**
         * Profiles are read from local tables by user or group id, and unknown ids give null.
         */
        @Override
        public TIMUserInfo getUserInfo(String userId) {
            IMUserInfoEntity entity = DataSupport.where("cid = ?", userId).findFirst(IMUserInfoEntity.class);
            if (entity == null) {
                return null;
            }
            String name = entity.getFullname();
            // The English name is appended unless it is null, empty or the literal "null"; for
            // example "Li" and "Amy" give "Li Amy".
            if (entity.getEnglishname() != null && !entity.getEnglishname().isEmpty() && !"null".equals(entity.getEnglishname())) {
                name += " " + entity.getEnglishname();
            }
            return new TIMUserInfo(userId, name, IconUtil.getIcon2String(IconUtil.IconType.teacher, entity.getImgurl()));
        }

        @Override
        public TIMGroupInfo getGroupInfo(String groupId) {
            IMGroupInfoEntity entity = DataSupport.where("gId = ?", groupId).findFirst(IMGroupInfoEntity.class);
            if (entity == null) {
                return null;
            }
            return new TIMGroupInfo(groupId, entity.getGroupname(), IconUtil.getIcon2String(IconUtil.IconType.group, entity.getImgurl()));
        }
    }

    /**
     * 记录App是否在后台，后台时IM消息以通知显示
     */
    private class AppRunStateCallbacks implements ActivityLifecycleCallbacks {
        /**
         * Counts started activities. When switching screens, the new activity starts before the
         * old one stops, so the count stays above 0 and the app is not marked as in the
         * background.
         */
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
            IMApp.getInstance().setAppRunBackgroud(false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            IMApp.getInstance().setAppRunBackgroud(startedActivityCount <= 0);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
