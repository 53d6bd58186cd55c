/*
 * Checks the root screen's nag prompts: the purchase prompt, which opens the purchase screen for a
 * result, and the rate-us and tell-a-friend dialogs, which appear after counted favourite adds or
 * shares. setUp writes a finished profile into the app's own preferences, resets billing through
 * PremiumTest and makes media playback instant, then points the root screen's static tab fields at
 * Genius. Helpers drive the UI (favouriteOnToday, shareFromMore) and then read back what the
 * activity started or which dialog fragment is attached. daysAgo backdates the timestamps kept in
 * preferences, so a test can move past a prompt's waiting period without waiting.
 */
package com.ralrimex;

import static com.ralrimex.PremiumTest.moreList;
import static com.ralrimex.PremiumTest.openPurchase;
import static com.ralrimex.PremiumTest.startRoot;
import static com.ralrimex.PremiumTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.widget.RatingBar;

import com.ralrimex.billing.IabHelper;
import com.ralrimex.fragments.PromoteDialogFragment;
import com.ralrimex.fragments.RateUsDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Rate-us / tell-a-friend prompts and purchase prompts. */
public class PromptsTest extends AppTest {
    /**
     * The same preferences file the activities read, so the tests both seed state and inspect it
     * through this one handle.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file name must be the app_name string, or the seeded profile would land in a file
        // the app never opens.
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefs.edit().putString("gender", "Female").putString("first_name", "Anna")
                .putString("country", "United Kingdom").putString("country_iso", "GB").commit();
        // resetBilling runs before playStore; every test here starts unpaid, and
        // purchasePromptsNeverOncePaid records its own purchase.
        PremiumTest.resetBilling();
        PremiumTest.playStore();
        // Every media source reports a 100 ms duration and no preparation delay, so sounds the
        // screens play finish without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // These static fields survive from one test to the next in the same JVM; resetting them
        // makes each start land on Genius.
        RootActivity.sFragmentTag = "genius_fragment";
        RootActivity.mPressedMenuId = R.id.genius_btn;
    }

    /** The purchase screen the root screen started for request 10101, or null. */
    static Intent purchasePrompt(Activity root) {
        // getNextStartedActivityForResult removes the intent from Robolectric's queue, so each
        // check consumes at most one start.
        ShadowActivity.IntentForResult i = shadowOf(root).getNextStartedActivityForResult();
        // A start for any other screen, such as a share chooser, counts as no prompt and is
        // dropped without an assert.
        if (i == null || !i.intent.getComponent().getClassName().equals(IabActivity.class.getName())) return null;
        assertEquals(IabActivity.PURCHASE_SUCCESS_REQUEST_CODE, i.requestCode);
        return i.intent;
    }

    /** Leaves the app (the root screen stops) and comes back to a new root screen. */
    static ActivityController<RootActivity> leaveAndReturn(ActivityController<RootActivity> root) {
        // The old controller is run to destroy before the next one is built, as on a real return
        // visit; the new screen reuses the first one's intent.
        root.pause().stop().destroy();
        ActivityController<RootActivity> next = Robolectric.buildActivity(RootActivity.class, root.getIntent()).setup();
        // Lets the new screen's posted work run, so any prompt it starts is already queued when
        // purchasePrompt looks.
        idle(100);
        return next;
    }

    static long daysAgo(int days) {
        // Epoch seconds, the unit the tests write for every backdated key; daysAgo(2) is now minus
        // 172800.
        return System.currentTimeMillis() / 1000 - days * 86400L;
    }

    @Test
    public void firstVisitPromptOpensPurchaseOnce() {
        ActivityController<RootActivity> root = startRoot();
        // The first launch asks nothing; only the second visit opens the purchase screen.
        assertNull(purchasePrompt(root.get()));
        root = leaveAndReturn(root);
        Intent iab = purchasePrompt(root.get());
        assertNotNull(iab);
        // The purchase screen is closed without buying; after that second_visit is true and a
        // third visit asks nothing.
        Robolectric.buildActivity(IabActivity.class, iab).setup().pause().stop().destroy();
        assertTrue(prefs.getBoolean("second_visit", false));
        root = leaveAndReturn(root);
        assertNull(purchasePrompt(root.get()));
    }

    @Test
    public void dailyPromptOpensPurchaseAfterADay() {
        // The last notice is two days old, past the one-day gap, so the prompt fires at startup;
        // switching to More afterwards must not fire it a second time.
        prefs.edit().putBoolean("second_visit", true).putLong("purchase_notified_seconds", daysAgo(2)).commit();
        ActivityController<RootActivity> root = startRoot();
        Intent iab = purchasePrompt(root.get());
        assertNotNull(iab);
        Robolectric.buildActivity(IabActivity.class, iab).setup().pause().stop().destroy();
        tab(root.get(), R.id.more_btn);
        assertNull(purchasePrompt(root.get()));
    }

    @Test
    public void purchasePromptsNeverOncePaid() {
        IabHelper.recordPurchaseForTest(PremiumTest.PRO);
        ActivityController<RootActivity> root = startRoot();
        // Restoring the recorded purchase writes PRO into purchase_state; the daily prompt is then
        // made due anyway, so only the paid state can be what keeps it away.
        openPurchase(root.get()).get().findViewById(R.id.restore_btn).performClick();
        idle(100);
        assertEquals(PremiumTest.PRO, prefs.getString("purchase_state", null));
        prefs.edit().putLong("purchase_notified_seconds", daysAgo(2)).commit();
        root = leaveAndReturn(root);
        tab(root.get(), R.id.browse_btn);
        assertNull(purchasePrompt(root.get()));
    }

    /** Today > date 15 December (a day with famous people), then its favourite check box. */
    static void favouriteOnToday(Activity root, int clicks) {
        // Today is opened and the date picked only while the fragment is not attached, so repeated
        // calls keep clicking on the same day's page.
        if (((FragmentActivity) root).getSupportFragmentManager().findFragmentByTag("today_fragment") == null) {
            tab(root, R.id.today_btn);
            root.findViewById(R.id.current_date).performClick();
            idle(100);
            DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The month is zero-based, so 11 is December.
            d.updateDate(2026, 11, 15);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
        }
        for (int i = 0; i < clicks; i++) {
            root.findViewById(R.id.favorite_btn).performClick();
            idle(100);
        }
    }

    static Object dialog(Activity root, String tag) {
        return ((FragmentActivity) root).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** More > Tell a friend opens the share chooser for request 111; the user comes back from it. */
    static void shareFromMore(Activity root) {
        moreList(root).findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowActivity.IntentForResult i = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(111, i.requestCode);
        shadowOf(root).receiveResult(i.intent, Activity.RESULT_OK, null);
        idle(100);
    }

    @Test
    public void rateUsAfterTwoFavouriteAddsNeverOnceRated() {
        Activity root = startRoot().get();
        // The check box flips on each click: the first two clicks add and then remove, so nothing
        // shows; the third adds again, giving rate_add_favorite 2 and the rate-us dialog.
        favouriteOnToday(root, 2);
        assertNull(dialog(root, "rate_us_dialog_fragment"));
        favouriteOnToday(root, 1);
        assertEquals(2, prefs.getInt("rate_add_favorite", 0));
        RateUsDialogFragment rate = (RateUsDialogFragment) dialog(root, "rate_us_dialog_fragment");
        assertNotNull(rate);
        ((RatingBar) rate.getView().findViewById(R.id.rating_bar)).setRating(5);
        rate.getView().findViewById(R.id.rate_us).performClick();
        idle(100);
        assertTrue(prefs.getBoolean("app_rated", false));
        assertNull(dialog(root, "rate_us_dialog_fragment"));

        // With the rate timer backdated eight days, two more favourite clicks and two shares,
        // neither rate-us nor tell-a-friend shows once the app is rated.
        prefs.edit().putLong("rate_last_time", daysAgo(8)).commit();
        favouriteOnToday(root, 2);
        shareFromMore(root);
        shareFromMore(root);
        assertNull(dialog(root, "rate_us_dialog_fragment"));
        assertNull(dialog(root, "tell_friend_dialog_fragment"));
    }

    @Test
    public void tellFriendAfterTwoSharesOnceAWeek() {
        Activity root = startRoot().get();
        shareFromMore(root);
        assertNull(dialog(root, "tell_friend_dialog_fragment"));
        shareFromMore(root);
        PromoteDialogFragment promote = (PromoteDialogFragment) dialog(root, "tell_friend_dialog_fragment");
        assertNotNull(promote);
        // Dismissing the dialog starts a week-long pause: the third share shows nothing, and only
        // after share_last_time is backdated eight days does the next share show it again.
        promote.dismiss();
        idle(100);
        shareFromMore(root);
        assertNull(dialog(root, "tell_friend_dialog_fragment"));
        prefs.edit().putLong("share_last_time", daysAgo(8)).commit();
        shareFromMore(root);
        assertNotNull(dialog(root, "tell_friend_dialog_fragment"));
    }
}
