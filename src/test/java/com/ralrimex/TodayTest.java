/*
 * Drives the Today tab of RootActivity under Robolectric. Each test stores preferences that send
 * the splash straight to the root screen, then taps the Today button. It then works the date
 * picker, the two date rings, the centre circle and the favourite, share and gender buttons.
 * Results are checked through the shown texts, the preferences, the user's SQLite database,
 * dialogs and started intents. resetTodayStatics sets the static state of RootActivity and
 * TodayFragment to known values before every test, and the private statics are written by
 * reflection.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralrimex.fragments.TodayFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Calendar;

public class TodayTest extends AppTest {

    @Before
    public void resetTodayStatics() throws Exception {
        // Each test starts with the Genius tab as the current one and the first person of a day as
        // the pick.
        RootActivity.sFragmentTag = "genius_fragment";
        RootActivity.mPressedMenuId = R.id.genius_btn;
        TodayFragment.sCurrentNamePosition = 0;
        setStatic("sResetCalendar", true);
        // Every data source gets a 100 ms duration and no preparation delay; without media info,
        // ShadowMediaPlayer fails on the source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0)); // the sounds play
    }

    /** The root screen as the intro leaves it, with the Today tab tapped. */
    private RootActivity openToday(String gender) {
        // A saved country is what sends the splash to RootActivity (see StartTest), so the cast
        // below holds; complete_tutorial is set to true as well.
        prefs().edit().putString("country", "United Kingdom").putString("country_iso", "GB")
                .putString("first_name", "Sam").putString("gender", gender).putBoolean("complete_tutorial", true).commit();
        RootActivity a = (RootActivity) startFromSplash();
        sleep(1100); // the tab bar ignores a tap in the same second as the resume
        a.findViewById(R.id.today_btn).performClick();
        idle();
        return a;
    }

    @Test
    public void showsPeopleBornOnChosenDayAndCentreCyclesThem() {
        RootActivity a = openToday("Male");
        pickDate(a, Calendar.DECEMBER, 15);
        assertEquals("December 15", text(a, R.id.current_date));
        assertEquals("Gustave", text(a, R.id.found_name));
        assertEquals("Eiffel", text(a, R.id.name_meaning));
        assertEquals("Civil engineer whose company built the Eiffel Tower.", text(a, R.id.name_description));
        // Each tap on the centre circle moves to the next person born that day, and after the
        // third it wraps back to the first.
        a.findViewById(R.id.main_gender_circle).performClick();
        assertEquals("Oscar", text(a, R.id.found_name));
        a.findViewById(R.id.main_gender_circle).performClick();
        assertEquals("Maxwell", text(a, R.id.found_name));
        a.findViewById(R.id.main_gender_circle).performClick();
        assertEquals("Gustave", text(a, R.id.found_name));
    }

    @Test
    public void dateWithTwoPeopleCyclesThroughJustThoseTwo() {
        RootActivity a = openToday("Male");
        pickDate(a, Calendar.DECEMBER, 15);
        a.findViewById(R.id.main_gender_circle).performClick();
        a.findViewById(R.id.main_gender_circle).performClick(); // third pick
        // The position left at the third pick must not run past a day with only two people: the
        // new day shows Oscar, and then alternates with Noah.
        pickDate(a, Calendar.OCTOBER, 16); // two boys born on 16 October
        assertEquals("Oscar", text(a, R.id.found_name));
        a.findViewById(R.id.main_gender_circle).performClick();
        assertEquals("Noah", text(a, R.id.found_name));
        a.findViewById(R.id.main_gender_circle).performClick();
        assertEquals("Oscar", text(a, R.id.found_name));
    }

    @Test
    public void dayAndMonthRingsChangeTheDate() {
        RootActivity a = openToday("Female");
        pickDate(a, Calendar.SEPTEMBER, 16);
        // a quarter turn clockwise of the inner ring: three months on
        turnRing(a, R.id.main_gray_circle, 1);
        assertEquals("December 16", text(a, R.id.current_date));
        assertEquals("Jane", text(a, R.id.found_name));
        // a quarter turn anticlockwise of the outer ring: 31 / 4 days back
        turnRing(a, R.id.big_gray_circle, -1);
        // The outer ring moves the day from 16 back to 8, so the test expects a quarter turn to be
        // worth 8 days.
        assertEquals("December 8", text(a, R.id.current_date));
        assertEquals(a.getString(R.string.not_fount), text(a, R.id.found_name));
        // Turning a ring is expected to set today_arrow to true in the preferences.
        assertTrue(prefs().getBoolean("today_arrow", false));
    }

    @Test
    public void dateWithNoOneBornOfTheGenderShowsNotFound() {
        RootActivity a = openToday("Male");
        pickDate(a, Calendar.JANUARY, 1);
        assertEquals("Paul", text(a, R.id.found_name));
        a.findViewById(R.id.gender_btn).performClick(); // no girls born on 1 January
        idle();
        // The gender button flips the stored gender and keeps the chosen date.
        assertEquals("Female", prefs().getString("gender", null));
        assertEquals("January 1", text(a, R.id.current_date));
        assertEquals(a.getString(R.string.not_fount), text(a, R.id.found_name));
        assertFalse(a.findViewById(R.id.favorite_btn).isEnabled());
        a.findViewById(R.id.share_btn).performClick();
        idle();
        // With no one to share, nothing is started; a dialog says so instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(dialogText().contains(a.getString(R.string.nothing_to_share)));
    }

    @Test
    public void favouriteStoresTheNameAndCountsTowardsRateUs() {
        RootActivity a = openToday("Male");
        pickDate(a, Calendar.DECEMBER, 25);
        a.findViewById(R.id.favorite_btn).performClick();
        idle();
        // The database stores the gender of a Male favourite as "M".
        assertEquals(1, countMyNames("Isaac", "M"));
        assertEquals(1, prefs().getInt("rate_add_favorite", 0));
        assertTrue(dialogText().contains(a.getString(R.string.added_to_favorite_names, "Isaac")));
        a.findViewById(R.id.favorite_btn).performClick(); // un-favourite
        idle();
        assertEquals(0, countMyNames("Isaac", "M"));
        // Removing a favourite does not lower rate_add_favorite, so only additions count towards
        // the rate-us prompt.
        assertEquals(1, prefs().getInt("rate_add_favorite", 0));
        a.findViewById(R.id.main_gender_circle).performClick();
        a.findViewById(R.id.favorite_btn).performClick(); // second add: the rate-us prompt
        idle();
        assertEquals(1, countMyNames("Humphrey", "M"));
        // The rate-us dialog is looked up by its fragment tag, which shows that it was added.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("rate_us_dialog_fragment"));
    }

    @Test
    public void shareOpensChooserWithTheShareText() {
        RootActivity a = openToday("Female");
        pickDate(a, Calendar.DECEMBER, 15);
        a.findViewById(R.id.share_btn).performClick();
        // The chooser is started for a result, so it is read from the started-for-result record.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the name, the full name in brackets, the date, the description, and
        // then the app's store link on a new line.
        assertEquals("Michelle (Michelle Dockery) was born on December 15. Stage, film and television actress.\n"
                + "https://play.google.com/store/apps/details?id=com.hp.ralrimex", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpShowsOnFirstVisitAndFromHomeIcon() {
        RootActivity a = openToday("Male");
        assertNotNull(tutorial(a));
        tutorial(a).dismiss();
        idle();
        // Each tab tap waits past the same-second rule noted in openToday.
        sleep(1100);
        a.findViewById(R.id.genius_btn).performClick();
        idle();
        sleep(1100);
        a.findViewById(R.id.today_btn).performClick();
        idle();
        // Once the help has been seen, a later visit to the Today tab does not show it.
        assertNull(tutorial(a)); // second visit: no help
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        idle();
        assertNotNull(tutorial(a));
    }

    @Test
    public void dailyNotificationOpensTodayOnTheNotifiedPerson() throws Exception {
        openToday("Female").finish(); // the app has run before; now it is closed
        // Only the first run of the app stores state; resetStatics and the lines below then
        // prepare a fresh launch from the notification.
        resetStatics();
        RootActivity.sFragmentTag = "genius_fragment";
        // the notification comes on 16 December; last time the user had cycled to the third pick
        Calendar day = Calendar.getInstance();
        day.set(Calendar.MONTH, Calendar.DECEMBER);
        day.set(Calendar.DAY_OF_MONTH, 16);
        setStatic("sTodayCalendar", day);
        // sResetCalendar is false, so the fragment keeps the date put in sTodayCalendar.
        setStatic("sResetCalendar", false);
        TodayFragment.sCurrentNamePosition = 2;
        Intent tap = new Intent("com.ralrimex.notification.daily").setClass(RuntimeEnvironment.getApplication(), RootActivity.class);
        RootActivity a = Robolectric.buildActivity(RootActivity.class, tap).setup().get();
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("today_fragment"));
        assertTrue(a.findViewById(R.id.today_btn).isSelected());
        // Jane is the girl shown for 16 December in dayAndMonthRingsChangeTheDate; she is expected
        // here although the position was left at the third pick.
        assertEquals("Jane", text(a, R.id.found_name));
        // The activity is expected to clear the intent's action once it has handled the
        // notification.
        assertNull(a.getIntent().getAction());
    }

    private void pickDate(RootActivity a, int month, int day) {
        a.findViewById(R.id.current_date).performClick();
        idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("date_dialog_fragment");
        DatePickerDialog d = (DatePickerDialog) f.getDialog();
        // Only the month and the day change; the year stays as TodayFragment's calendar has it.
        d.updateDate(TodayFragment.getCalendar().get(Calendar.YEAR), month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Grabs the ring at the bottom, in the middle of its band, and drags it a quarter turn (+1 clockwise). */
    private void turnRing(RootActivity a, int ringId, int quarters) {
        View ring = a.findViewById(ringId), outer = a.findViewById(R.id.big_gray_circle), inner = a.findViewById(R.id.main_gray_circle);
        // The gap between the outer and inner radii is (outer width − inner width) / 2, and band
        // is half of that. For an outer width of 400 and an inner width of 200, band is 50.
        float band = (outer.getWidth() - inner.getWidth()) / 4f;
        // The point lies half a gap inside a ring's edge, which is the middle of that ring's band.
        // With the numbers above, r is 150 for the outer ring and 50 for the inner one.
        float r = ringId == R.id.big_gray_circle ? outer.getWidth() / 2f - band : inner.getWidth() / 2f - band;
        // Both rings are taken to turn about the outer ring's centre, expressed in the touched
        // ring's own coordinates.
        float cx = outer.getX() + outer.getWidth() / 2f - ring.getX(), cy = outer.getY() + outer.getHeight() / 2f - ring.getY();
        touch(ring, MotionEvent.ACTION_DOWN, cx, cy + r);
        // The drag goes from the bottom to the left for +1, a quarter turn clockwise on screen
        // because y grows downwards, and to the right for −1.
        touch(ring, MotionEvent.ACTION_MOVE, cx - quarters * r, cy);
        touch(ring, MotionEvent.ACTION_UP, cx - quarters * r, cy);
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        // The coordinates go to the view's own dispatchTouchEvent, so they are local to that view;
        // both times are 0 and no meta state is set.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static DialogFragment tutorial(RootActivity a) {
        Fragment today = a.getSupportFragmentManager().findFragmentByTag("today_fragment");
        // Gives null when the help fragment is not showing; the Today fragment itself must exist.
        return (DialogFragment) today.getChildFragmentManager().findFragmentByTag("today_tutorial_fragment");
    }

    private static String text(RootActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder b = new StringBuilder();
        collect(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // Buttons are TextViews too, so their labels are collected as well; each text ends with a
        // newline so that callers can test with contains.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            // Walks the dialog's view tree depth first, so texts come in layout order.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
        }
    }

    private static int countMyNames(String name, String gender) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(findUserDb(), null, SQLiteDatabase.OPEN_READONLY);
        // try-with-resources closes the cursor first, then finally closes the database, even when
        // the query throws.
        try (Cursor c = db.rawQuery("SELECT * FROM my_names WHERE name = ? AND gender = ?", new String[]{name, gender})) {
            return c.getCount();
        } finally {
            db.close();
        }
    }

    private static String findUserDb() {
        // The user database is found by file name in the app's database directory.
        return RuntimeEnvironment.getApplication().getDatabasePath("ralrimex_v1.0.sqlite").getPath();
    }

    private static void setStatic(String name, Object value) throws Exception {
        // getDeclaredField only finds fields declared in TodayFragment itself, and setAccessible
        // lets a private static field be written; the null target is right for a static field.
        Field f = TodayFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, so the test fails rather than going on
            // without the wait.
            throw new AssertionError(e);
        }
    }
}
