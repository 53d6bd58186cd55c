/*
 * Handles notification alarm broadcasts by their action. A daily action whose created_time extra
 * is far enough from now posts the notification again while the root screen is hidden. The day
 * sign-in action sets need_to_show_landing and schedules the week one, and the week action only
 * sets the flag.
 */
package com.ralrimex.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.NotificationsManager;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Every branch below needs both the context and the action, so a null ends the call with
        // nothing done.
        if(context == null || intent == null || intent.getAction() == null)
            return;

        LogUtil.d(NotificationBroadcastReceiver.class, "Received notification: " + intent.getAction());

        // created_time is compared in epoch seconds. The threshold 60*1000 is 60000 seconds, so a
        // created_time 70000 seconds old passes and one 3600 seconds old does not. A missing extra
        // defaults to 0 but is excluded by hasExtra.
        int timeDiff = (int) Math.abs(System.currentTimeMillis()/1000 - intent.getLongExtra("created_time", 0));
        if(intent.hasExtra("created_time") && timeDiff > 60*1000
                && intent.getAction().equals("com.ralrimex.notification.daily")) {
            intent.putExtra("created_time", System.currentTimeMillis()/1000);
            // The notification is posted only while RootActivity.VISIBILITY is false.
            if(!RootActivity.VISIBILITY)
                NotificationsManager.sendNotification(context, intent.getAction());

        }

        if(intent.getAction().equals(NotificationPendingInfo.LANDING_SIGN_IN_DAY.action)) {
            // commit writes synchronously, so the flag is stored before the receiver returns; the
            // week reminder is then scheduled as the next step in the chain.
            context.getSharedPreferences(context.getString(R.string.app_name),  context.MODE_PRIVATE).edit().putBoolean("need_to_show_landing",true).commit();
            NotificationsManager.scheduleNotification(context, NotificationPendingInfo.LANDING_SIGN_IN_WEEK);
        }

        if(intent.getAction().equals(NotificationPendingInfo.LANDING_SIGN_IN_WEEK.action)) {
            context.getSharedPreferences(context.getString(R.string.app_name),  context.MODE_PRIVATE).edit().putBoolean("need_to_show_landing",true).commit();
        }

    }
}
