/*
 * Robolectric tests of the Favorites tab. Each test starts the app through the splash with intro
 * answers stored, seeds favourites or votes and opens the tab with its bottom button. It then
 * checks what the gender and vote tabs list and what the user database holds. Rows are measured at
 * 480 by 2000 pixels so all of them are bound, and taps go through row buttons, the newest dialog
 * and the options menu. One test signs up a Parse user and waits on the backend; another reloads
 * DataSource from scratch to check that favourite marks persist.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ralrimex.components.BabySpelling;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.fragments.AddNameFragment;
import com.ralrimex.fragments.BrowseFragment;
import com.ralrimex.fragments.FavoritesFragment;
import com.ralrimex.fragments.FavoritesGenderFragment;
import com.ralrimex.fragments.FavoritesTutorialDialogFragment;
import com.ralrimex.utils.ParseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritesTest extends AppTest {

    /**
     * Set by openFavorites or startFromSplash in each test, and every helper reads views from it.
     */
    private RootActivity root;

    /**
     * Runs after AppTest's set-up. Media info is given for any source so the heart's sound can be
     * prepared, and the favourite filters are set to reset.
     */
    @Before
    public void introDone() throws Exception {
        RootActivity.mPressedMenuId = R.id.genius_btn;
        RootActivity.sFragmentTag = "genius_fragment";
        AddNameFragment.sShouldUpdate = false;
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(src -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        java.lang.reflect.Field f = FavoritesFragment.class.getDeclaredField("sResetFilters");
        f.setAccessible(true);
        f.set(null, true);
        prefs().edit().putString("gender", "Male").putString("first_name", "Anna").putString("country", "United Kingdom")
                .putString("country_iso", "GB").putBoolean("complete_tutorial", true).commit();
    }

    private void click(int id) {
        // The click time is zeroed so each tap is taken, and the looper is idled so the screen it
        // opens is in place.
        root.mLastTimeClicked = 0;
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown(String tag) {
        // Idling first lets queued fragment transactions commit, so a fragment just requested can
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return root.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Starts the app as the intro leaves it, stores the given favourites and opens the Favorites tab. */
    private FavoritesFragment openFavorites(String... boysThenGirls) {
        root = (RootActivity) startFromSplash();
        // An argument starting with M: is a boy; any other two-character prefix makes a girl. The
        // prefix is cut off and the name is marked favourite before the tab opens, so the list is
        // built from the stored marks.
        for (String n : boysThenGirls) DataSource.favorite(root, n.substring(2), n.startsWith("M:"), true);
        click(R.id.genius_favorite_btn);
        return (FavoritesFragment) shown(FavoritesFragment.TAG);
    }

    private RecyclerView list(FavoritesFragment f) {
        // The gender list is the child fragment tagged FavoritesGenderFragment.TAG. Idling before
        // layout lets pending adapter changes be drawn.
        FavoritesGenderFragment g = (FavoritesGenderFragment) f.getChildFragmentManager()
                .findFragmentByTag(FavoritesGenderFragment.TAG);
        RecyclerView rv = (RecyclerView) g.getView().findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    /** The names on the rows, top to bottom. */
    private List<String> rows(FavoritesFragment f) {
        RecyclerView rv = list(f);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = (TextView) rv.getChildAt(i).findViewById(R.id.list_group_name);
            // Unlike the Browse helper, these names are not trimmed.
            if (t != null && t.getText().length() > 0) names.add(t.getText().toString());
        }
        return names;
    }

    private View row(FavoritesFragment f, String name) {
        RecyclerView rv = list(f);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = (TextView) rv.getChildAt(i).findViewById(R.id.list_group_name);
            if (t != null && name.contentEquals(t.getText())) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private void tap(RecyclerView rv, View row) {
        // A down and an up 50 ms apart at one point make a tap that reaches the list's touch
        // handling, which is how a row expands.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(DialogAction which) {
        // Expects a MaterialDialog to be the latest dialog shown. The idle lets the button's
        // effect finish.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> stored(String gender) {
        // Names come from the user database in stored order, so a reorder or a removal shows here.
        List<String> names = new ArrayList<>();
        for (com.ralrimex.components.BabyNameGroup g : UserDataDao.getMyAndFavoritesNames(root, gender))
            names.add(g.getCommonName().name);
        return names;
    }

    @Test
    public void tabsShowFavouritesLikesDislikesByGender() {
        FavoritesFragment f = openFavorites("M:Oscar", "M:Noah", "F:Olivia");
        ParseHelper.saveVoteAction(14, false, root); // Paul disliked
        // Favourites show in the order they were stored, and the boys tab holds only Oscar and
        // Noah.
        assertEquals(Arrays.asList("Oscar", "Noah"), rows(f));
        click(R.id.rb_girls);
        f = (FavoritesFragment) shown(FavoritesFragment.TAG);
        assertEquals(Arrays.asList("Olivia"), rows(f));
        click(R.id.rb_boys);
        f = (FavoritesFragment) shown(FavoritesFragment.TAG);
        click(R.id.rb_likes);
        // The likes tab lists the hearted boys with no vote cast for them. Paul's dislike alone
        // fills the dislikes tab.
        assertEquals(Arrays.asList("Oscar", "Noah"), rows(f));
        click(R.id.rb_dislikes);
        assertEquals(Arrays.asList("Paul"), rows(f));
    }

    @Test
    public void rowExpandsAndAlternateOpensBrowse() {
        root = (RootActivity) startFromSplash();
        // Xavier is added to Oscar in memory as a spelling, so the expanded row shows it as an
        // alternate.
        DataSource.findBabyName("Oscar", "M").addSpelling(new BabySpelling() {{ name = "Xavier"; }});
        DataSource.favorite(root, "Oscar", true, true);
        click(R.id.genius_favorite_btn);
        FavoritesFragment f = (FavoritesFragment) shown(FavoritesFragment.TAG);
        RecyclerView rv = list(f);
        tap(rv, row(f, "Oscar"));
        rv = list(f);
        TextView meaning = (TextView) rv.findViewById(R.id.list_child_meaning);
        assertNotNull(meaning);
        // The expanded row's meaning text must match the catalogue record.
        assertEquals(DataSource.findBabyName("Oscar", "M").meaning, meaning.getText().toString());
        TextView alt = (TextView) rv.findViewById(R.id.list_child_alternate);
        assertEquals("Xavier", alt.getText().toString());
        ((Spanned) alt.getText()).getSpans(0, 6, ClickableSpan.class)[0].onClick(alt);
        BrowseFragment b = (BrowseFragment) shown(BrowseFragment.TAG);
        assertNotNull(b);
        assertEquals("browse_fragment", RootActivity.sFragmentTag);
        RecyclerView names = (RecyclerView) b.getView().findViewById(R.id.names_recycler_view);
        names.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        names.layout(0, 0, 480, 300); // a few rows of the 23 boys, scrolled to the alternate
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < names.getChildCount(); i++) {
            TextView t = (TextView) names.getChildAt(i).findViewById(R.id.list_group_name);
            if (t != null) seen.add(t.getText().toString());
        }
        // Browse is scrolled to the alternate, so Xavier is among the laid-out rows and Arjun, the
        // top of the list, is not.
        assertTrue(seen.toString(), seen.contains("Xavier") && !seen.contains("Arjun"));
    }

    @Test
    public void loggedInLikesAndDislikesMergeBackendVotesWithPending() throws Exception {
        ParseUser u = new ParseUser();
        // The nanoTime suffix gives each run a new user name, so signUp does not meet an account
        // left by an earlier run.
        u.setUsername("u" + System.nanoTime() + "@example.com");
        u.setEmail(u.getUsername());
        u.setPassword("secret1");
        u.signUp();
        // The session is stored as a login leaves it, so the app sees this user as logged in.
        prefs().edit().putBoolean("logged_in", true).putString("parse_user_id", u.getObjectId())
                .putString("parse_email", u.getEmail()).commit();
        root = (RootActivity) startFromSplash();
        ParseHelper.saveVoteAction(id("Oscar"), true, root);
        ParseHelper.saveVoteAction(id("Isaac"), true, root);
        ParseHelper.saveVoteAction(id("Paul"), false, root);
        ParseHelper.sendPendingVotes(root); // as a login does: the votes go to nameVote
        ParseQuery<ParseObject> q = ParseQuery.getQuery(ParseHelper.NAME_VOTE_CLASS).whereEqualTo(ParseHelper.NAME_VOTE_USER, u);
        // This user's nameVote rows are counted with a blocking query on each pass until all three
        // arrive. Any query error fails the test.
        idleUntil(() -> { try { return q.count() == 3; } catch (Exception e) { throw new AssertionError(e); } });
        // Once the votes are sent, they leave the local pending list.
        assertTrue(UserDataDao.getPendingVotes(root).isEmpty());
        ParseHelper.saveVoteAction(id("Noah"), true, root); // not sent yet
        ParseHelper.saveVoteAction(id("Isaac"), false, root); // a pending vote overrides the backend's
        click(R.id.genius_favorite_btn);
        FavoritesFragment f = (FavoritesFragment) shown(FavoritesFragment.TAG);
        click(R.id.rb_likes); // the rows arrive when the backend answers
        // Likes join the backend's Oscar like with the pending Noah like. Isaac's pending dislike
        // drops him from likes and puts him after Paul in the dislikes.
        idleUntil(() -> rows(f).equals(Arrays.asList("Oscar", "Noah")));
        click(R.id.rb_dislikes);
        idleUntil(() -> rows(f).equals(Arrays.asList("Paul", "Isaac")));
    }

    private static int id(String boy) {
        return DataSource.findBabyName(boy, "M").id;
    }

    @Test
    public void dragRemoveHeartAndThumbsEditTheStoredList() throws Exception {
        FavoritesFragment f = openFavorites("M:Oscar", "M:Noah", "M:Isaac");
        RecyclerView rv = list(f);
        java.lang.reflect.Field a = FavoritesGenderFragment.class.getDeclaredField("mAdapter");
        a.setAccessible(true);
        FavoritesGenderFragment g = (FavoritesGenderFragment) f.getChildFragmentManager().findFragmentByTag(FavoritesGenderFragment.TAG);
        ((com.ralrimex.adapters.FavoritesListAdapter) a.get(g)).onMoveGroupItem(2, 0); // what a drop does
        rv.getAdapter().notifyDataSetChanged(); // the drag manager redraws the list after the drop
        // idleUntil waits, up to its one-minute limit, until the stored order reads Isaac, Oscar,
        // Noah.
        idleUntil(() -> stored("M").equals(Arrays.asList("Isaac", "Oscar", "Noah")));

        row(f, "Noah").findViewById(R.id.list_group_menu).performClick();
        // The row menu's positive answer removes Noah from both the stored list and the rows.
        answer(DialogAction.POSITIVE);
        assertEquals(Arrays.asList("Isaac", "Oscar"), stored("M"));
        assertEquals(Arrays.asList("Isaac", "Oscar"), rows(f));

        click(R.id.rb_likes);
        // Removing a favourite keeps its like, so Noah still shows on the likes tab with Oscar and
        // Isaac.
        assertTrue(rows(f).containsAll(Arrays.asList("Oscar", "Noah", "Isaac")));
        row(f, "Noah").findViewById(R.id.list_group_heart).performClick();
        // The heart on a liked row stores Noah as a favourite again.
        assertTrue(stored("M").contains("Noah"));
        row(f, "Oscar").findViewById(R.id.list_group_thumb_down).performClick();
        answer(DialogAction.POSITIVE); // a dislike unfavourites
        // Noah, hearted again, now comes after Isaac, and Oscar is gone from the favourites.
        assertEquals(Arrays.asList("Isaac", "Noah"), stored("M"));
        click(R.id.rb_dislikes);
        assertEquals(Arrays.asList("Oscar"), rows(f));
        // A thumb up on the dislikes tab moves Oscar back to the likes.
        row(f, "Oscar").findViewById(R.id.list_group_thumb_up).performClick();
        click(R.id.rb_likes);
        assertTrue(rows(f).contains("Oscar"));
    }

    @Test
    public void shareOpensChooserWithTheNamesLeftAfterARemove() {
        FavoritesFragment f = openFavorites("M:Oscar", "M:Noah", "F:Olivia");
        row(f, "Noah").findViewById(R.id.list_group_menu).performClick();
        answer(DialogAction.POSITIVE);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.share_item));
        // The share item starts a chooser. The wrapped intent's text must hold the boy and the
        // girl who are left and not the removed name.
        Intent chooser = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Oscar") && text.contains("Olivia") && !text.contains("Noah"));
    }

    @Test
    public void addNameSavesNamesWithGendersAndSkipsEmpty() {
        FavoritesFragment f = openFavorites();
        // The home item opens the add-name screen, whose rows are laid out by hand before their
        // edit fields are used.
        f.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AddNameFragment add = (AddNameFragment) shown(AddNameFragment.TAG);
        RecyclerView rv = (RecyclerView) add.getView().findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        EditText edit = (EditText) rv.getChildAt(0).findViewById(R.id.name_edit);
        edit.setText("Zed");
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Pressing done on the first field adds a second row, so the list is laid out again before
        // row 1 is read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        // The gender toggle on the second row makes it a girl before Olivia is typed.
        rv.getChildAt(1).findViewById(R.id.gender_toggle).performClick();
        ((EditText) rv.getChildAt(1).findViewById(R.id.name_edit)).setText("Olivia");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));
        f = (FavoritesFragment) shown(FavoritesFragment.TAG);
        assertEquals(Arrays.asList("Zed"), stored("M"));
        assertEquals(Arrays.asList("Olivia"), stored("F"));
        // The tab stays on boys, so only Zed is listed.
        assertEquals(Arrays.asList("Zed"), rows(f));

        f.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        add = (AddNameFragment) shown(AddNameFragment.TAG);
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save_item)); // empty name: nothing added
        // The two favourites from the first save, Zed and Olivia, are all that remain.
        assertEquals(2, UserDataDao.countFavorites(root));
    }

    @Test
    public void tutorialShowsOnFirstVisitWithNoFavourites() {
        FavoritesFragment f = openFavorites();
        // With no favourites stored, the first visit shows the tutorial dialog and records that in
        // the preferences.
        assertNotNull(f.getChildFragmentManager().findFragmentByTag(FavoritesTutorialDialogFragment.TAG));
        assertTrue(prefs().getBoolean("favorites_tutorial_fragment", false));
    }

    @Test
    public void favouriteMarksSurviveRestartOfTheData() throws Exception {
        openFavorites("M:Oscar", "M:Noah");
        assertTrue(DataSource.isFavorite(DataSource.findBabyName("Oscar", "M")));
        // resetStatics is called directly to empty DataSource's statics, so init must rebuild the
        // favourite marks from what is stored.
        resetStatics(); // as a new process finds them
        DataSource.init(RuntimeEnvironment.getApplication());
        assertTrue(DataSource.isFavorite(DataSource.findBabyName("Oscar", "M")));
        assertTrue(DataSource.isFavorite(DataSource.findBabyName("Noah", "M")));
        assertFalse(DataSource.isFavorite(DataSource.findBabyName("Oliver", "M"))); // pk 1 = Oscar's seq
        assertFalse(DataSource.isFavorite(DataSource.findBabyName("Olivia", "F")));
    }
}
