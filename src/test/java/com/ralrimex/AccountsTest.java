package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ralrimex.components.Settings;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.googleLogin.GoogleData;
import com.ralrimex.googleLogin.GoogleLoginUtils;
import com.ralrimex.utils.AuthHelper;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperCallback;
import com.ralrimex.utils.ParseHelperDatabaseCallback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Accounts against the local Parse backend: sign up, log in, password reset, cloud backup, landing, legal pages, social buttons. */
public class AccountsTest extends AppTest {

    /**
     * The file the test reads as the mail log; the reset test waits until it contains the
     * account's address, and outbox() reads a missing file as empty.
     */
    private static final String OUTBOX = "/tmp/ralrimex-parse/data/mail/outbox.jsonl";
    private Context app;

    @BeforeClass
    public static void backendRuns() throws Exception {
        try {
            // Uses a 3 second connect timeout; an IOException becomes an AssertionError with a
            // readable message, while a non-200 answer fails the assertEquals.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/health").openConnection();
            c.setConnectTimeout(3000);
            assertEquals(200, c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError("parse-server is not running", e);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives every media source an empty MediaInfo so ShadowMediaPlayer accepts the app's
        // sounds instead of failing on them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());   // the sounds play
        // These are static fields on RootActivity, so they carry over between tests in the same
        // JVM and are reset to the genius tab each time.
        RootActivity.mPressedMenuId = R.id.genius_btn;
        RootActivity.sFragmentTag = "genius_fragment";
        // commit writes synchronously, so the values are stored before any activity reads them.
        prefs().edit().putString("country", "United Kingdom").putString("country_iso", "GB").commit();
    }

    // The sign-up screen makes the account, uploads the photo, creates the backup and stores the login.
    @Test
    public void signUpMakesAccountUploadsPhotoAndBacksUp() throws Exception {
        // Runs the splash screen first so the local database exists for the backup to upload.
        loadData();
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Five bytes are written where the app keeps the profile photo, giving the sign-up a file
        // to upload.
        Files.write(Settings.profilePhoto(a, "profile.jpg").toPath(), new byte[]{1, 2, 3, 4, 5});
        String email = email();
        type(a, R.id.sign_up_first_name_et, "Ann");
        type(a, R.id.sign_up_last_name_et, "Lee");
        type(a, R.id.sign_up_email_et, email);
        type(a, R.id.sign_up_pass_et, "secret1");
        type(a, R.id.sign_up_verify_et, "secret1");
        a.findViewById(R.id.sign_up_next).performClick();
        // The activity finishing is the sign that sign-up, upload and backup all called back.
        idleUntil(a::isFinishing);

        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("logged_in", false));
        assertTrue(p.getBoolean("user_database_restired", false));
        assertTrue(p.getLong("user_database_timestamp", 0) > 0);
        assertEquals(email, p.getString("parse_email", null));
        assertEquals(email, p.getString("parse_user_name", null));
        assertEquals("Ann", p.getString("first_name", null));
        ParseUser back = ParseUser.getQuery().get(p.getString("parse_user_id", null));
        assertEquals(email, back.getUsername());
        assertEquals("Lee", back.getString("lastName"));
        // The picture URL points at the local server, which shows the photo was stored through the
        // server.
        assertTrue(back.getString("pictureURL").startsWith("http://127.0.0.1:1337/"));
        // Exactly one backup object and one photo object exist for the new user; a repeated upload
        // would make either count 2.
        assertEquals(1, ParseQuery.getQuery(ParseHelper.DATABASE_CLASS).whereEqualTo("user", back).count());
        assertEquals(1, ParseQuery.getQuery(ParseHelper.USER_PHOTO_CLASS).whereEqualTo("user", back).count());
    }

    @Test
    public void photoRemovedOnSignUpIsNotKeptForUpload() throws Exception {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        File photo = Settings.profilePhoto(a, "profile.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        a.findViewById(R.id.picture_layout).performClick();
        // The dialog item is picked by its label, the same remove_photo string that
        // ProfileUtils.getPhotoInstruments supplies.
        ProfileTest.chooseInDialog(a.getString(R.string.remove_photo));
        assertFalse(photo.exists());
    }

    @Test
    public void signUpChecksGiveTheCodesMessages() throws Exception {
        // The existing account provides the address for the already-used case; logging out makes
        // the screen start with no current user.
        String used = newUser("secret1").getUsername();
        ParseUser.logOut();
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Each row holds email, password, verification and expected message. The same activity is
        // reused, and each round overwrites all three fields. Only the last row needs the server
        // to reject the address.
        Object[][] cases = {{"", "", "", R.string.wrong_email_address}, {"ann@", "a", "a", R.string.wrong_email_address},
                {email(), "a", "b", R.string.error_pass_match}, {email(), "", "", R.string.enter_password},
                {used, "a", "a", R.string.error_email_already_used}};
        for (Object[] c : cases) {
            type(a, R.id.sign_up_email_et, (String) c[0]);
            type(a, R.id.sign_up_pass_et, (String) c[1]);
            type(a, R.id.sign_up_verify_et, (String) c[2]);
            a.findViewById(R.id.sign_up_next).performClick();
            String want = a.getString((Integer) c[3]);
            // Polls because the already-used check waits on the server; dialogText stays null
            // until a showing MaterialDialog has content.
            idleUntil(() -> want.equals(dialogText()));
        }
        assertFalse(prefs().getBoolean("logged_in", false));
    }

    @Test
    public void logInChecksGiveTheCodesMessages() throws Exception {
        String email = newUser("secret1").getUsername();
        ParseUser.logOut();
        LogInActivity a = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // First an unknown address with a valid-looking password, then the real account with the
        // wrong one.
        String[][] cases = {{email(), "secret1"}, {email, "wrong"}};
        int[] msgs = {R.string.error_account_does_not_exist, R.string.error_password_not_valid};
        for (int i = 0; i < 2; i++) {
            type(a, R.id.sign_up_email_et, cases[i][0]);
            type(a, R.id.sign_up_pass_et, cases[i][1]);
            a.findViewById(R.id.log_in_btn).performClick();
            String want = a.getString(msgs[i]);
            idleUntil(() -> want.equals(dialogText()));
        }
        // Neither failed attempt may leave a Parse user logged in or close the screen.
        assertNull(ParseUser.getCurrentUser());
        assertFalse(a.isFinishing());
    }

    // Stopping a screen sends pending votes and backs the database up; logging in on a fresh install restores it.
    @Test
    public void backupOnStopComesBackAtLogInOnAFreshInstall() throws Exception {
        loadData();
        // This favourite is what later shows up on the server as a vote with namepk 1 and, after
        // the restore, as favourite 1.
        DataSource.favorite(app, "Oliver", true, true);
        ParseUser u = newUser("secret1");
        u.put("location", "GB");
        u.put("babygender", "Girl");
        u.save();
        boolean[] done = {false};
        // Runs for the user signUp just made current; waiting for it ensures the five-byte photo
        // is on the server before the backup.
        ParseHelper.saveUsersPhoto(writePhoto(), callback(done));
        idleUntil(() -> done[0]);
        // The app's own login flag is set by hand, because this user was made through the SDK
        // rather than the login screen.
        prefs().edit().putBoolean("logged_in", true).commit();

        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class).setup();
        // Pause then stop drives the lifecycle to onStop, where the vote upload and database
        // backup are expected to start.
        root.pause().stop();
        idleUntil(() -> prefs().getLong("user_database_timestamp", 0) > 0);
        // count returns -1 when the query fails, so a transient error just keeps the loop polling.
        idleUntil(() -> count(ParseQuery.getQuery(ParseHelper.NAME_VOTE_CLASS).whereEqualTo("user", u).whereEqualTo("namepk", 1)) == 1);
        assertTrue(UserDataDao.getPendingVotes(app).isEmpty());

        // a fresh install: no login, no settings, no favourites, no photo
        ParseUser.logOut();
        // Clearing every preference also removes the seeded country, so the values checked below
        // must come back from the server user.
        prefs().edit().clear().commit();
        DataSource.clearFavorites(app);
        Settings.profilePhoto(app, "profile.jpg").delete();

        LogInActivity a = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(a, R.id.sign_up_email_et, u.getUsername());
        type(a, R.id.sign_up_pass_et, "secret1");
        a.findViewById(R.id.log_in_btn).performClick();
        idleUntil(a::isFinishing);
        assertTrue(DataSource.isFavorite(1));
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("logged_in", false));
        assertEquals(u.getObjectId(), p.getString("parse_user_id", null));
        // The user's "GB" location comes back as the English country name.
        assertEquals("United Kingdom", p.getString("country", null));
        assertEquals("Girl", p.getString("baby_gender", null));
        // A length of 5 matches the five bytes from writePhoto, showing the photo came back from
        // the server.
        assertEquals(5, Settings.profilePhoto(app, "profile.jpg").length());
    }

    // With nothing to copy, restore and backup still call back, so login and sign-up end.
    @Test
    public void restoreAndBackupCallBackWhenNothingIsCopied() throws Exception {
        loadData();   // the local database the backup compresses
        ParseUser u = newUser("secret1");
        ParseObject[] got = new ParseObject[1];
        ParseHelper.restoreUserDB(u, 0, dbCallback(got));   // no server copy: the local one is sent
        idleUntil(() -> got[0] != null);
        // The server backup's updatedAt is the reference time for the next two calls.
        long server = got[0].getUpdatedAt().getTime();

        got[0] = null;
        ParseHelper.restoreUserDB(u, server, dbCallback(got));   // server copy not newer: kept local
        idleUntil(() -> got[0] != null);
        // The same updatedAt shows the call kept the server copy as it was and uploaded nothing.
        assertEquals(server, got[0].getUpdatedAt().getTime());

        got[0] = null;
        ParseHelper.backupUserDB(server - 1000, dbCallback(got));   // server copy newer: no upload
        idleUntil(() -> got[0] != null);
        // Again unchanged: a local time 1000 ms older than the server's leaves the server copy in
        // place.
        assertEquals(server, got[0].getUpdatedAt().getTime());
    }

    @Test
    public void forgotPasswordChecksTheAccountAndMailsTheReset() throws Exception {
        String email = newUser("secret1").getUsername();
        ParseUser.logOut();
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        login.findViewById(R.id.forgot_pass_tv).performClick();
        // The intent the click started is reused so the next activity gets the same extras.
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();

        String[] emails = {email(), email};
        int[] msgs = {R.string.error_account_does_not_exist, R.string.forgot_success_text};
        for (int i = 0; i < 2; i++) {
            type(a, R.id.forgot_email_et, emails[i]);
            a.findViewById(R.id.reset_btn).performClick();
            // The warning dialog appears straight after the click; the request only moves on once
            // its positive button is pressed.
            assertEquals(a.getString(R.string.forgot_warning_text), dialogText());
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            String want = a.getString(msgs[i]);
            idleUntil(() -> want.equals(dialogText()));
        }
        // The mail is only checked for the existing account, the second pass of the loop.
        idleUntil(() -> outbox().contains(email));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Pressing the success dialog's button should finish the activity; idling runs the queued
        // main-thread work before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    // Genius opens the landing page once for a user who is not logged in.
    @Test
    public void landingFromGeniusFlipsPagesAndLeadsOn() {
        // This flag makes the splash path go to the landing screen.
        prefs().edit().putBoolean("need_to_show_landing", true).commit();
        Activity root = startFromSplash();
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(LandingScreenActivity.class.getName(), next.getComponent().getClassName());
        // The flag is cleared once the landing has been shown, so it appears only once.
        assertFalse(prefs().getBoolean("need_to_show_landing", true));

        LandingScreenActivity a = Robolectric.buildActivity(LandingScreenActivity.class, next).setup().get();
        ViewPager pager = a.findViewById(R.id.landing_pager);
        RadioGroup dots = a.findViewById(R.id.landing_indicator);
        assertEquals(a.getString(R.string.landing_why), pageText(pager, 0));
        touch(pager, MotionEvent.ACTION_DOWN);   // holding the pager stops the flip
        // Seven seconds pass while the pager is held and the page stays at 0; after release, the
        // same wait moves it exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, pager.getCurrentItem());
        touch(pager, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.landing_btn_2, dots.getCheckedRadioButtonId());
        assertEquals(a.getString(R.string.landing_sync), pageText(pager, 1));

        // Log in, sign up and skip; skip starts no activity. Each round builds a fresh landing
        // screen because every button finishes it.
        int[] buttons = {R.id.landing_log_in, R.id.landing_sign_up, R.id.landing_skip};
        Class<?>[] opens = {LogInActivity.class, SignUpActivity.class, null};
        for (int i = 0; i < 3; i++) {
            LandingScreenActivity l = Robolectric.buildActivity(LandingScreenActivity.class, next).setup().get();
            l.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(l).getNextStartedActivity();
            // Compares class names, with null standing for "nothing started" in the skip case.
            assertEquals(opens[i] == null ? null : opens[i].getName(), started == null ? null : started.getComponent().getClassName());
            assertTrue(l.isFinishing());
        }
    }

    // The accept-terms links open GeneralActivity on the page named by the extra tag.
    @Test
    public void termsAndPrivacyOpenByTag() {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView terms = a.findViewById(R.id.accept_terms);
        String[] tags = {"terms", "privacy"};
        String[] fragments = {"terms_conditions_fragment", "privacy_policy_2_fragment"};
        int[] titles = {R.string.terms_conditions, R.string.privacy_policy};
        for (int i = 0; i < 2; i++) {
            // Sets the tag by hand, as a TagClickableSpan tap would, then calls onClick directly
            // without going through touch handling.
            terms.setTag(tags[i]);
            a.onClick(terms);
            Intent next = shadowOf(a).getNextStartedActivity();
            FragmentActivity g = (FragmentActivity) Robolectric.buildActivity(GeneralActivity.class, next).setup().get();
            assertEquals(a.getString(titles[i]), ((TextView) g.findViewById(R.id.actionbar_title)).getText().toString());
            assertNotNull(g.getSupportFragmentManager().findFragmentByTag(fragments[i]));
        }
    }

    // Social sign-in: each button runs the app's code up to the provider and handles its answer.
    @Test
    public void socialButtonsReachTheProviderAndHandleItsAnswer() throws Exception {
        // Makes Robolectric refuse binds to that service action, so the ad-id lookup fails instead
        // of binding.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        LogInActivity a = Robolectric.buildActivity(LogInActivity.class).setup().get();

        // Play services is missing here: the connection fails and the code shows Play services' error dialog.
        a.findViewById(R.id.sign_up_gp).performClick();
        // The Google click first shows a progress MaterialDialog; it is kept so the test can check
        // that each outcome closes it.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertFalse(progress.isShowing()); // the failure is handed on, so the progress closes

        a.findViewById(R.id.sign_up_fb).performClick();
        Intent[] fb = new Intent[1];
        // peek leaves the request in the queue, so get is called only once a request exists, and
        // the assignment inside the lambda keeps its intent in fb[0].
        idleUntil(() -> (fb[0] = shadowOf(a).peekNextStartedActivityForResult() == null ? null
                : shadowOf(a).getNextStartedActivityForResult().intent) != null);
        assertEquals("com.facebook.FacebookActivity", fb[0].getComponent().getClassName());
        // Feeds Facebook's activity a cancelled result, which must close the progress dialog
        // without showing an error.
        shadowOf(a).receiveResult(fb[0], Activity.RESULT_CANCELED, null);
        idleUntil(() -> !progress.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == progress);   // a cancel shows no error

        // Twitter's login calls api.twitter.com itself, which tests must not reach (see the README).

        // A failed connection with a resolution starts it for a result the support activity accepts.
        Field f = GoogleLoginUtils.class.getDeclaredField("onConnectionFailedListener");
        f.setAccessible(true);
        PendingIntent resolution = PendingIntent.getActivity(a, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        ((GoogleApiClient.OnConnectionFailedListener) f.get(null))
                .onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        // The request code on the intent-sender request shows the resolution was started for a
        // result.
        assertEquals(AuthHelper.GOOGLE_SIGN_IN_REQUIRED, shadowOf(a).getLastIntentSenderRequest().requestCode);
        // onActivityResult is not public, so it is called through reflection; the cancelled result
        // must close the progress dialog and leave the app logged out.
        ReflectionHelpers.callInstanceMethod(a, "onActivityResult",
                ClassParameter.from(int.class, AuthHelper.GOOGLE_SIGN_IN_REQUIRED),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
        assertFalse(progress.isShowing());
        assertFalse(prefs().getBoolean("logged_in", false));

        // Parse refuses the Google token: its error is shown.
        GoogleData data = new GoogleData();
        // nanoTime makes a fresh Google id for each run, and the empty token makes the server
        // reject the login with the quoted message.
        data.googleAccountId = "g" + System.nanoTime();
        data.accessToken = "";
        ReflectionHelpers.callInstanceMethod(GoogleLoginUtils.getInstance(), "googleLoginSignup", ClassParameter.from(GoogleData.class, data));
        idleUntil(() -> "id and access_token are required.".equals(dialogText()));
        // A new Google user offline: the photo can't be saved and the connection error is shown.
        data.accessToken = "token";
        data.firstName = "Ann";
        // With no active network the app sees itself as offline.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ReflectionHelpers.callInstanceMethod(GoogleLoginUtils.getInstance(), "googleLoginSignup", ClassParameter.from(GoogleData.class, data));
        idleUntil(() -> a.getString(R.string.internet_error_msg).equals(dialogText()));
    }

    private static String email() {
        // nanoTime makes the address different on every call, so accounts never clash on the
        // shared server.
        return "u" + System.nanoTime() + "@example.com";
    }

    /**
     * signUp blocks until the server answers and makes the user current, which is why callers log
     * out before opening a screen.
     */
    private static ParseUser newUser(String password) throws Exception {
        ParseUser u = new ParseUser();
        String email = email();
        u.setUsername(email);
        u.setEmail(email);
        u.setPassword(password);
        u.signUp();
        return u;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String dialogText() {
        // Returns null unless the latest dialog is a showing MaterialDialog with a content view,
        // so the polling lambdas can compare against it at any moment.
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        MaterialDialog d = latest instanceof MaterialDialog ? (MaterialDialog) latest : null;
        return d == null || !d.isShowing() || d.getContentView() == null ? null : d.getContentView().getText().toString();
    }

    private static String pageText(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) pager.getChildAt(i).getLayoutParams();
            // ViewPager.LayoutParams.position is not public, so it is read by reflection; child
            // order does not follow the page position.
            if (ReflectionHelpers.<Integer>getField(lp, "position") == position) {
                return ((TextView) pager.getChildAt(i).findViewById(R.id.landing_center_tv)).getText().toString();
            }
        }
        return null;
    }

    private static void touch(ViewPager pager, int action) {
        long t = SystemClock.uptimeMillis();
        // One event at (10, 10) inside the pager, with the same down time and event time.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    private void loadData() {
        // Waits until the splash screen starts its next activity, the point at which it has
        // finished loading the data.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).getNextStartedActivity() != null);
    }

    private File writePhoto() throws Exception {
        // These five bytes are the length the restore test checks for.
        File f = new File(app.getCacheDir(), "photo.jpg");
        Files.write(f.toPath(), new byte[]{9, 8, 7, 6, 5});
        return f;
    }

    private static int count(ParseQuery<ParseObject> q) {
        try {
            // -1 on failure lets idleUntil conditions keep polling instead of throwing.
            return q.count();
        } catch (Exception e) {
            return -1;
        }
    }

    private static String outbox() {
        try {
            // An unreadable or missing file reads as "", so the mail check keeps waiting.
            return new String(Files.readAllBytes(Paths.get(OUTBOX)));
        } catch (Exception e) {
            return "";
        }
    }

    private static ParseHelperCallback callback(boolean[] done) {
        return new ParseHelperCallback() {
            @Override public void onComplete() { done[0] = true; }
            // A network error fails the test at once by throwing from inside the callback.
            @Override public void internetConnectionError() { throw new AssertionError("no network"); }
        };
    }

    private static ParseHelperDatabaseCallback dbCallback(ParseObject[] got) {
        return new ParseHelperDatabaseCallback() {
            @Override public void onComplete(ParseObject o) { got[0] = o; }
            // Same as callback: a network error fails the test instead of leaving idleUntil
            // waiting.
            @Override public void internetConnectionError() { throw new AssertionError("no network"); }
        };
    }
}
