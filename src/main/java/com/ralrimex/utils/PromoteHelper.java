/*
 * Decides when to show the rate-us and tell-a-friend dialogs, using counters and last-shown times
 * (in seconds) kept in Settings. Callers raise counters through incrementCounter, and setAppRated
 * with true stops both prompts. Each prompt stores the current time just before its dialog opens,
 * so a second call within a week shows nothing.
 */
package com.ralrimex.utils;

import com.ralrimex.BaseActivity;
import com.ralrimex.components.Settings;

public class PromoteHelper {
    public static void showRateUs(BaseActivity activity) {
        Settings settings = activity.getAppSettings();
        if (settings.getBool("app_rated")) {
            /** User has already rated us on Google Play. So don't prompt him for this anymore */
            return;
        } else {
            // The prompt needs at least 2 counts under this key; with 0 or 1 nothing happens.
            if (settings.getInt("rate_add_favorite", 0) >= 2) {
                // With no stored time (0) the first clause holds; otherwise the dialog shows only
                // when the last prompt is at least 604800 seconds (7 days) old.
                if (settings.getLong("rate_last_time", 0) == 0 && !isShowInDay(settings, "rate_last_time") ||
                        !isShownInWeek(settings, "rate_last_time")) {
                    // The time is saved before the dialog opens, so repeated calls in the same
                    // week return early.
                    settings.putLong("rate_last_time", System.currentTimeMillis() / 1000);
                    FragmentNavigator.Dialog.showRateUsDialog(activity, true);
                }
            }
        }
    }

    public static void showTellFriend(BaseActivity activity) {
        Settings settings = activity.getAppSettings();
        if (settings.getBool("app_rated")) {
            /** User has already rated us on Google Play. So don't prompt him for this anymore */
            return;
        } else {
            if (settings.getInt("share_counter", 0) >= 2) {
                if (!isShownInWeek(settings, "share_last_time")) {
                    settings.putLong("share_last_time", System.currentTimeMillis() / 1000);
                    FragmentNavigator.Dialog.showTellFriendDialog(activity);
                }
            }
        }
    }

    private static boolean isShownInWeek(Settings settings, String key) {
        // 60*60*24*7 = 604800 seconds; a missing key reads as 0, so the prompt counts as not
        // shown.
        return System.currentTimeMillis() / 1000 - settings.getLong(key, 0) < 60 * 60 * 24 * 7;
    }

    private static boolean isShowInDay(Settings settings, String key) {
        // A missing key defaults to the current time, so the difference is 0 and the result is
        // true.
        return System.currentTimeMillis() / 1000 - settings.getLong(key, System.currentTimeMillis() / 1000) < 60 * 60 * 24;
    }
    public static void incrementCounter(Settings settings, String key){
        settings.putInt(key, settings.getInt(key, 0) + 1);
    }

    public static void setAppRated(Settings settings, boolean rated){
        settings.putBool("app_rated", rated);
    }



}
