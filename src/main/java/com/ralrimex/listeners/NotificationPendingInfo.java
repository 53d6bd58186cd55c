/*
 * Lists the scheduled notifications, each with a request code, a broadcast action, a trigger time,
 * a repeat interval and a strictly flag. NotificationBroadcastReceiver matches actions against
 * these entries and passes them to NotificationsManager.
 */
package com.ralrimex.listeners;

public enum NotificationPendingInfo {
    /**
     * interval is 24*60*60 = 86400 seconds, one day.
     */
    TODAY_BORN(1020, "com.ralrimex.notification.daily", 30600, 24 * 60 * 60, true),
    /**
     * Both landing times are epoch seconds fixed once, when the enum is first loaded: 86400 s and
     * 604800 s after that moment, not after each scheduling.
     */
    LANDING_SIGN_IN_DAY(1021, "com.ralrimex.notification.signin.day", (System.currentTimeMillis()/1000 + 24*60*60), 0, false),
    LANDING_SIGN_IN_WEEK(1022, "com.ralrimex.notification.signin.week", (System.currentTimeMillis()/1000 + 7*24*60*60), 0, false);

    public int requestCode;
    public String action;
    public long time;
    public int interval;
    public boolean strictly;

    NotificationPendingInfo(int requestCode,
                            String action,
                            long time,
                            int interval,
                            boolean strictly) {
        this.requestCode = requestCode;
        this.action = action;
        this.time = time;
        this.interval = interval;
        this.strictly = strictly;
    }
}
