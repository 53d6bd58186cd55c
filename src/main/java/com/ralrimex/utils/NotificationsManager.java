/*
 * Schedules and cancels alarms that fire NotificationBroadcastReceiver, and posts the notification
 * itself. Each alarm's PendingIntent is keyed by the info's request code and action, so
 * getAlarmIntent rebuilds the same one for cancelling. A posted notification opens RootActivity
 * with the action it was sent for.
 */
package com.ralrimex.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.listeners.NotificationBroadcastReceiver;
import com.ralrimex.listeners.NotificationPendingInfo;

import java.util.Calendar;

public final class NotificationsManager {

    /**
     * On API 26 and above, notifications post through this channel, which is created on each send.
     */
    private static final String CHANNEL_ID = "daily";

    /**
     * Sets the alarm of info. With an interval, time is seconds after midnight and the alarm
     * repeats; otherwise time is the epoch second of a single alarm.
     */
    public static void scheduleNotification(Context context, NotificationPendingInfo info) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getAlarmIntent(context, info);
        // Repeating alarms are anchored to today's midnight in the device's time zone.
        if (info.interval > 0) {
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            // A time of 32400 gives 09:00 today; if that has passed and interval is 86400, the
            // first alarm is at 09:00 tomorrow.
            long triggerAt = midnight.getTimeInMillis() + info.time * 1000L;
            if (triggerAt <= System.currentTimeMillis()) {
                // Only one interval is added, so the first trigger is at most one interval ahead.
                triggerAt += info.interval * 1000L;
            }
            // strictly selects an exact repeating alarm; otherwise the system may batch the alarm
            // with others.
            if (info.strictly) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, info.interval * 1000L, pendingIntent);
            } else {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAt, info.interval * 1000L, pendingIntent);
            }
        } else {
            // RTC_WAKEUP alarms wake the device at wall-clock time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, info.time * 1000L, pendingIntent);
        }
        LogUtil.d(NotificationsManager.class, "Scheduled notification: " + info.action);
    }

    public static void toggleNotification(Context context, NotificationPendingInfo info, boolean enabled) {
        if (enabled) {
            scheduleNotification(context, info);
        } else {
            // This matches the scheduled alarm because intent extras take no part in PendingIntent
            // matching; only the component, action and request code do.
            PendingIntent pendingIntent = getAlarmIntent(context, info);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cancelling the PendingIntent as well makes any copy still held elsewhere unusable.
            pendingIntent.cancel();
            LogUtil.d(NotificationsManager.class, "Cancelled notification: " + info.action);
        }
    }

    /**
     * Posts the notification of action; a tap opens RootActivity with the same action.
     */
    public static void sendNotification(Context context, String action) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, RootActivity.class);
        intent.setAction(action);
        // CLEAR_TOP brings an existing RootActivity forward instead of stacking another; NEW_TASK
        // is needed when starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.born_this_day))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The id comes from the action, so a second notification for the same action replaces the
        // first.
        manager.notify(action.hashCode(), builder.build());
    }

    private static PendingIntent getAlarmIntent(Context context, NotificationPendingInfo info) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(info.action);
        // Seconds since the epoch; FLAG_UPDATE_CURRENT refreshes this extra when the same
        // PendingIntent already exists.
        intent.putExtra("created_time", System.currentTimeMillis() / 1000);
        return PendingIntent.getBroadcast(context, info.requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
