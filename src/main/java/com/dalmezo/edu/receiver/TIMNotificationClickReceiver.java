/*
 * Handles a notification click broadcast by clearing the shared EasyNotification state, then
 * starting this app's launch intent with the open_main_im flag and the action extras that the
 * splash activity passes on to MainActivity.
 */
package com.dalmezo.edu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalmezo.commlib.util.EasyNotification;

public class TIMNotificationClickReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        EasyNotification.getInstance().reset();
        Intent i = context.getPackageManager().getLaunchIntentForPackage("com.dalmezo.edu");
        i.putExtra("open_main_im", true);
        i.putExtra("action", 1);
        i.putExtra("action_type", "im");
        context.startActivity(i);
    }
}
