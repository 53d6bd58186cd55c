/*
 * Robolectric tests of the Browse tab. Each test starts the app through the splash with intro
 * answers stored and opens the tab with its bottom button. It then works the filter bar, the
 * options menu, quick search and the name rows, and checks the count line and the listed names.
 * Lists are measured and laid out by hand at a fixed size, because a RecyclerView only has child
 * views for rows that fit; the tests therefore read the rows a screen of that size would show. One
 * test also runs the purchase screen and restores a recorded purchase.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.ralrimex.billing.IabHelper;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabySpelling;
import com.ralrimex.components.FilterInfo;
import com.ralrimex.components.FilterType;
import com.ralrimex.components.PendingVote;
import com.ralrimex.components.name_filters.BaseNameFilter;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.fragments.BrowseFragment;
import com.ralrimex.fragments.SearchDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowseTest extends AppTest {

    /**
     * Set by openBrowse and used by every helper that taps tabs or reads strings. It is replaced
     * each time openBrowse runs again.
     */
    private RootActivity root;

    /**
     * Runs after AppTest's set-up, which JUnit calls first, and also clears the filter,
     * filter-type and billing state. commit() writes the answers synchronously, so they are in
     * place before the splash starts.
     */
    @Before
    public void introDone() throws Exception {
        RootActivity.mPressedMenuId = R.id.genius_btn;
        RootActivity.sFragmentTag = "genius_fragment";
        java.lang.reflect.Field f = BrowseFragment.class.getDeclaredField("sFiltersInfo");
        f.setAccessible(true);
        f.set(null, null);
        BrowseFragment.resetFragment();
        FilterType.reset();
        PremiumTest.resetBilling();
        prefs().edit().putString("gender", "Male").putString("first_name", "Anna").putString("country", "United Kingdom")
                .putString("country_iso", "GB").putBoolean("complete_tutorial", true).commit();
    }

    private BrowseFragment openBrowse() {
        root = (RootActivity) startFromSplash();
        return openBrowseTab();
    }

    private BrowseFragment openBrowseTab() {
        // The click time is zeroed before each tab tap so the tap is not dropped as coming too
        // soon after the previous one.
        root.mLastTimeClicked = 0;
        root.findViewById(R.id.browse_btn).performClick();
        idle();
        return (BrowseFragment) root.getSupportFragmentManager().findFragmentByTag(BrowseFragment.TAG);
    }

    private static RecyclerView laidOut(View v, int id) {
        return laidOut(v, id, 4000);
    }

    /**
     * Measures with exact specs and lays out at 1000 pixels by height, so rows are bound without a
     * window. The height caps which rows exist: 4000 shows all of a short list, while 300 shows
     * only its top.
     */
    private static RecyclerView laidOut(View v, int id, int height) {
        RecyclerView rv = (RecyclerView) v.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, height);
        return rv;
    }

    /** The count line as shown, e.g. "23/44 names". */
    private String count(BrowseFragment b) {
        // Reads the count view and the amount view and joins them with nothing between. Assertions
        // compare against the whole joined string.
        View v = b.getView();
        return ((TextView) v.findViewById(R.id.count_of_names_txt)).getText() + ""
                + ((TextView) v.findViewById(R.id.amount_of_names_txt)).getText();
    }

    /** The names on the rows of a list fragment, top to bottom. */
    private static List<String> rows(Fragment list) {
        return rows(list, 4000);
    }

    private static List<String> rows(Fragment list, int height) {
        RecyclerView rv = laidOut(list.getView(), R.id.names_recycler_view, height);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = (TextView) rv.getChildAt(i).findViewById(R.id.list_group_name);
            // Children with no name view or an empty name are left out, so only name rows are
            // returned, trimmed.
            if (t != null && t.getText().length() > 0) names.add(t.getText().toString().trim());
        }
        return names;
    }

    private List<String> rows(BrowseFragment b) {
        // Idling first applies list updates still queued by a filter or a reset. The list is the
        // child fragment in browse_gender_fragment.
        idle();
        return rows(b.getChildFragmentManager().findFragmentById(R.id.browse_gender_fragment));
    }

    /** Taps the filter of the given type in the bar and, for a list filter, picks the value. */
    private void filter(BrowseFragment b, FilterType type, String value) {
        // Only bar items that are laid out are searched. A title not among them ends in an
        // AssertionError.
        RecyclerView bar = laidOut(b.getView(), R.id.filter_recycler_view);
        String title = root.getString(type.title);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            if (title.contentEquals(((TextView) item.findViewById(R.id.filter_title)).getText())) {
                item.performClick();
                idle();
                // A null value is for filters that take no picked value, such as gender.
                if (value != null) {
                    MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
                    // A new filter of the same type lists its values in dialog order, so the
                    // value's index there is the row to pick. A value not in the list gives -1.
                    BaseNameFilter f = FilterInfo.newFilterByType(type);
                    int at = Arrays.asList(f.getValueResources()).indexOf(value);
                    if (f.isText()) {
                        d.setSelectedIndex(at);
                        d.getActionButton(DialogAction.POSITIVE).performClick();
                    } else { // a picture list: tap the row
                        android.widget.ListView l = d.getListView();
                        // The item-click handler is called directly with a view from the list's
                        // adapter, using the index as both position and id.
                        d.onItemClick(l, l.getAdapter().getView(at, null, l), at, at);
                    }
                    idle();
                }
                return;
            }
        }
        throw new AssertionError("no filter " + title);
    }

    @Test
    public void eachFilterSetsCountAndList() {
        BrowseFragment b = openBrowse();
        // 23 of the 44 free names are boys, the stored gender, and Arjun heads the alphabetical
        // list.
        assertEquals("23/44 names", count(b));
        assertEquals("Arjun", rows(b).get(0));
        assertEquals(23, rows(b).size());
        filter(b, FilterType.BEGINS, "O");
        assertEquals(Arrays.asList("Oliver", "Oscar"), rows(b));
        assertTrue(count(b), count(b).startsWith("2/"));
        filter(b, FilterType.GENDER, null);
        // The gender tap switches the list to girls while the letter filter stays, so only Olivia
        // is left.
        assertEquals(Arrays.asList("Olivia"), rows(b));
        b.onOptionsItemSelected(new RoboMenuItem(R.id.reset_item));
        idle();
        // 21 is the girls' total: the reset cleared the letter filter but kept the gender.
        assertTrue(count(b), count(b).startsWith("21/"));
        filter(b, FilterType.RELIGION, "Sikh");
        assertEquals(Arrays.asList("Harpreet"), rows(b));
    }

    @Test
    public void chartCountryOriginLettersLengthGlobal() {
        BrowseFragment b = openBrowse();
        filter(b, FilterType.CHART, "Top 50"); // the UK chart: country is United Kingdom
        // Chart rows carry their rank before the name. Eight UK-ranked names are in the free
        // catalogue.
        assertEquals(Arrays.asList("1 Oliver", "2 Muhammad", "3 Jack", "4 Noah", "5 Oscar", "6 Arthur", "10 Liam", "20 Isaac"), rows(b));
        assertEquals("8/44 names", count(b));
        filter(b, FilterType.COUNTRY, "France"); // the chart now ranks by France
        assertEquals(Arrays.asList("3 Arthur", "20 Pierre", "25 Paul", "30 Xavier"), rows(b));
        filter(b, FilterType.CHART, "Any");
        // With the chart at Any, the rank prefixes go and the France names return in alphabetical
        // order, still 4 of them.
        assertEquals(Arrays.asList("Arthur", "Paul", "Pierre", "Xavier"), rows(b));
        assertEquals("4/44 names", count(b));
        filter(b, FilterType.COUNTRY, "Any");
        filter(b, FilterType.ORIGIN, "Classic language");
        assertEquals(Arrays.asList("Justin", "Paul", "Philip"), rows(b));
        assertEquals("3/44 names", count(b));
        filter(b, FilterType.ORIGIN, "Any");
        filter(b, FilterType.LETTERS, "4");
        // The letters filter keeps names of exactly four letters, listed alphabetically.
        assertEquals(Arrays.asList("Emre", "Jack", "Kofi", "Liam", "Noah", "Paul"), rows(b));
        assertEquals("6/44 names", count(b));
        filter(b, FilterType.LENGTH, "Long"); // replaces the letters filter
        assertEquals(Arrays.asList("Gurdeep", "Gustave", "Hiroshi", "Humphrey", "Maxwell", "Muhammad"), rows(b));
        assertEquals("6/44 names", count(b));
        filter(b, FilterType.GLOBAL, "International names");
        // Global narrows the long names further, so the two filters apply together.
        assertEquals(Arrays.asList("Muhammad"), rows(b));
        assertEquals("1/44 names", count(b));
    }

    @Test
    public void unlockThenRestoreShowsAllNames() {
        // A purchase is recorded before start, and restore on the purchase screen finds it. Once
        // the result is back and Browse is opened again, the count covers the full catalogue.
        PremiumTest.playStore();
        IabHelper.recordPurchaseForTest("com.hp.ralrimex.pro");
        BrowseFragment b = openBrowse();
        b.getView().findViewById(R.id.unlock_btn).performClick(); // ActivityNavigator.showPurchase
        // The unlock tap starts IabActivity for a result. Its intent is kept so receiveResult
        // below can match the request.
        Intent opened = shadowOf(root).getNextStartedActivityForResult().intent;
        assertEquals(IabActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<IabActivity> iab = Robolectric.buildActivity(IabActivity.class, opened).setup();
        PremiumTest.sleep(2100); // the billing helper takes one user action per 2 s (the price query came first)
        iab.get().findViewById(R.id.restore_btn).performClick();
        idleUntil(() -> iab.get().isFinishing());
        iab.pause(); // drops the loaded names
        // Delivers RESULT_OK to root, as the finished purchase screen would.
        shadowOf(root).receiveResult(opened, Activity.RESULT_OK, null);
        root.mLastTimeClicked = 0;
        // Leaving for Today and coming back opens Browse again, and the tab must then read the
        // unlocked names.
        root.findViewById(R.id.today_btn).performClick();
        idle();
        b = openBrowseTab();
        // After the unlock there are 26 of 50 boys, against 23 of 44 while unpaid, so names
        // outside the free set now appear.
        assertEquals("26/50 names", count(b));
        List<String> boys = rows(b);
        assertEquals(26, boys.size());
        assertTrue(boys.toString(), boys.containsAll(Arrays.asList("Dmitri", "Leonardo", "Mateo")));
    }

    @Test
    public void surnameAndQuickSearch() throws Exception {
        BrowseFragment b = openBrowse();
        // With no last name stored, the surname tap opens a dialog, and its negative button leads
        // to settings.
        filter(b, FilterType.SURNAME, null); // no last name stored
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertNotNull(root.getSupportFragmentManager().findFragmentByTag("settings_fragment"));

        // openBrowse runs again from the splash and replaces root. The search for Ol finds Oliver
        // and Olivia across both genders.
        assertEquals(Arrays.asList("Oliver", "Olivia"), rows(search(openBrowse(), "Ol")));
    }

    @Test
    public void voteAndFavouriteFromBrowseAndSearchRows() throws Exception {
        // Robolectric needs media info for a data source before a MediaPlayer can prepare. Here
        // the sound is 100 ms long and ready at once.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(src -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0)); // the heart's sound
        BrowseFragment b = openBrowse();
        // findViewById on the list returns the first matching view, which after the expand is in
        // Oscar's open details.
        RecyclerView rv = expand(b.getChildFragmentManager().findFragmentById(R.id.browse_gender_fragment), "Oscar");
        rv.findViewById(R.id.like_btn).performClick();
        assertTrue(((TextView) rv.findViewById(R.id.like_btn)).getText().toString().endsWith("%")); // the poll result shows
        row(rv, "Noah").findViewById(R.id.btn_favorite).performClick();
        row(rv, "Noah").findViewById(R.id.btn_favorite).performClick(); // a second tap asks to remove: cancel keeps the heart
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(((android.widget.CheckBox) row(rv, "Noah").findViewById(R.id.btn_favorite)).isChecked());

        rv = expand(search(b, "Ol"), "Olivia");
        rv.findViewById(R.id.dislike_btn).performClick();
        row(rv, "Oliver").findViewById(R.id.btn_favorite).performClick();

        List<String> votes = new ArrayList<>();
        // Pending votes come back in the order they were cast, each written as name id and like
        // flag.
        for (PendingVote v : UserDataDao.getPendingVotes(root)) votes.add(v.nameId + ":" + v.like);
        // Oscar liked, Noah hearted (a heart likes too), Olivia disliked, Oliver hearted
        assertEquals(Arrays.asList("9:true", "2:true", "27:false", "1:true"), votes);
        List<String> boys = new ArrayList<>();
        // Only hearted names are favourites. Oscar was liked but not hearted, and Olivia's dislike
        // adds nothing.
        for (BabyNameGroup g : UserDataDao.getMyAndFavoritesNames(root, "M")) boys.add(g.getCommonName().name);
        assertEquals(Arrays.asList("Noah", "Oliver"), boys);
    }

    @Test
    public void alternateInSearchJumpsToBrowse() throws Exception {
        BrowseFragment b = openBrowse();
        // Philip, a catalogue name, is added to Oscar in memory as a spelling, so it shows as
        // Oscar's alternate.
        DataSource.findBabyName("Oscar", "M").addSpelling(new BabySpelling() {{ name = "Philip"; }});
        Fragment browseList = b.getChildFragmentManager().findFragmentById(R.id.browse_gender_fragment);
        // At 300 pixels only the top rows exist, and Philip is not among them before the jump.
        assertFalse(rows(browseList, 300).contains("Philip")); // the top of the list shows
        TextView alt = (TextView) expand(search(b, "Os"), "Oscar").findViewById(R.id.list_child_alternate);
        assertEquals("Philip", alt.getText().toString());
        ((Spanned) alt.getText()).getSpans(0, 6, ClickableSpan.class)[0].onClick(alt);
        // Advancing the clock 200 ms runs delayed work posted by the tap, which idle() alone would
        // leave queued. Afterwards search must be closed and Browse must show Philip.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertNull(b.getChildFragmentManager().findFragmentByTag(SearchDialogFragment.TAG));
        assertTrue(rows(browseList, 300).contains("Philip"));
    }

    /** Opens quick search from the Browse tab's home icon, types the text, and returns the result list. */
    private Fragment search(BrowseFragment b, String text) throws Exception {
        // searchLastClicked is private, so it is zeroed by reflection before the home item opens
        // quick search.
        java.lang.reflect.Field last = BrowseFragment.class.getDeclaredField("searchLastClicked");
        last.setAccessible(true);
        last.set(b, 0L); // the 1.5 s debounce since the tab opened has passed
        b.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        SearchDialogFragment s = (SearchDialogFragment) b.getChildFragmentManager().findFragmentByTag(SearchDialogFragment.TAG);
        ((EditText) s.getView().findViewById(R.id.search_name_edit)).setText(text);
        idle();
        return root.getSupportFragmentManager().findFragmentById(R.id.search_gender_fragment);
    }

    private static View row(RecyclerView rv, String name) {
        // Only rows already laid out can be found, and the first exact name match wins.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = (TextView) rv.getChildAt(i).findViewById(R.id.list_group_name);
            if (t != null && name.contentEquals(t.getText())) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the name's row as a finger does, which opens its details; returns the list laid out again. */
    private RecyclerView expand(Fragment list, String name) {
        RecyclerView rv = laidOut(list.getView(), R.id.names_recycler_view);
        View row = row(rv, name);
        // A down and an up at the same point, 50 ms apart, make a tap that goes through the list's
        // own touch handling rather than performClick. The list is then laid out again so the
        // opened details have views.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
        idle();
        return laidOut(list.getView(), R.id.names_recycler_view);
    }
}
