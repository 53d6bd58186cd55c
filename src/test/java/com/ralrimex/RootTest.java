/*
 * Drives the root screen reached through the splash screen: tab switching, back navigation and the
 * exit question, the click debounce, the ad banner before and after a purchase, and the gender
 * switch that recolours the screen and filters the name lists. savedIntro clears static state
 * earlier tests may leave behind (RootActivity's tab fields, BillingHelper's private instance,
 * FavoritesFragment's filter flag), using reflection for the private fields. It then seeds the
 * preferences the intro would have written. shown, tab and toolbarColor read the visible fragment,
 * skip the one-second debounce and read the toolbar colour, and texts collects visible text for
 * checks on list contents.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrimex.billing.IabHelper;
import com.ralrimex.db.DataSource;
import com.ralrimex.fragments.BrowseFragment;
import com.ralrimex.fragments.FavoritesFragment;
import com.ralrimex.fragments.GeniusFragment;
import com.ralrimex.fragments.MoreFragment;
import com.ralrimex.fragments.TodayFragment;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RootTest extends AppTest {

    @Before
    public void savedIntro() throws Exception {
        RootActivity.mPressedMenuId = R.id.genius_btn;
        RootActivity.sFragmentTag = "genius_fragment";
        // The private instance is set to null by reflection, so a BillingHelper kept from an
        // earlier test is not reused.
        Field billing = BillingHelper.class.getDeclaredField("sInstance");
        billing.setAccessible(true);
        billing.set(null, null);
        // Static fields persist across tests in one JVM, so this flag is put back to true before
        // each test.
        Field favFilters = FavoritesFragment.class.getDeclaredField("sResetFilters");
        favFilters.setAccessible(true);
        favFilters.set(null, true);
        // what the intro leaves; second_visit keeps the purchase nag out of the way
        prefs().edit().putString("gender", "Male").putString("first_name", "Anna").putString("country", "United Kingdom")
                .putString("country_iso", "GB").putBoolean("complete_tutorial", true).putBoolean("second_visit", true).commit();
    }

    private static Fragment shown(RootActivity root) {
        // Fragment transactions run on the main looper; idling it first makes findFragmentById see
        // the latest tab change rather than the one before.
        shadowOf(Looper.getMainLooper()).idle();
        return root.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    private static void tab(RootActivity root, int id) {
        root.mLastTimeClicked = 0; // past the one-second debounce
        root.findViewById(id).performClick();
    }

    private static int toolbarColor(RootActivity root) {
        // The cast holds only while the toolbar background is a plain ColorDrawable.
        return ((ColorDrawable) root.findViewById(R.id.tool_bar).getBackground()).getColor();
    }

    @Test
    public void tabsBackAndExit() {
        RootActivity root = (RootActivity) startFromSplash();
        assertTrue(shown(root) instanceof GeniusFragment);
        // ids and screens run in parallel: the i-th tab must show the i-th fragment class and mark
        // its own button selected; the loop ends back on Genius.
        int[] ids = {R.id.today_btn, R.id.genius_favorite_btn, R.id.browse_btn, R.id.more_btn, R.id.genius_btn};
        List<Class<?>> screens = Arrays.asList(TodayFragment.class, FavoritesFragment.class, BrowseFragment.class,
                MoreFragment.class, GeniusFragment.class);
        for (int i = 0; i < ids.length; i++) {
            tab(root, ids[i]);
            assertEquals(screens.get(i), shown(root).getClass());
            assertTrue(root.findViewById(ids[i]).isSelected());
        }

        // Back from another tab returns to Genius and moves the selection with it; back on Genius
        // asks before leaving.
        tab(root, R.id.browse_btn);
        assertTrue(shown(root) instanceof BrowseFragment);
        root.onBackPressed();
        assertTrue(shown(root) instanceof GeniusFragment);
        assertTrue(root.findViewById(R.id.genius_btn).isSelected());
        assertFalse(root.findViewById(R.id.browse_btn).isSelected());

        root.onBackPressed();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(root.getString(R.string.are_you_sure_exit_the_app), ask.getContentView().getText().toString());
        // The activity keeps running until the confirmation's positive button is clicked.
        assertFalse(root.isFinishing());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(root.isFinishing());
    }

    @Test
    public void clicksWithinASecondOrDuringSearchAreIgnored() {
        RootActivity root = (RootActivity) startFromSplash();
        // The debounce compares whole seconds; setting the last click to this second puts the next
        // tap inside the window, so Today is ignored.
        root.mLastTimeClicked = System.currentTimeMillis() / 1000; // a tab accepted this second
        root.findViewById(R.id.today_btn).performClick();
        assertTrue(shown(root) instanceof GeniusFragment);
        // tab() clears the debounce, so the search-in-progress flag alone is what must block this
        // second tap.
        root.getAppSettings().putBool("is_search_in_progress", true);
        tab(root, R.id.today_btn);
        assertTrue(shown(root) instanceof GeniusFragment);
    }

    @Test
    public void adBannerOnlyWhileUnpaid() {
        RootActivity root = (RootActivity) startFromSplash();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ad_view).getVisibility());

        // a device with Play Store billing, and a purchase the store knows of
        ResolveInfo store = new ResolveInfo();
        // Registers a resolver for the billing bind intent, so the package manager finds a service
        // for it on this device.
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "InAppBillingService";
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(root.getPackageManager()).addResolveInfoForIntent(bind, store);
        // Makes the pro purchase known to the billing code, so the restore below finds it.
        IabHelper.recordPurchaseForTest("com.hp.ralrimex.pro");
        root.getAppSettings().putString("local_price", "$1.99");

        ActivityNavigator.showPurchase(root); // what More's "Upgrade" row and the purchase nag call
        Intent opened = shadowOf(root).getNextStartedActivityForResult().intent;
        final IabActivity iab = Robolectric.buildActivity(IabActivity.class, opened).setup().get();
        // Restore may finish after several loop turns; the predicate clicks restore again on each
        // check and stops once the purchase screen is finishing.
        idleUntil(() -> {
            iab.findViewById(R.id.restore_btn).performClick();
            return iab.isFinishing();
        });
        assertEquals("com.hp.ralrimex.pro", prefs().getString("purchase_state", null));
        // The result is handed back to the root screen by hand; the banner hides on that return,
        // and a root screen built afterwards starts without it because purchase_state is stored.
        shadowOf(root).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(View.GONE, root.findViewById(R.id.ad_view).getVisibility());

        RootActivity again = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void genderSwitchRethemesAndListsFollow() {
        RootActivity root = (RootActivity) startFromSplash();
        int male = root.getResources().getColor(R.color.male), female = root.getResources().getColor(R.color.female);
        assertEquals(male, toolbarColor(root));

        // On Genius the gender button flips the seeded Male to Female, which recolours the toolbar
        // and swaps the window background to the girl drawable.
        root.findViewById(R.id.gender_btn).performClick(); // Genius
        assertEquals("Female", prefs().getString("gender", null));
        assertEquals(female, toolbarColor(root));
        assertEquals(R.drawable.bg_main_girl,
                shadowOf(root.getWindow().getDecorView().getBackground()).getCreatedFromResId());

        tab(root, R.id.today_btn);
        shown(root);
        // Today's static calendar is pinned to 16 December 2020, so the found name comes from a
        // fixed day; each gender accepts any of three names from that day.
        TodayFragment.getCalendar().set(2020, Calendar.DECEMBER, 16);
        root.findViewById(R.id.gender_btn).performClick(); // Today: Female -> Male
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(male, toolbarColor(root));
        String boy = ((TextView) root.findViewById(R.id.found_name)).getText().toString();
        assertTrue(boy, Arrays.asList("Ludwig", "Arthur", "Philip").contains(boy));
        root.findViewById(R.id.gender_btn).performClick(); // and back to girls
        shadowOf(Looper.getMainLooper()).idle();
        String girl = ((TextView) root.findViewById(R.id.found_name)).getText().toString();
        assertTrue(girl, Arrays.asList("Jane", "Margaret", "Liv").contains(girl));

        // Oliver is saved with true and Olivia with false; after rb_boys only Oliver is visible,
        // so that argument decides which gender list a favourite lands in.
        DataSource.favorite(root, "Oliver", true, true);
        DataSource.favorite(root, "Olivia", false, true);
        tab(root, R.id.genius_favorite_btn);
        shown(root);
        root.findViewById(R.id.rb_boys).performClick(); // Favorites: Female -> Male
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(male, toolbarColor(root));
        assertTrue(texts(root.findViewById(R.id.content_view)).contains("Oliver"));
        assertFalse(texts(root.findViewById(R.id.content_view)).contains("Olivia"));
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only shown TextViews count, so hidden or gone rows cannot satisfy the contains checks.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            // Walks the whole tree below content_view depth-first, children after their parent.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
