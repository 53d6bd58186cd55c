/*
 * Exercises the rows of the More tab on the root screen under Robolectric, mainly by checking the
 * intent, fragment, dialog or stored values that a tap produces. Before each test, setUp writes a
 * complete profile into the app's preferences and points RootActivity's static tab fields at the
 * genius tab. startRoot must run before moreList, moreRow, click or shown, because those read the
 * root field it sets. Some tests also sign up a Parse user, register a fake mail and browser app,
 * or remove the active network to steer a row onto a given path.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseUser;
import com.ralrimex.components.Settings;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.fragments.GeniusFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The rows of the More tab of the root screen. */
public class MoreTest extends AppTest {
    /**
     * The app's preferences file, named after the app_name string resource. Tests read it to see
     * what a tap saved or cleared.
     */
    SharedPreferences prefs;
    /**
     * Set by startRoot. A second call replaces it with a new RootActivity.
     */
    RootActivity root;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Later checks depend on these seeded values. Logout must bring back "Anna" and "GB", and
        // sign-in must keep "Anna" as the default first name.
        prefs.edit().putString("gender", "Female").putString("first_name", "Anna")
                .putString("country", "United Kingdom").putString("country_iso", "GB").commit();
        // These static fields outlive any single activity. They are set here so that each test
        // opens the root screen on the genius tab, whatever an earlier test left behind.
        RootActivity.sFragmentTag = "genius_fragment";
        RootActivity.mPressedMenuId = R.id.genius_btn;
    }

    private void startRoot() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it finds. The looper is idled
        // until the splash has started its next activity.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        root = Robolectric.buildActivity(RootActivity.class, next[0]).setup().get();
        // Advances the looper 1100 ms so that delayed work posted by the root screen has run
        // before any tap.
        idle(1100);
    }

    private RecyclerView moreList() throws InterruptedException {
        Thread.sleep(1000); // the tabs take one tap a (wall-clock) second
        idle(100);
        root.findViewById(R.id.more_btn).performClick();
        idle(100);
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // The list is measured and laid out at 720x2000 px by hand so that its rows are bound as
        // child views. Without this, getChildCount and findViewHolderForAdapterPosition find
        // nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    /** Taps the More row titled `title`. */
    private void moreRow(int title) throws InterruptedException {
        RecyclerView list = moreList();
        // Compares each bound row's title view with the string resource and taps the first match.
        // Rows without a title view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(root.getString(title))) {
                list.getChildAt(i).performClick();
                idle(500);
                return;
            }
        }
        // Reached when no bound row carries the title, for example a row left out of the list.
        throw new AssertionError("no row " + root.getString(title));
    }

    private Fragment shown(String tag) {
        Fragment f = root.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as the message when no fragment has that tag, so callers can use the
        // result directly.
        assertNotNull(tag, f);
        return f;
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        idle(500);
    }

    /**
     * Presses a button on the newest dialog, which must be a MaterialDialog, then idles so that
     * its callback runs.
     */
    private static void answer(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        idle(500);
    }

    private static String url(Fragment f) {
        // Returns the last URL that Robolectric recorded for the fragment's web_view. The cast
        // requires that view to be a WebView.
        return shadowOf((WebView) f.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * Joins the text of each visible TextView under v, each followed by "|", in depth-first order.
     * A hidden view gives "" for its whole subtree, and a view that is neither a TextView nor a
     * ViewGroup adds nothing. Tests only use contains on the result.
     */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** A mail app (and a browser) on the device, so that mail and web intents resolve. */
    private static void mailApp() throws Exception {
        // Registers the activity first and then a filter for it. Intents resolve to the activity
        // only once both exist.
        ComponentName c = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        // The default category is needed because an implicit intent passed to startActivity is
        // matched with CATEGORY_DEFAULT.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("message/rfc822");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
        c = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        // Both schemes are added so that links of either kind resolve to this browser.
        f.addDataScheme("http");
        f.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
    }

    private static ParseUser signUp() throws Exception {
        ParseUser u = new ParseUser();
        // The nanosecond clock gives each sign-up a distinct address, so repeated calls in one run
        // do not hit an existing user.
        String mail = "u" + System.nanoTime() + "@example.com";
        u.setUsername(mail);
        u.setEmail(mail);
        u.setPassword("secret1");
        // signUp blocks until Parse answers and makes this user the current one. Later tests wait
        // for that current user to be cleared.
        u.signUp();
        return u;
    }

    @Test
    public void accountSettingsLoggedOutOffersAccountsAndLegalPages() throws Exception {
        startRoot();
        moreRow(R.string.account_settings);
        shown("account_settings_fragment");
        // With no logged-in user the logout row is hidden, and the create-account and login rows
        // each start their own activity.
        assertEquals(View.GONE, root.findViewById(R.id.logout_layout).getVisibility());
        click(R.id.create_account_layout);
        assertEquals(SignUpActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        click(R.id.login_layout);
        assertEquals(LogInActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        TextView terms = root.findViewById(R.id.accept_terms);
        // The tag on the terms view picks the page. The fragment's click listener is called
        // directly for each tag, and GeneralActivity learns which fragment to show from the "tag"
        // extra.
        for (String tag : new String[]{"terms", "privacy"}) {
            terms.setTag(tag);
            ((View.OnClickListener) shown("account_settings_fragment")).onClick(terms);
            Intent i = shadowOf(root).getNextStartedActivity();
            assertEquals(GeneralActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(tag.equals("terms") ? "terms_fragment" : "privacy_policy_fragment", i.getStringExtra("tag"));
        }
        // the provider buttons start their sign-in, which first needs the network
        shadowOf((ConnectivityManager) root.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, each provider button shows the internet error dialog. Each
        // dialog is dismissed so that the next lookup finds the next one.
        for (int social : new int[]{R.id.social_fb, R.id.social_tw, R.id.social_gp}) {
            click(social);
            MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(d.getWindow().getDecorView()).contains(root.getString(R.string.internet_error_title)));
            d.dismiss();
        }
    }

    @Test
    public void accountSettingsLoggedInShowsBackupAndLogoutRestoresDefaults() throws Exception {
        startRoot();
        ParseUser u = signUp();
        // Saves the seeded profile as the defaults that logout should restore. This must happen
        // before the edit below overwrites first_name.
        root.mAppSettings.setCurrentSettingsAsDefault(root);
        // The timestamp is in epoch milliseconds. The screen must show it as java.util.Date's
        // toString, after the backup label and a space.
        prefs.edit().putBoolean("logged_in", true).putString("parse_email", u.getEmail())
                .putLong("user_database_timestamp", 1700000000000L).putString("first_name", "Restored").commit();
        // Stores one favourite and one pending vote so that logout can be seen emptying both.
        UserDataDao.insertOrUpdateName(root, "Emma", "F", 0);
        UserDataDao.insertOrUpdateVote(root, 5, true);
        moreRow(R.string.account_settings);
        String shown = texts(root.findViewById(R.id.login_info_layout));
        assertTrue(shown, shown.contains(u.getEmail()));
        assertTrue(shown, shown.contains(root.getString(R.string.logout_info_backup) + " " + new java.util.Date(1700000000000L)));
        assertEquals(View.GONE, root.findViewById(R.id.login_layout).getVisibility());

        click(R.id.logout_layout);
        answer(DialogAction.POSITIVE);
        // Logout finishes asynchronously, so the test waits for the Parse current user to clear
        // before reading any state.
        idleUntil(() -> ParseUser.getCurrentUser() == null);
        assertFalse(prefs.getBoolean("logged_in", true));
        // first_name goes from "Restored" back to "Anna", the default saved earlier; country_iso
        // stays "GB".
        assertEquals("Anna", prefs.getString("first_name", null));
        assertEquals("GB", prefs.getString("country_iso", null));
        assertEquals(0, UserDataDao.countFavorites(root));
        assertTrue(UserDataDao.getPendingVotes(root).isEmpty());
        assertNull(root.getSupportFragmentManager().findFragmentByTag("account_settings_fragment"));
    }

    @Test
    public void signInFromAccountSettingsRestoresProfileAndCountryIso() throws Exception {
        startRoot();
        ParseUser u = signUp();
        // The server copy of the profile carries a first name and an ISO code. Sign-in must store
        // the code as country_iso and its name, Germany, as country.
        u.put("firstName", "Lena");
        u.put("location", "DE");
        u.save();
        prefs.edit().putBoolean("sound_on", false).commit(); // Robolectric's MediaPlayer.create plays no raw sound
        moreRow(R.string.account_settings);
        // where a provider's sign-in lands
        ((com.ralrimex.utils.AuthCallback) shown("account_settings_fragment")).onAuthSuccess(com.ralrimex.utils.AuthType.FACEBOOK, u);
        // Waits for the sign-in handling to set logged_in, then idles a little longer so the
        // screen can refresh.
        idleUntil(() -> prefs.getBoolean("logged_in", false));
        idle(500);
        assertEquals("Lena", prefs.getString("first_name", null));
        assertEquals("Germany", prefs.getString("country", null));
        assertEquals("DE", prefs.getString("country_iso", null));
        // The profile from before sign-in is kept under a default_ key, here the seeded "Anna".
        assertEquals("Anna", prefs.getString("default_first_name", null));
        assertEquals(View.VISIBLE, root.findViewById(R.id.logout_layout).getVisibility());
    }

    @Test
    public void upgradeRowOnlyWhileUnpaidOpensPurchase() throws Exception {
        startRoot();
        moreRow(R.string.upgrade_to_premium);
        // The purchase screen is started for a result, so the for-result queue is the one read.
        assertEquals(IabActivity.class.getName(), shadowOf(root).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A stored purchase state changes the list, so startRoot is called again and the fresh
        // root screen builds the list without the upgrade row.
        prefs.edit().putString("purchase_state", "com.hp.ralrimex.pro").commit();
        startRoot();
        RecyclerView list = moreList();
        assertFalse(texts(list).contains(root.getString(R.string.upgrade_to_premium)));
        // the premium list keeps each later row on its own action
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 of the paid list must open a chooser; only the chooser's action is checked.
        Intent chooser = shadowOf(root).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void tellFriendOpensShareChooserWithTheText() throws Exception {
        startRoot();
        moreRow(R.string.tell_friend);
        Intent chooser = shadowOf(root).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT. Its text must contain the same
        // package string that the rate-us store link uses, and its subject comes from the
        // resource.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("com.hp.ralrimex"));
        assertEquals(root.getString(R.string.tell_friend_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void otherAppsOpenStoreLinksAndMail() throws Exception {
        // Mail and browser handlers are registered first, so the row's mail and store intents can
        // resolve.
        mailApp();
        startRoot();
        moreRow(R.string.other_apps_by_us);
        RecyclerView list = (RecyclerView) shown("other_apps_fragment").getView().findViewById(R.id.recycler_view);
        // Laid out by hand, like the More list, so that view holders exist for the positions read
        // below.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        // Uses the second of the three entries. Its buttons start activities through the
        // application, so the application's started-intent queue is read, not the activity's.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.mail_btn).performClick();
        Intent mail = shadowOf(root.getApplication()).getNextStartedActivity();
        assertEquals(root.getString(R.string.baby_plus_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        row.findViewById(R.id.store_btn).performClick();
        Intent store = shadowOf(root.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("https://ad.apps.fm/"));
    }

    @Test
    public void rateUsHighOpensStoreLowOpensFeedbackMailBothMarkRated() throws Exception {
        mailApp();
        startRoot();
        // Rates twice: 5 stars must open the store page and 2 stars a feedback mail. app_rated is
        // removed before each round, so each round shows it being set again.
        for (int stars : new int[]{5, 2}) {
            prefs.edit().remove("app_rated").commit();
            moreRow(R.string.rate_us_here);
            // The rating bar and button live in the dialog's own window, so they are looked up in
            // that window's decor view and not in the activity.
            View dialog = ((android.support.v4.app.DialogFragment) shown("rate_us_dialog_fragment")).getDialog().getWindow().getDecorView();
            ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
            dialog.findViewById(R.id.rate_us).performClick();
            idle(500);
            Intent i = shadowOf(root).getNextStartedActivity();
            if (stars == 5) {
                assertEquals("market://details?id=com.hp.ralrimex", i.getDataString());
            } else {
                assertEquals("support@company.example", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
                assertEquals(root.getString(R.string.feedback_subject), i.getStringExtra(Intent.EXTRA_SUBJECT));
            }
            assertTrue(prefs.getBoolean("app_rated", false));
        }
    }

    @Test
    public void aboutUsShowsAssetPageAndLegalPagesOfflineFromAssets() throws Exception {
        startRoot();
        moreRow(R.string.about_us);
        assertEquals("file:///android_asset/html/More_About_Us_2.html", url(shown("about_us_fragment")));
        click(R.id.contact_us);
        assertEquals("http://publisher.example/credits/Android_RalriMex.html", url(shown("credits_fragment")));
        // Pops the credits page so that the next tap lands on the about page again.
        root.getSupportFragmentManager().popBackStackImmediate();

        click(R.id.terms_of_use);
        Fragment terms = shown("terms_conditions_fragment");
        assertEquals("https://www.app-publisher.example/c-w/terms/pregnancy-and-baby.html", url(terms));
        // a failed load falls back to the bundled page
        WebView web = terms.getView().findViewById(R.id.web_view);
        // Reports a load failure with code -2 (WebViewClient.ERROR_HOST_LOOKUP) for the loaded
        // URL. The fragment must then switch to its bundled asset copy.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url(terms));
        assertEquals("file:///android_asset/html/philips.co.uk_c-w_terms_pregnancy-and-baby.html", url(terms));
        root.getSupportFragmentManager().popBackStackImmediate();

        // With no active network, the privacy page loads straight from assets. The asset file must
        // also exist under the source tree, relative to the working directory.
        shadowOf((ConnectivityManager) root.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.privacy_policy);
        assertEquals("file:///android_asset/html/vendor.example_c-w_privacy_pregnancy-and-baby.html", url(shown("privacy_policy_2_fragment")));
        assertTrue(new File("src/main/assets/html/vendor.example_c-w_privacy_pregnancy-and-baby.html").exists());
    }

    @Test
    public void faqShowsTheFaqPage() throws Exception {
        startRoot();
        moreRow(R.string.faqs);
        // Only the URL handed to the web view is compared.
        assertEquals("http://www.faq-host.example/pregnancy/baby-name-app-faqs-android/", url(shown("faq_fragment")));
    }

    @Test
    public void contactUsMailsSupport() throws Exception {
        mailApp();
        startRoot();
        moreRow(R.string.contact_us);
        Intent i = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("support@company.example", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(root.getString(R.string.contact_us_subject), i.getStringExtra(Intent.EXTRA_SUBJECT));
        // No user is signed in here, so the mail body must carry the not-signed-in text.
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains(root.getString(R.string.not_sign_in)));
    }

    @Test
    public void contactUsWithoutMailAppStartsNothing() throws Exception {
        startRoot();
        moreRow(R.string.contact_us);
        // Without a mail app registered, the send intent resolves to nothing and no activity is
        // started.
        assertNull(shadowOf(root).getNextStartedActivity());
    }

    @Test
    public void resetAfterConfirmWipesDataAndRestartsIntro() throws Exception {
        startRoot();
        signUp();
        // Sets state that the reset must clear: the login flag, a purchase state and a last name.
        prefs.edit().putBoolean("logged_in", true).putString("purchase_state", "x").putString("last_name", "Stone").commit();
        File photo = Settings.profilePhoto(root, "profile.jpg");
        File cache = new File(GeniusFragment.getNameFinderCachePath(root));
        // Creates the profile photo and the name finder cache (or keeps an existing cache) so that
        // their deletion can be checked.
        assertTrue(photo.createNewFile() && (cache.exists() || cache.createNewFile()));
        UserDataDao.insertOrUpdateName(root, "Emma", "F", 0);
        UserDataDao.insertOrUpdateVote(root, 5, true);
        UserDataDao.insertOrUpdateAnswer(root, 2, "Stone");

        RecyclerView list = moreList();
        // The reset row is second from the end of the list, and tapping it asks for confirmation
        // first.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2).itemView.performClick();
        idle(300);
        answer(DialogAction.NEGATIVE);
        // Declining leaves the data as it was, shown by last_name surviving.
        assertEquals("Stone", prefs.getString("last_name", null));

        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2).itemView.performClick();
        idle(300);
        answer(DialogAction.POSITIVE);
        // The wipe also logs out of Parse; the test waits for that before checking files, prefs
        // and the database.
        idleUntil(() -> ParseUser.getCurrentUser() == null);
        assertFalse(photo.exists() || cache.exists());
        assertNull(prefs.getString("country", null));
        assertNull(prefs.getString("purchase_state", null));
        assertFalse(prefs.getBoolean("logged_in", true));
        assertEquals(0, UserDataDao.countFavorites(root));
        assertTrue(UserDataDao.getPendingVotes(root).isEmpty());
        assertTrue(UserDataDao.getAnswersForQuestion(root, 2).isEmpty());

        // A second dialog follows the wipe. Confirming it starts IntroActivity and finishes the
        // root screen.
        answer(DialogAction.POSITIVE);
        assertEquals(IntroActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        assertTrue(root.isFinishing());
    }
}
