package com.dalmezo.edu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.PushInfoEntity;
import com.dalmezo.edu.event.PushMsgRefreshEvent;
import com.dalmezo.edu.event.TokenErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CLongJPushReceiver extends BroadcastReceiver
{
    private static final String TAG = "CLongJPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the notification-received and notification-opened actions have effects here; the
        // other actions do nothing with their payload.
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction()))
        {
            bundle.getString("cn.jpush.android.REGISTRATION_ID");
        }
        else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction()))
        {
            // 自定义消息不做处理
        }
        else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction()))
        {
            // 账号在其他设备登录(newId 8)：登录失效；其它推送记红点
            if (getMsgTypeNew(bundle) == 8) receivingNotificationNew(bundle);
            else receivingNotification(bundle);
        }
        else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()))
        {
            // The launch intent starts AppSplashActivity, which sees "open_main_jpush" and
            // forwards action, action_type and action_id to MainActivity without showing the
            // splash.
            Intent i = context.getPackageManager().getLaunchIntentForPackage("com.dalmezo.edu");
            i.putExtra("open_main_jpush", true);
            i.putExtra("action", 1);
            i.putExtra("action_type", "jpush");
            // action_id is the mapped category from getMsgType, not the raw "newId" from the
            // payload.
            i.putExtra("action_id", getMsgType(bundle));
            context.startActivity(i);
        }
    }

    private void logNotification(Bundle bundle)
    {
        Log.d(TAG, "--------------收到了通知-------------");
        Log.d(TAG, "title : " + bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
        Log.d(TAG, "message : " + bundle.getString("cn.jpush.android.ALERT"));
        Log.d(TAG, "extras : " + bundle.getString("cn.jpush.android.EXTRA"));
        Log.d(TAG, "-----------------end-----------------");
    }

    /**
     * Maps the "newId" field of the push extras JSON to a category: 1, 7, 8 and 9 become 1; 2 and
     * 6 become 2; 3 and 4 stay as they are; anything else becomes 0.
     */
    private int getMsgType(Bundle bundle)
    {
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        try
        {
            JSONObject object = new JSONObject(extra);
            // A missing "newId" reads as 0, which falls to the default and maps to category 0.
            int newsId = object.optInt("newId", 0);
            switch (newsId)
            {
                case 1:
                case 7:
                case 8:
                case 9:
                    return 1;

                case 2:
                case 6:
                    return 2;

                case 3:
                    return 3;

                case 4:
                    return 4;

                default:
                    return 0;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Reached only when the extras are not valid JSON, so unparseable payloads also give
        // category 0.
        return 0;
    }

    /**
     * Records one unread push per category for the logged-in user and tells the home page to
     * refresh its push badge.
     */
    private void receivingNotification(Bundle bundle)
    {
        int newsId = getMsgType(bundle);
        // Category 0 means an unknown type, and without a logged-in user there is no user id to
        // store against, so nothing is saved.
        if (!App.isUserLogin() || newsId <= 0) return;

        PushInfoEntity entity = new PushInfoEntity();
        entity.setType(newsId);
        // The count is always set to 1, so repeated pushes of one category do not add up.
        entity.setCount(1);
        entity.setUserid(String.valueOf(App.getCurrentUser().getId()));
        // The where clause keys rows on category and user, so each user keeps at most one row per
        // category; an existing row is updated in place.
        entity.saveOrUpdate("type = ? and userid = ?", String.valueOf(newsId), String.valueOf(App.getCurrentUser().getId()));

        //更新首页推送
        EventBus.getDefault().post(new PushMsgRefreshEvent(newsId));
    }

    private int getMsgTypeNew(Bundle bundle)
    {
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        try
        {
            JSONObject object = new JSONObject(extra);
            int newsId = object.optInt("newId", 0);
            switch (newsId)
            {
                case 1:
                case 7:
                    return 1;

                case 2:
                case 6:
                    return 2;

                case 3:
                    return 3;

                case 4:
                    return 4;

                case 8:
                    return 8;

                default:
                    return 0;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    private void receivingNotificationNew(Bundle bundle)
    {
        int newsId = getMsgTypeNew(bundle);
        if (!App.isUserLogin() || newsId <= 0) return;

        switch (newsId)
        {
            case 1:
            case 2:
            case 3:
            case 4:
                PushInfoEntity entity = new PushInfoEntity();
                entity.setType(newsId);
                entity.setCount(1);
                entity.setUserid(String.valueOf(App.getCurrentUser().getId()));
                entity.saveOrUpdate("type = ? and userid = ?", String.valueOf(newsId), String.valueOf(App.getCurrentUser().getId()));
                //更新首页推送
                EventBus.getDefault().post(new PushMsgRefreshEvent(newsId));
                break;

            // 账号在其他设备登录
            case 8:
                EventBus.getDefault().post(new TokenErrorEvent("您的账号已在其他设备登录"));
                break;
        }
    }
}
