/*
 * Tests the premium upgrade from start to unlock. Each test seeds a profile in the app's
 * preferences, clears the billing state that Robolectric keeps between tests, and may register the
 * billing service component. It then runs splash, then the root screen, and opens the purchase
 * screen from the More list. A purchase or restore is judged by several signs: purchase_state in
 * the preferences, the purchase screen's result, and the number of names DataSource counts (44
 * locked, 50 unlocked). The tests also check whether the ad, the upgrade row and the unlock button
 * still show. Real sleeps separate the steps because the tap and billing guards read the wall
 * clock.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrimex.billing.IabHelper;
import com.ralrimex.db.DataSource;
import com.ralrimex.utils.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Set;

/** The purchase screen, unpaid and with a purchase the test records through the billing stand-in. */
public class PremiumTest extends AppTest {
    /**
     * Product id that is recorded as owned and expected back in purchase_state.
     */
    static final String PRO = "com.hp.ralrimex.pro";
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The preferences file the app uses is named after its app_name string.
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefs.edit().putString("gender", "Female").putString("first_name", "Anna")
                .putString("country", "United Kingdom").putString("country_iso", "GB").commit();
        resetBilling();
        // The root screen statics start on the genius tab for each test.
        RootActivity.sFragmentTag = "genius_fragment";
        RootActivity.mPressedMenuId = R.id.genius_btn;
    }

    /** Empties the billing singleton and the stand-in's recorded purchases, which Robolectric keeps between tests. */
    static void resetBilling() throws Exception {
        // sInstance is private, so it is set to null through reflection.
        Field f = BillingHelper.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        // The recorded purchases are held in a static set, which is cleared in place.
        f = IabHelper.class.getDeclaredField("sPurchasedForTest");
        f.setAccessible(true);
        ((Set<?>) f.get(null)).clear();
    }

    /** A device with the Play Store: its billing service answers the app's query. */
    static void playStore() {
        // Without this component and its bind filter, binding to billing finds no service; the
        // last test leaves them out.
        ComponentName c = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(c);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(c, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
    }

    /** Splash (databases, catalogue) then the root screen, with the controller kept for its lifecycle. */
    static ActivityController<RootActivity> startRoot() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-slot array lets the lambda hand back the intent that splash starts.
        Intent[] next = new Intent[1];
        // Waits until splash has started its next activity, then builds the root screen from that
        // intent so it gets whatever splash put into it.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class, next[0]).setup();
        idle(100);
        return root;
    }

    /** Real time: the root screen's tap guard and the billing helper's 2 s guard read the wall clock. */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a bottom tab (the root screen takes one tap a second). */
    static void tab(Activity root, int id) {
        sleep(1100);
        root.findViewById(id).performClick();
        idle(100);
    }

    static RecyclerView moreList(Activity root) {
        tab(root, R.id.more_btn);
        RecyclerView list = ((FragmentActivity) root).getSupportFragmentManager().findFragmentByTag("more_fragment").getView().findViewById(R.id.recycler_view);
        // Measuring and laying out at an exact 720 by 2000 px binds the rows, so texts can see
        // them and findViewHolderForAdapterPosition does not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    static String texts(View v) {
        // Hidden or gone views add nothing, so only text a user could see is checked.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Walks depth first, appending each TextView's text followed by a bar and then its
        // children's text; a row with a title and a hidden subtitle gives just the title and one
        // bar.
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** More > Upgrade to Premium, then the purchase screen it starts for request 10101. */
    static ActivityController<IabActivity> openPurchase(Activity root) {
        RecyclerView list = moreList(root);
        assertTrue(texts(list).contains(root.getString(R.string.upgrade_to_premium)));
        // Position 2 of the More list is the upgrade row.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowActivity.IntentForResult i = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(IabActivity.class.getName(), i.intent.getComponent().getClassName());
        assertEquals(IabActivity.PURCHASE_SUCCESS_REQUEST_CODE, i.requestCode);
        ActivityController<IabActivity> iab = Robolectric.buildActivity(IabActivity.class, i.intent).setup();
        idle(100);
        // Waits out the billing helper's 2 s guard so that the first tap on the purchase screen
        // counts.
        sleep(2100);
        return iab;
    }

    @Test
    public void unpaidPurchaseEndsWithoutPurchaseAndRestoreFindsNothing() {
        playStore();
        Activity root = startRoot().get();
        IabActivity iab = openPurchase(root).get();
        assertEquals("Hi Anna,", ((TextView) iab.findViewById(R.id.user_name)).getText().toString());
        // With no stored local price, the title shows the default price.
        assertEquals("Unlock all features for $1.99", ((TextView) iab.findViewById(R.id.purchase_title)).getText().toString());

        iab.findViewById(R.id.purchase_btn).performClick();
        idle(100);
        // No purchase is recorded, so buying ends in a dialog saying the item is not available.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(texts(d.getWindow().getDecorView()).contains("not available"));
        d.dismiss();

        // Another 2 s pass so that the restore tap is not caught by the guard.
        sleep(2100);
        iab.findViewById(R.id.restore_btn).performClick();
        idle(100);
        assertNull(prefs.getString("purchase_state", null));
        assertFalse(iab.isFinishing());
        // Nothing is restored: there is no purchase_state, the screen stays open, and the names
        // stay at 44.
        assertEquals(44, DataSource.countFor(null));
    }

    @Test
    public void restoredPurchaseUnlocksNamesAndHidesAdAndUpgrade() {
        playStore();
        // The purchase is recorded before start, but nothing unlocks until a restore: there are
        // still 44 names and an ad.
        IabHelper.recordPurchaseForTest(PRO);
        ActivityController<RootActivity> root = startRoot();
        assertEquals(44, DataSource.countFor(null));
        assertEquals(View.VISIBLE, root.get().findViewById(R.id.ad_view).getVisibility());
        ActivityController<IabActivity> iab = openPurchase(root.get());

        iab.get().findViewById(R.id.restore_btn).performClick();
        idle(100);
        // Restore stores the product id and finishes with RESULT_OK.
        assertEquals(PRO, prefs.getString("purchase_state", null));
        assertTrue(iab.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(iab.get()).getResultCode());

        // Pauses root, tears down the purchase screen, delivers its result and resumes root, the
        // order in which the platform returns to the caller.
        root.pause();
        iab.pause().stop().destroy();
        shadowOf(root.get()).receiveResult(iab.getIntent(), Activity.RESULT_OK, null);
        root.resume();
        // Waits for the name reload to reach 50.
        idleUntil(() -> DataSource.isBabiesLoaded() && DataSource.countFor(null) >= 50);
        synchronized (DataSource.class) { // the reload holds this lock until it is done
            idle(100);
        }
        // Once unlocked there are 6 more names, no ad, no upgrade row, and no unlock button on the
        // browse tab.
        assertEquals(50, DataSource.countFor(null));
        assertEquals(View.GONE, root.get().findViewById(R.id.ad_view).getVisibility());

        assertFalse(texts(moreList(root.get())).contains(root.get().getString(R.string.upgrade_to_premium)));
        tab(root.get(), R.id.browse_btn);
        assertEquals(View.INVISIBLE, root.get().findViewById(R.id.unlock_btn).getVisibility());
    }

    @Test
    public void purchaseOfAnOwnedItemUnlocks() {
        playStore();
        IabHelper.recordPurchaseForTest(PRO);
        IabActivity iab = openPurchase(startRoot().get()).get();
        // Buying an item that is already recorded as owned unlocks just as a restore does.
        iab.findViewById(R.id.purchase_btn).performClick();
        idle(100);
        assertEquals(PRO, prefs.getString("purchase_state", null));
        assertEquals(Activity.RESULT_OK, shadowOf(iab).getResultCode());
    }

    @Test
    public void withoutPlayStoreBillingFailsAndStoredPriceShows() {
        // No billing component is registered here, so the purchase is recorded but billing cannot
        // connect.
        IabHelper.recordPurchaseForTest(PRO);
        prefs.edit().putString("local_price", "\u00a31.49").commit();
        IabActivity iab = openPurchase(startRoot().get()).get();
        // The stored local price replaces the default one in the title.
        assertEquals("Unlock all features for \u00a31.49", ((TextView) iab.findViewById(R.id.purchase_title)).getText().toString());
        iab.findViewById(R.id.restore_btn).performClick();
        idle(100);
        // Restore fails with a dialog naming billing v3, and nothing is stored.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("billing v3"));
        assertNull(prefs.getString("purchase_state", null));
        assertFalse(iab.isFinishing());
    }
}
