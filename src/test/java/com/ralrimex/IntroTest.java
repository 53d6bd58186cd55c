/*
 * Drives the intro flow under Robolectric. Each test starts from the splash screen, picks a gender
 * on the first intro step, follows the activity restart that the choice causes, and then works on
 * the user-info step of the restarted activity. Assertions read the stored preferences, the
 * activity's theme, the local answer store, the scheduled alarms and the started intents. The
 * helpers keep no fields; they use AppTest's startFromSplash, idleUntil and prefs. Dialogs are
 * read only after the main looper has been idled, so that work posted by a click has run.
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
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrimex.components.Answer;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.fragments.GenderFragment;
import com.ralrimex.fragments.UserInfoIntroFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IntroTest extends AppTest {

    /** Splash -> intro, taps the girl circle, follows the restart and lets the scale-up end on the user-info step. */
    private static BaseActivity chooseGender(int buttonId) {
        Activity intro = startFromSplash();
        // The intro must open on the gender step, because the click below is aimed at that
        // fragment's button.
        assertNotNull(((BaseActivity) intro).getSupportFragmentManager().findFragmentByTag(GenderFragment.TAG));
        intro.findViewById(buttonId).performClick();
        // Picking a gender starts a new IntroActivity and finishes this one, as the started intent
        // and the finishing flag show. That intent is replayed into a fresh activity, which the
        // rest of the test uses.
        Intent restart = shadowOf(intro).getNextStartedActivity();
        assertTrue(intro.isFinishing());
        final BaseActivity again = (BaseActivity) Robolectric.buildActivity(IntroActivity.class, restart).setup().get();
        // The user-info fragment appears only later, so the looper is stepped until the fragment
        // is both attached and resumed. Checking only that it is attached could return before its
        // views are usable.
        idleUntil(() -> again.getSupportFragmentManager().findFragmentByTag(UserInfoIntroFragment.TAG) != null
                && again.getSupportFragmentManager().findFragmentByTag(UserInfoIntroFragment.TAG).isResumed());
        return again;
    }

    /**
     * Idles first so that a dialog posted by a click is showing before Robolectric is asked for
     * the newest one. The cast assumes that dialog is a MaterialDialog.
     */
    private static MaterialDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void genderChoiceSavesAndRethemes() {
        BaseActivity intro = chooseGender(R.id.female_btn);
        assertEquals("Female", prefs().getString("gender", null));
        // callGetThemeResId reports the theme set by the restarted activity, so this checks that
        // the choice took effect on screen and not only in prefs.
        assertTrue(R.style.FemaleTheme == shadowOf(intro).callGetThemeResId());
        assertTrue(intro.findViewById(R.id.first_name_edit).isShown());
    }

    @Test
    public void userInfoNextSavesAndOpensRoot() {
        BaseActivity intro = chooseGender(R.id.male_btn);
        EditText name = (EditText) intro.findViewById(R.id.first_name_edit);
        name.setText("Anne-Marie2 O'Neil the third");
        // The field filters what is typed. The digit is dropped and the text is cut to 15
        // characters: "Anne-Marie O'Ne" is 10 + 1 + 4 = 15.
        assertEquals("Anne-Marie O'Ne", name.getText().toString());

        intro.findViewById(R.id.country_edit).performClick();
        MaterialDialog chooser = latestDialog();
        chooser.setSelectedIndex(2); // "", United States, United Kingdom, ...
        // Confirming with the positive button copies the selected entry into the country field.
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("United Kingdom", ((TextView) intro.findViewById(R.id.country_edit)).getText().toString());

        intro.findViewById(R.id.next_btn).performClick();
        // Lets the save and any follow-on work posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anne-Marie O'Ne", prefs().getString("first_name", null));
        assertEquals("United Kingdom", prefs().getString("country", null));
        // The ISO code is stored beside the display name. Question 9 in the answer store gets that
        // same code as its single answer.
        assertEquals("GB", prefs().getString("country_iso", null));
        List<Answer> answers = UserDataDao.getAnswersForQuestion(intro, 9);
        assertEquals(1, answers.size());
        assertEquals("GB", answers.get(0).text);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) intro.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = null;
        // Finds the daily alarm by the action of its saved PendingIntent. If several alarms match,
        // the last one found is kept. It must repeat every AlarmManager.INTERVAL_DAY.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if ("com.ralrimex.notification.daily".equals(shadowOf(a.operation).getSavedIntent().getAction())) daily = a;
        }
        assertNotNull(daily);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);

        // Finishing the user-info step starts RootActivity and finishes the intro.
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    @Config(shadows = GeocoderWithAddress.class)
    public void countryFromLastKnownLocation() {
        Context app = RuntimeEnvironment.getApplication();
        // Feeds a network fix to the shadow LocationManager and a preset address to the Geocoder
        // shadow. The country field must then show the country name from that address, whatever
        // the coordinates are.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        Address address = new Address(Locale.UK);
        address.setCountryName("Germany");
        // The shadow reads this static field, so it must be set before the activity asks the
        // Geocoder.
        GeocoderWithAddress.address = address;

        final BaseActivity intro = chooseGender(R.id.male_btn);
        final TextView country = (TextView) intro.findViewById(R.id.country_edit);
        // The lookup fills the field later, so the test waits for any text before comparing.
        idleUntil(() -> country.getText().length() > 0);
        assertEquals("Germany", country.getText().toString());
    }

    /** A Geocoder that knows one address (Robolectric's own answers only to its own instance). */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddress {
        /**
         * Static so that the test can set it without a Geocoder instance. It keeps its value from
         * one test to the next.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(address);
        }
    }

    @Test
    public void nextWithMissingFieldsWarnsAndPreviousResets() {
        BaseActivity intro = chooseGender(R.id.male_btn);
        // With an empty name, Next shows the first-name error dialog and goes no further.
        intro.findViewById(R.id.next_btn).performClick();
        assertEquals(intro.getString(R.string.error_enter_first_name), latestDialog().getContentView().getText().toString());

        ((EditText) intro.findViewById(R.id.first_name_edit)).setText("Anna");
        // With a name but no country, the country error shows, no name is saved and no activity
        // starts, so validation runs before any write.
        intro.findViewById(R.id.next_btn).performClick();
        assertEquals(intro.getString(R.string.error_enter_country), latestDialog().getContentView().getText().toString());
        assertNull(prefs().getString("first_name", null));
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Seeds a saved name so that the Previous button can be seen removing it.
        prefs().edit().putString("first_name", "Anna").commit();
        // Previous deletes the stored name and swaps the user-info fragment back for the gender
        // fragment.
        intro.findViewById(R.id.previous_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().contains("first_name"));
        assertNull(intro.getSupportFragmentManager().findFragmentByTag(UserInfoIntroFragment.TAG));
        assertNotNull(intro.getSupportFragmentManager().findFragmentByTag(GenderFragment.TAG));
    }
}
