/*
 * Covers the Settings screen opened from row 0 of the More list: editing profile fields, toggles,
 * photo and due date, then saving through the menu and checking what lands in preferences, the
 * local answers store, the alarm manager and the Parse backend. setUp clears the app preferences
 * and seeds a profile with notifications on. It also resets the static tab and visibility flags,
 * so each test starts on Genius with Settings closed. startRoot runs the real splash screen until
 * it starts the root screen, and moreRow opens More and taps a row. click, choose, pickDate and
 * save each idle afterwards, so the next step sees the finished UI.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ralrimex.components.Settings;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Settings and due date, from the More tab of the root screen. */
public class SettingsTest extends AppTest {
    /**
     * One day in milliseconds, the unit due_date is stored in, so dividing a stored difference by
     * it gives days.
     */
    static final long DAY = TimeUnit.DAYS.toMillis(1);
    SharedPreferences prefs;
    RootActivity root;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        // clear() runs first, so values saved by an earlier test (due dates, baby_gender,
        // last_name) cannot satisfy the asserts below.
        prefs.edit().clear().putString("gender", "Female").putString("first_name", "Anna")
                .putString("country", "United Kingdom").putString("country_iso", "GB")
                .putBoolean("notifications", true).commit();
        RootActivity.sFragmentTag = "genius_fragment";
        RootActivity.mPressedMenuId = R.id.genius_btn;
        // A static flag, reset for the same reason as the tab fields above.
        SettingsFragment.isVisible = false;
    }

    private RootActivity startRoot() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds; idling goes on until the
        // splash screen starts something, and the root screen is built from that very intent.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        root = Robolectric.buildActivity(RootActivity.class, next[0]).setup().get();
        idle(1100);
        return root;
    }

    /** Taps row `row` of the More list (unpaid layout). */
    private void moreRow(int row) throws InterruptedException {
        Thread.sleep(1000); // the tabs take one tap a (wall-clock) second
        idle(100);
        root.findViewById(R.id.more_btn).performClick();
        idle(100);
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // With no layout pass, the RecyclerView has no view holders and
        // findViewHolderForAdapterPosition returns null, so the list is measured and laid out at
        // 720 by 2000 by hand.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle(500);
    }

    private Fragment shown(String tag) {
        Fragment f = root.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f;
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        idle(500);
    }

    private void save() {
        // Save goes through the activity's options menu item, the same path as the toolbar button.
        shadowOf(root).clickMenuItem(R.id.save_item);
        idle(500);
    }

    private static MaterialDialog choose(String item) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Items are picked by their visible label rather than their position; index throws an
        // AssertionError naming the label when no row's toString matches.
        d.setSelectedIndex(index(d, item));
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        return d;
    }

    static int index(MaterialDialog d, String item) {
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++)
            if (item.equals(d.getListView().getAdapter().getItem(i).toString())) return i;
        throw new AssertionError(item);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean dailyAlarm() {
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a
                : shadowOf((AlarmManager) root.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if ("com.ralrimex.notification.daily".equals(shadowOf(a.operation).getSavedIntent().getAction())) return true;
        return false;
    }

    @Test
    public void settingsSaveStoresEverythingAndReachesTheNameFinder() throws Exception {
        startRoot();
        moreRow(0);
        shown(SettingsFragment.TAG);
        assertEquals("Anna", text(root, R.id.settings_first_name_et));
        ((EditText) root.findViewById(R.id.settings_first_name_et)).setText(" Mia ");
        ((EditText) root.findViewById(R.id.settings_lastname_et)).setText("Stone");
        click(R.id.settings_gender_layout);
        // Choosing the girl gender also switches the theme label to pink before anything is saved.
        choose(root.getString(R.string.settings_gender_girl));
        assertEquals(root.getString(R.string.settings_theme_pink), text(root, R.id.settings_theme_chooser));
        click(R.id.settings_location_layout);
        choose("France");
        // Each toggle flips its state, so after save notifications and sound read false and
        // spellings reads true.
        click(R.id.notification_toggle);
        click(R.id.sound_toggle);
        click(R.id.spell_toggle);
        save();

        assertEquals("Mia", prefs.getString("first_name", null));
        assertEquals("Stone", prefs.getString("last_name", null));
        assertEquals(root.getString(R.string.settings_gender_girl), prefs.getString("baby_gender", null));
        assertEquals("France", prefs.getString("country", null));
        assertEquals("FR", prefs.getString("country_iso", null));
        assertFalse(prefs.getBoolean("notifications", true));
        assertFalse(prefs.getBoolean("sound_on", true));
        assertTrue(prefs.getBoolean("spellings", false));
        // The last name is also stored as the answer to question 2; with notifications off no
        // daily alarm is left, and save closes the Settings fragment.
        assertEquals("Stone", UserDataDao.getAnswersForQuestion(root, 2).get(0).text);
        assertFalse(dailyAlarm());
        assertNull(root.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG));
    }

    @Test
    public void notificationsOnSchedulesTheDailyAlarm() throws Exception {
        // Notifications start off here, so switching them on in Settings is the only thing that
        // can schedule the daily alarm.
        prefs.edit().putBoolean("notifications", false).commit();
        startRoot();
        moreRow(0);
        click(R.id.notification_toggle);
        save();
        assertTrue(prefs.getBoolean("notifications", false));
        assertTrue(dailyAlarm());
    }

    @Test
    public void leavingWithoutSaveKeepsStoredValues() throws Exception {
        startRoot();
        moreRow(0);
        ((EditText) root.findViewById(R.id.settings_first_name_et)).setText("Zoe");
        // Home (up) leaves without saving, so the edited "Zoe" is dropped and the stored "Anna"
        // stays.
        shown(SettingsFragment.TAG).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        idle(500);
        assertEquals("Anna", prefs.getString("first_name", null));
    }

    @Test
    public void loggedInSaveWritesUserAndPhotoToBackend() throws Exception {
        startRoot();
        ParseUser u = new ParseUser();
        // A fresh user name on each run, so sign-up never meets an account left by an earlier run
        // against the same backend.
        String mail = "u" + System.nanoTime() + "@example.com";
        u.setUsername(mail);
        u.setEmail(mail);
        u.setPassword("secret1");
        // signUp makes u the current Parse user, so Settings sees a logged-in user when it saves.
        u.signUp();
        moreRow(0);
        ((EditText) root.findViewById(R.id.settings_lastname_et)).setText("Stone");
        click(R.id.settings_location_layout);
        choose("Germany");
        // photo: the gallery pick, then the crop's result
        click(R.id.profile_img);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        int i = index(d, root.getString(R.string.choose_photo));
        // The photo menu is a list dialog, so the choice is a performItemClick on the row view; it
        // must start an ACTION_PICK intent.
        d.getListView().performItemClick(d.getListView().getAdapter().getView(i, null, d.getListView()), i, i);
        Intent pick = shadowOf(root).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the crop leaves profile_temp.jpg and switches the screen to it (its ImageView.setImageURI needs
        // java.io opened to Robolectric on Java 17, so the test puts the crop's result in place itself)
        try (FileOutputStream out = new FileOutputStream(Settings.profilePhoto(root, "profile_temp.jpg"))) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With mUseBuffer set, save is checked to turn profile_temp.jpg into profile.jpg, set
        // pictureURL and add one UserPhoto row for this user.
        java.lang.reflect.Field buffer = SettingsFragment.class.getDeclaredField("mUseBuffer");
        buffer.setAccessible(true);
        buffer.set(shown(SettingsFragment.TAG), true);
        save();
        // Idles until the Settings fragment has closed before the backend is queried.
        idleUntil(() -> root.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG) == null);

        assertTrue(Settings.profilePhoto(root, "profile.jpg").exists());
        ParseUser back = ParseUser.getQuery().get(u.getObjectId());
        assertEquals("Stone", back.getString("lastName"));
        // The chosen country is stored as its ISO code, in the backend's location and in
        // country_iso alike.
        assertEquals("DE", back.getString("location"));
        assertEquals("DE", prefs.getString("country_iso", null));
        assertTrue(back.getString("pictureURL").startsWith("http"));
        assertEquals(1, ParseQuery.getQuery("UserPhoto").whereEqualTo("user", u).count());
    }

    @Test
    public void dueDateSetThenCalculatedFromLastPeriodAndConception() throws Exception {
        startRoot();
        moreRow(0);
        click(R.id.settings_due_date_layout);
        // set directly
        click(R.id.due_date_set_layout);
        Calendar in100 = Calendar.getInstance();
        in100.add(Calendar.DAY_OF_MONTH, 100);
        pickDate(in100);
        save();
        // Only the day of the year is compared, so the time of day stored with due_date does not
        // matter.
        assertEquals(in100.get(Calendar.DAY_OF_YEAR), day(prefs.getLong("due_date", 0)).get(Calendar.DAY_OF_YEAR));

        // calculated from the last period: +280 days
        click(R.id.settings_due_date_layout);
        click(R.id.settings_due_date_calculate_layout);
        Calendar period = Calendar.getInstance();
        period.add(Calendar.DAY_OF_MONTH, -30);
        click(R.id.last_period_layout);
        pickDate(period);
        save();
        // The millisecond difference is divided by DAY and rounded to whole days, so a
        // daylight-saving hour is absorbed; a period 30 days ago gives a due date 250 days ahead.
        assertEquals(280, Math.round((prefs.getLong("due_date", 0) - period.getTimeInMillis()) / (double) DAY));

        // calculated from conception: +266 days
        click(R.id.settings_due_date_calculate_layout);
        Calendar conception = Calendar.getInstance();
        conception.add(Calendar.DAY_OF_MONTH, -20);
        click(R.id.conception_layout);
        pickDate(conception);
        save();
        // Conception 20 days ago gives a due date 246 days ahead; after save tmp_due_date reads 0
        // and the info text mentions pregnancy.
        assertEquals(266, Math.round((prefs.getLong("due_date", 0) - conception.getTimeInMillis()) / (double) DAY));
        assertEquals(0, prefs.getLong("tmp_due_date", -1));
        assertTrue(text(root, R.id.due_date_info_text).contains("pregnant"));
    }

    @Test
    public void futureLastPeriodIsClampedToToday() throws Exception {
        startRoot();
        moreRow(0);
        click(R.id.settings_due_date_layout);
        click(R.id.settings_due_date_calculate_layout);
        Calendar future = Calendar.getInstance();
        future.add(Calendar.DAY_OF_MONTH, 10);
        click(R.id.last_period_layout);
        pickDate(future);
        save();
        // A last period 10 days in the future is taken as today, so the due date is 280 days from
        // now rather than 290.
        assertEquals(280, Math.round((prefs.getLong("due_date", 0) - System.currentTimeMillis()) / (double) DAY));
    }

    private static Calendar day(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    private static void pickDate(Calendar c) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month goes straight from Calendar, which uses the same zero-based numbering as the
        // picker.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(300);
    }
}
