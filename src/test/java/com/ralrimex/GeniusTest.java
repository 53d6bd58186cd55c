/*
 * Robolectric tests for the Genius screen. Each test launches the splash activity, follows the
 * intent it starts into the root activity, and simulates holding and releasing the big circle to
 * reveal a name. It then presses a vote button. Results are checked in several places: the last
 * vote kept in shared preferences under "vote_name", the pending-vote and favourite tables,
 * ParseHelper calls, and, for a signed-up user, the vote objects stored on the Parse server.
 * Static fields and the NameGenerator singleton persist between tests, so they are reset before
 * each one. The lookup helpers idle the main looper first so that committed fragment transactions
 * are visible.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.ralrimex.NameFinderAI.NameGenerator;
import com.ralrimex.NameFinderAI.NameNode;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.PendingVote;
import com.ralrimex.components.Settings;
import com.ralrimex.components.Vote;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.fragments.GeniusFragment;
import com.ralrimex.fragments.GeniusTutorialDialogFragment;
import com.ralrimex.fragments.NameVoteResultFragment;
import com.ralrimex.fragments.ProfileFragment;
import com.ralrimex.fragments.ProfileTutorialDialogFragment;
import com.ralrimex.utils.Gender;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperVoteCallback;
import com.ralrimex.utils.ProfileUtils;
import com.ralrimex.views.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeniusTest extends AppTest {

    /**
     * Set by startRoot; shown, genius and the vote helpers read it, so startRoot must run before
     * any of them.
     */
    private RootActivity root;

    @Before
    public void introDone() {
        // Static state outlives a single test, so the remembered menu item and fragment tag are
        // pointed at Genius again before each one.
        RootActivity.mPressedMenuId = R.id.genius_btn;
        RootActivity.sFragmentTag = "genius_fragment";
        GeniusFragment.sSpinsCounter = 0;
        NameVoteResultFragment.animateAddFavorites = false;
        if (NameGenerator.hasInstance()) NameGenerator.reset();
        // Gives every media source an empty MediaInfo so the shadowed media player can prepare the
        // screen's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // commit writes synchronously, so the profile is in place before the splash reads it; the
        // gender "Male" is also why the rank lookup below uses the "M" spelling.
        prefs().edit().putString("gender", "Male").putString("first_name", "Anna").putString("country", "United Kingdom")
                .putString("country_iso", "GB").putBoolean("complete_tutorial", true).commit();
    }

    /** Starts as startFromSplash does, but keeps the root screen's controller. */
    private ActivityController<RootActivity> startRoot() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the root activity only after its own work, so the looper is idled
        // until that intent appears.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Builds the root from the splash's own intent, so any extras it carries reach the root as
        // in a real launch.
        ActivityController<RootActivity> c = Robolectric.buildActivity(RootActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        root = c.get();
        // Runs work the root posted during setup, such as its first fragment transaction.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private Fragment shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = root.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null both for a missing fragment and for one not yet visible, so polling callers
        // wait until it is actually on screen.
        return f != null && f.isVisible() ? f : null;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private GeniusFragment genius() {
        return (GeniusFragment) shown(GeniusFragment.TAG);
    }

    /** Holds and releases the big circle, and waits for the name the particles reveal. */
    private NameVoteResultFragment spin() {
        View circle = genius().getView().findViewById(R.id.fake_main_gender_circle);
        long t = SystemClock.uptimeMillis();
        // The down and up events share one point, with the up 500 ms after the down, so the pair
        // reads as a half-second hold and release.
        circle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 100, 0));
        // The result fragment can be visible before the particles finish, so the wait also
        // requires the name text to be non-empty.
        idleUntil(() -> shown(NameVoteResultFragment.TAG) != null
                && text(shown(NameVoteResultFragment.TAG), R.id.found_name).length() > 0);
        return (NameVoteResultFragment) shown(NameVoteResultFragment.TAG);
    }

    /** Spins, presses a vote button, waits for Genius again and returns the stored vote. */
    private Vote spinAndVote(int buttonId) {
        spin().getView().findViewById(buttonId).performClick();
        idleUntil(() -> genius() != null);
        // The vote is rebuilt from the serialised "vote_name" preference, so its fields show what
        // the app stored rather than what the screen displays.
        return Vote.newInstance(prefs().getString("vote_name", null));
    }

    private static PendingVote pending(int nameId) {
        // Returns the first pending vote with that name id, or null when none is queued.
        for (PendingVote p : UserDataDao.getPendingVotes(app())) if (p.nameId == nameId) return p;
        return null;
    }

    private static boolean inMyNames(String name) {
        // Matches on the group's common name only, across both my-names and favourites.
        for (BabyNameGroup g : UserDataDao.getMyAndFavoritesNames(app(), null)) if (g.getCommonName().name.equals(name)) return true;
        return false;
    }

    @Test
    public void spinShowsNameWithMeaningOriginRank() {
        startRoot();
        NameVoteResultFragment result = spin();
        BabyNameGroup name = null;
        // Only ids 1 to 26 are scanned, and a later match overwrites an earlier one; the assertion
        // below requires the spun name to be among them.
        for (int id = 1; id <= 26; id++) {
            if (DataSource.findBabyName(id).getCommonName().name.equals(text(result, R.id.found_name))) name = DataSource.findBabyName(id);
        }
        assertNotNull(name);
        // A rank of zero or less drops the rank line and leaves a trailing newline. For example,
        // rank 5 gives "...\nOrigin: X\nUK Rank: 5", while rank 0 gives "...\nOrigin: X\n".
        int rank = (int) DataSource.findBabySpelling(name.getCommonName().name, "M").ukRank;
        assertEquals("Meaning: " + name.meaning + "\nOrigin: " + name.origin + "\n" + (rank > 0 ? "UK Rank: " + rank : ""),
                text(result, R.id.search_title));
    }

    @Test
    public void likeGoesToPendingVoteWithUsersSaidFromParseHelper() {
        startRoot();
        Vote vote = spinAndVote(R.id.like_btn);
        assertTrue(pending(vote.id).like);
        assertFalse(inMyNames(vote.name));
        // The share is a fraction turned into a truncated percentage: 0.379 becomes 37.
        int pct = (int) (100.0 * ProfileUtils.getUserVotePctWithFakeData(app(), DataSource.findBabyName(vote.id)));
        assertEquals(pct, vote.value);
        GeniusFragment g = genius();
        assertEquals(vote.name, text(g, R.id.found_name));
        // With pct 37, the like button must read "63%" and the dislike button "37%".
        assertEquals((100 - pct) + "%", text(g, R.id.like_btn));
        assertEquals(pct + "%", text(g, R.id.dislike_btn));
    }

    @Test
    public void heartAddsToMyNamesAndLikes() {
        startRoot();
        Vote vote = spinAndVote(R.id.favorite_btn);
        // A heart vote is stored as both a favourite and a user action.
        assertTrue(vote.favorite && vote.userActivity);
        assertTrue(inMyNames(vote.name));
        assertTrue(pending(vote.id).like);
        assertTrue(((CheckBox) genius().getView().findViewById(R.id.favorite_btn)).isChecked());
    }

    @Test
    public void dislikeHidesLastVoteHeart() {
        startRoot();
        Vote vote = spinAndVote(R.id.dislike_btn);
        assertFalse(pending(vote.id).like);
        assertEquals(View.INVISIBLE, genius().getView().findViewById(R.id.favorite_btn).getVisibility());
    }

    @Test
    public void voteRules() {
        startRoot();
        // a stored "users said" value is used as it is; a new name gets its share once and keeps it
        Vote oliver = new Vote("Oliver", false, -1);
        oliver.id = 1;
        // Stores 42 for name id 1, which getNameDetails must return unchanged.
        Settings.updateStoredVotes(1, 42, app());
        ParseHelper.getNameDetails(oliver, new VoteCallback());
        assertEquals(42, oliver.value);
        Vote noah = new Vote("Noah", false, -1);
        noah.id = 2;
        ParseHelper.getNameDetails(noah, new VoteCallback());
        int first = noah.value;
        // Clearing the value and fetching again must give the same share, which shows the first
        // share was stored rather than recomputed.
        noah.value = -1;
        ParseHelper.getNameDetails(noah, new VoteCallback());
        assertEquals(first, noah.value);
        // a vote on the same name again updates its pending vote; a dislike takes it out of the favourites
        DataSource.favorite(app(), "Noah", true, true);
        ParseHelper.saveVoteAction(2, true, app());
        ParseHelper.saveVoteAction(2, false, app());
        // Two saves for the same name id leave one pending row, and the later dislike wins.
        assertEquals(1, UserDataDao.getPendingVotes(app()).size());
        assertFalse(pending(2).like);
        assertFalse(inMyNames("Noah") || DataSource.isFavorite(2));
    }

    /**
     * Any failure or offline callback fails the test at once. The assertions after each
     * getNameDetails call read the vote straight away, so they rely on it being filled before the
     * call returns.
     */
    private static class VoteCallback implements ParseHelperVoteCallback {
        public void success(Vote name) {
        }

        public void fail() {
            throw new AssertionError("fail");
        }

        public void internetConnectionError() {
            throw new AssertionError("offline");
        }
    }

    @Test
    public void loggedInVoteReachesNameVote() throws Exception {
        ParseUser user = new ParseUser();
        // A nanoTime-based address keeps each run's account unique on the shared server.
        user.setUsername("u" + System.nanoTime() + "@example.com");
        user.setEmail(user.getUsername());
        user.setPassword("secret1");
        user.signUp();
        ActivityController<RootActivity> c = startRoot();
        Vote vote = spinAndVote(R.id.like_btn);
        // Pausing and stopping the root triggers the upload; an empty pending-vote table means the
        // queue was sent.
        c.pause().stop();
        idleUntil(() -> UserDataDao.getPendingVotes(app()).isEmpty());
        ParseQuery<ParseObject> q = ParseQuery.getQuery(ParseHelper.NAME_VOTE_CLASS)
                .whereEqualTo(ParseHelper.NAME_VOTE_USER, user).whereEqualTo(ParseHelper.NAME_VOTE_ID, vote.id);
        List<ParseObject> found = new ArrayList<>();
        // The query is retried until the server returns the vote. The checked exception from find
        // is rethrown as an AssertionError because the lambda cannot throw it.
        idleUntil(() -> {
            try {
                found.addAll(q.find());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return !found.isEmpty();
        });
        assertEquals("like", found.get(0).getString(ParseHelper.NAME_VOTE_ACTIVITY));

        // Deleting the session on the server makes the next upload for this user fail.
        ParseQuery.getQuery(ParseSession.class).getFirst().delete(); // the session ends on the server
        ParseHelper.saveVoteAction(vote.id, false, root);
        ParseHelper.sendPendingVotes(root);
        idleUntil(() -> pending(vote.id) != null); // the failed upload queues the vote again
        assertFalse(pending(vote.id).like);
    }

    /**
     * Depth-first search through the view tree for a TextView whose text matches exactly.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Counts every dialog shown during the test, including dismissed ones, whose text announces
     * this name as a new favourite.
     */
    private static int addedDialogs(String name) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (hasText(d.getWindow().getDecorView(), name + " has been added to your favourite names.")) n++;
        }
        return n;
    }

    @Test
    public void lastVoteFavouriteToggle() {
        startRoot();
        Vote vote = spinAndVote(R.id.like_btn);
        CheckBox heart = genius().getView().findViewById(R.id.favorite_btn);
        assertEquals(View.VISIBLE, heart.getVisibility());
        assertFalse(heart.isChecked());
        // The first tap adds the name and shows the dialog, the second removes it, and the third
        // adds it again without another dialog.
        heart.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inMyNames(vote.name) && Vote.newInstance(prefs().getString("vote_name", null)).favorite);
        assertEquals(1, addedDialogs(vote.name));
        heart.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(inMyNames(vote.name) || Vote.newInstance(prefs().getString("vote_name", null)).favorite);
        heart.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inMyNames(vote.name));
        assertEquals("the dialog shows on the first add only", 1, addedDialogs(vote.name));
        assertNotNull("favourite actions count towards the rate-us prompt",
                root.getSupportFragmentManager().findFragmentByTag("rate_us_dialog_fragment"));
    }

    @Test
    public void profileRingAndTapOpensProfile() {
        startRoot();
        Map.Entry<Integer, Integer> progress = ProfileUtils.calcProfileProgress(app());
        // Waits until the screen has written the question counts. The progress entry's key is the
        // number of complete questions and its value is the total.
        idleUntil(() -> prefs().getInt("count_questions", 0) > 0);
        assertEquals((int) progress.getValue(), prefs().getInt("count_questions", 0));
        assertEquals((int) progress.getKey(), prefs().getInt("count_complete_questions", 0));
        ProgressView ring = genius().getView().findViewById(R.id.profile_progress);
        // The sweep is complete × MAX_ANGLE / total, truncated; for example, 1 of 2 questions
        // gives half of MAX_ANGLE.
        assertEquals((int) (progress.getKey() * ProgressView.MAX_ANGLE / (float) progress.getValue()), ring.sweepAngle);
        genius().getView().findViewById(R.id.profile_btn).performClick();
        assertNotNull(shown(ProfileFragment.TAG));
    }

    @Test
    public void homeIconShowsGeniusHelp() {
        startRoot();
        // The home item of the action bar opens the Genius help dialog inside the fragment's child
        // manager.
        shadowOf(root).clickMenuItem(android.R.id.home);
        Fragment help = genius().getChildFragmentManager().findFragmentByTag(GeniusTutorialDialogFragment.TAG);
        assertTrue(help instanceof GeniusTutorialDialogFragment && help.isAdded());
    }

    @Test
    public void profileTutorialAfterTenSpins() {
        startRoot();
        for (int i = 0; i < 10; i++) {
            // The tutorial must be absent before each of the ten spins and present only after the
            // tenth, after which the spin counter is back at 0.
            assertNull(genius().getChildFragmentManager().findFragmentByTag(ProfileTutorialDialogFragment.TAG));
            spinAndVote(R.id.dislike_btn);
        }
        assertTrue(genius().getChildFragmentManager().findFragmentByTag(ProfileTutorialDialogFragment.TAG) instanceof ProfileTutorialDialogFragment);
        assertEquals(0, GeniusFragment.sSpinsCounter);
    }

    @Test
    public void nameFinderSavedOnStopAndLoadedBack() throws Exception {
        ActivityController<RootActivity> c = startRoot();
        Vote vote = spinAndVote(R.id.like_btn);
        File cache = new File(GeniusFragment.getNameFinderCachePath(root));
        // The cache file must not exist while the activity runs; it is written only when the root
        // stops.
        assertFalse(cache.exists());
        c.pause().stop();
        assertTrue(cache.exists());
        c.destroy();
        // Both the pending votes and the generator are cleared, so the restarted screen can learn
        // of the vote only from the cache file.
        UserDataDao.deleteAllPendingVotes(app()); // only the saved file can bring the vote back now
        NameGenerator.reset();
        startRoot();
        // hasVoted is not reachable from this test, so it is called through reflection.
        Method hasVoted = NameNode.class.getDeclaredMethod("hasVoted");
        hasVoted.setAccessible(true);
        assertTrue((Boolean) hasVoted.invoke(NameGenerator.getInstance().getNode(vote.name, Gender.MALE)));
    }
}
