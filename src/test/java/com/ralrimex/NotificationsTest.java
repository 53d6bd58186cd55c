/*
 * Runs the root screen under Robolectric and checks each alarm it schedules and what that alarm
 * does when fired. The daily alarm is switched on and off from the settings screen. Its broadcast
 * posts a notification only when the app is hidden and created_time lies far enough back. A
 * fifteen-minute profile reminder shows its dialog once, and one-day then one-week sign-in
 * reminders set the landing flag. Alarms are found by the action of their pending intent's saved
 * intent and are fired through that pending intent, and the statics the root screen reads are
 * reset before each test.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

public class NotificationsTest extends AppTest {

    /**
     * Action of the daily broadcast and of the alarm's saved intent; both fire and alarm match on
     * it.
     */
    private static final String DAILY = "com.ralrimex.notification.daily";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetRootStatics() {
        RootActivity.sFragmentTag = "genius_fragment";
        RootActivity.mPressedMenuId = R.id.genius_btn;
        RootActivity.VISIBILITY = false;
        // Any media source the app plays is given a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The root screen as the intro leaves it. */
    private RootActivity openRoot() {
        // commit writes synchronously, so the splash screen already sees these values.
        prefs().edit().putString("country", "United Kingdom").putString("country_iso", "GB")
                .putString("first_name", "Sam").putString("gender", "Male").putBoolean("complete_tutorial", true).commit();
        return (RootActivity) startFromSplash();
    }

    @Test
    public void settingsSwitchSchedulesAndCancelsTheDailyAlarm() {
        RootActivity a = openRoot();
        // The root screen takes only one tap a second, so the tab tap waits out that guard in real
        // time.
        sleep(1100);
        a.findViewById(R.id.more_btn).performClick();
        idle();
        // A save that leaves the switch untouched keeps notifications on, and this save is what
        // schedules the daily alarm.
        saveSettings(a, false);
        ScheduledAlarm alarm = alarm(DAILY);
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The alarm repeats daily at 8:30 local time and lies ahead of now, so a run after 8:30
        // sees it on the next day.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        saveSettings(a, true);
        assertFalse(prefs().getBoolean("notifications", true));
        assertNull(alarm(DAILY));
    }

    @Test
    public void dailyAlarmPostsNotificationOnlyWhenDueAndAppNotInFront() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // created_time is in seconds: 70000 s back is past the 60000 s threshold, while 1000 s
        // back is not.
        long now = System.currentTimeMillis() / 1000;
        RootActivity.VISIBILITY = true; // app in front
        fire(new Intent(DAILY).putExtra("created_time", now - 70000));
        RootActivity.VISIBILITY = false;
        fire(new Intent(DAILY).putExtra("created_time", now - 1000)); // scheduled less than 60000 s ago
        fire(new Intent(DAILY)); // no created_time
        // None of the three broadcasts posts anything: the app was in front, the alarm was too
        // recent, or created_time was missing.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        fire(new Intent(DAILY).putExtra("created_time", now - 70000));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.born_this_day), shadowOf(n).getContentText().toString());
        // Tapping the notification reopens RootActivity with the daily action.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DAILY, tap.getAction());
        assertEquals(RootActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void profileReminderAlarmShowsDialogThatOpensProfile() {
        RootActivity a = openRoot();
        assertEquals("timer_running", prefs().getString("timer_state", null));
        ScheduledAlarm alarm = alarm("main_profile_receiver");
        // RTC rather than RTC_WAKEUP, so the reminder does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // More than 14 and at most 15 minutes after now, which leaves room for the time startup
        // took.
        assertTrue(in > 14 * 60000 && in <= 15 * 60000);
        send(alarm);
        assertEquals("timer_finished", prefs().getString("timer_state", null));
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.update_profile_to_help), d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("profile_fragment"));

        // Clearing the dialog record means a null latest dialog proves that the second firing
        // showed none.
        ShadowDialog.reset();
        send(alarm); // a later alarm does nothing
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signInRemindersScheduledOnceAndSetLandingFlag() {
        RootActivity a = openRoot();
        ScheduledAlarm day = alarm("com.ralrimex.notification.signin.day");
        long in = day.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(in > 0 && in <= AlarmManager.INTERVAL_DAY);
        assertNull(alarm("com.ralrimex.notification.signin.week"));
        a.finish();
        // The day alarm is cancelled so that a second start which scheduled it again would show up
        // below.
        am().cancel(day.operation);
        openRoot();
        assertNull(alarm("com.ralrimex.notification.signin.day")); // only once

        send(day);
        assertTrue(prefs().getBoolean("need_to_show_landing", false));
        // Firing the day reminder schedules the week reminder six to seven days out.
        ScheduledAlarm week = alarm("com.ralrimex.notification.signin.week");
        long weekIn = week.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(weekIn > 6 * AlarmManager.INTERVAL_DAY && weekIn <= 7 * AlarmManager.INTERVAL_DAY);
        // Clearing the flag first shows that the week reminder sets it again by itself.
        prefs().edit().putBoolean("need_to_show_landing", false).commit();
        send(week);
        assertTrue(prefs().getBoolean("need_to_show_landing", false));
    }

    /** More -> Settings, optionally flips the notifications switch, then Save (which returns to More). */
    private void saveSettings(RootActivity a, boolean flipNotifications) {
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Idling lets the Settings fragment, opened by the first row of the More list, come up
        // before its switch is used.
        idle();
        if (flipNotifications) a.findViewById(R.id.notification_toggle).performClick();
        // Save is sent as an options-menu selection, the same path a toolbar tap takes.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.save_item));
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("settings_fragment") == null);
    }

    private void fire(Intent i) {
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(i.setPackage(app.getPackageName()));
        idle();
    }

    private static void send(ScheduledAlarm alarm) {
        try {
            alarm.operation.send();
        } catch (Exception e) {
            // send throws a checked exception if the pending intent was cancelled; it is rethrown
            // here as a test failure.
            throw new AssertionError(e);
        }
        idle();
    }

    private AlarmManager am() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private ScheduledAlarm alarm(String action) {
        // Returns the first scheduled alarm whose pending intent carries the action, or null when
        // none does.
        for (ScheduledAlarm s : shadowOf(am()).getScheduledAlarms()) {
            if (action.equals(shadowOf(s.operation).getSavedIntent().getAction())) return s;
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            // This is a real sleep, because the tap guard reads the wall clock and not
            // Robolectric's clock.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
