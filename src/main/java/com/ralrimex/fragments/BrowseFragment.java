/*
 * Shows the browse screen: a horizontal strip of name filters above one or two child name lists
 * that display the matching name groups. Filter choices and the last result live in static fields,
 * so they outlive the fragment until resetFragment clears them. onCreateView builds or refreshes
 * the filters, runs the first query and registers the child lists with an Observable. onResume
 * pushes the result and an optional scroll target to those lists. Each filter tap or reset
 * re-sorts the filters, queries DataSource again and notifies the lists the same way.
 */
package com.ralrimex.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.ralrimex.AnalyticsHelper;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BrowseScrollData;
import com.ralrimex.components.BrowseSearchResultData;
import com.ralrimex.components.FilterInfo;
import com.ralrimex.components.FilterType;
import com.ralrimex.components.PaintType;
import com.ralrimex.components.name_filters.BaseNameFilter;
import com.ralrimex.components.name_filters.BeginsFilter;
import com.ralrimex.components.name_filters.ChartFilter;
import com.ralrimex.components.name_filters.CountryFilter;
import com.ralrimex.components.name_filters.GenderFilter;
import com.ralrimex.components.name_filters.GlobalFilter;
import com.ralrimex.components.name_filters.LengthFilter;
import com.ralrimex.components.name_filters.LettersFilter;
import com.ralrimex.components.name_filters.OriginFilter;
import com.ralrimex.components.name_filters.ReligionFilter;
import com.ralrimex.components.name_filters.SurnameFakeFilter;
import com.ralrimex.db.DataSource;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.TextUtils;
import com.ralrimex.utils.ThemeHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import me.grantland.widget.AutofitTextView;

/**
 * Fragment, which purpose is layouting the Fragments-pages
 */
public class BrowseFragment extends MenuFragment implements View.OnClickListener {

    public static final String TAG = "browse_fragment";

    /**
     * Shared by every instance and kept after the view is destroyed, so filter choices survive
     * recreation; onCreateView creates it only while it is still null.
     */
    private static ArrayList<FilterInfo> sFiltersInfo;

    /**
     * Result of the last query; updateSearchCount shows its size, and search and onResume send it
     * to the child lists.
     */
    private static List<BabyNameGroup> sBabyNameGroups = new ArrayList<>();

    private RecyclerView mFilersRecycler;

    private FiltersAdapter mFiltersAdapter;

    /**
     * Child list that onResume asks to scroll to mScrollName; only used when mScrollName is
     * non-null.
     */
    private BrowseGenderFragment mScrollFragment;

    private String mScrollName;

    /**
     * Delivers BrowseSearchResultData and BrowseScrollData to the child list fragments registered
     * in onCreateView.
     */
    private SourceObserver mObservable = new SourceObserver();

    /**
     * Set by onResumeClicked for two seconds; while set, further resets and the search dialog are
     * ignored.
     */
    boolean mIsSearchWorking = false;

    /**
     * Starts at construction time, so a tap on the search button within 1.5 seconds of creation is
     * ignored too.
     */
    long searchLastClicked = System.currentTimeMillis();

    {
        // Runs on every construction, so creating this fragment also marks the browse menu button
        // as pressed in RootActivity.
        mAnalyticsScreen = AnalyticsEvent.BROWSE_SCREEN;
        mTitleId = R.string.browse;
        RootActivity.mPressedMenuId = R.id.browse_btn;
    }

    /**
     * The name is stored under the gender string as its key; onCreateView only reads the keys "M"
     * and "F", so any other key gives no scroll target.
     */
    public static BrowseFragment newInstance(String scrollName, String gender) {
        BrowseFragment frg = new BrowseFragment();
        Bundle arg = new Bundle();
        arg.putString(gender, scrollName);
        frg.setArguments(arg);
        return frg;
    }

    /**
     * Creates one entry per FilterType in enum order. On large screens both gender lists are
     * shown, so the first entry is dropped. Otherwise that entry gets a gender filter at position
     * 0 for a stored "Male" setting and position 1 for anything else.
     */
    private LinkedList<FilterInfo> buildDefaultFilters(Context cnt) {

        LinkedList<FilterInfo> filterInfos = new LinkedList<FilterInfo>();

        for (int i = 0; i < FilterType.values().length; i ++) {
            FilterInfo info = new FilterInfo();
            info.filterType = FilterType.values()[i];
            filterInfos.add(info);
        }

        if (ThemeHelper.isScreenLarge(null)) {
            filterInfos.removeFirst();
        } else {

            if (filterInfos.getFirst().filter == null) {
                filterInfos.getFirst().filter = FilterInfo.newFilterByType(FilterType.GENDER);
                boolean isMale = mAppSettings.getString("gender").equals("Male");
                filterInfos.getFirst().filter.setPosition(isMale ? 0 : 1);
            }
        }

        return filterInfos;
    }


    @Override
    protected void init() {
        // Uses the f_browse layout, an options menu and the filled navigation bar; both counter
        // texts get the same font and theme colour.
        mSettings.layoutId = R.layout.f_browse;
        mSettings.hasOptionMenu = true;
        mSettings.needToFillNavigationBar = true;

        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf",
                R.id.count_of_names_txt, R.id.amount_of_names_txt);

        mSettings.buildTheme(
                new int[]{R.id.count_of_names_txt, R.id.amount_of_names_txt},
                new int[]{R.attr.theme_color, R.attr.theme_color},
                new PaintType[]{PaintType.TEXT_COLOR, PaintType.TEXT_COLOR});
    }

    /**
     * Shows matches against the total as two texts. For example, 1234 matches out of 56789 names
     * shows "1,234/" and the names string filled with "56,789"; Locale.US fixes the comma grouping
     * whatever the device locale.
     */
    private void updateSearchCount() {
        String countOfNames = NumberFormat.getNumberInstance(Locale.US).format(sBabyNameGroups.size());
        mSettings.aq().id(R.id.count_of_names_txt).text(countOfNames+"/");

        countOfNames = NumberFormat.getNumberInstance(Locale.US).format(DataSource.countFor(null));
        // TODO: should be refactored according to plural quantity
        mSettings.aq().id(R.id.amount_of_names_txt).text(getString(R.string.names, countOfNames));
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    public static BrowseFragment newInstance() {
        BrowseFragment pageFragment = new BrowseFragment();
        return pageFragment;
    }

    /**
     * The home button carries the search icon (see initActionBar), so a tap opens the search
     * dialog. It is skipped while a reset is locked and when the last opening was 1.5 seconds ago
     * or less. For example, taps at 0 ms and 1000 ms open one dialog, and a third tap at 1600 ms
     * opens another. Math.abs keeps a clock set backwards from blocking the button.
     */
    @Override
    protected void onHomeClicked() {

        if (!mIsSearchWorking) {
            if (Math.abs(System.currentTimeMillis() - searchLastClicked) > 1500) {
                showSearch();

                searchLastClicked = System.currentTimeMillis();
            }
        }
    }

    private void showSearch() {
        FragmentNavigator.Dialog.showSearchDialog(getChildFragmentManager());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_browse, menu);
    }

    /**
     * Handles only the reset item; all other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected;

        switch (item.getItemId()) {

            case R.id.reset_item:
                onResetClicked();
                isSelected = true;
                break;

            default:
                isSelected = super.onOptionsItemSelected(item);
        }

        return isSelected;
    }

    /**
     * Replaces the up arrow with the search icon; onResume sets the same again each time the
     * fragment returns.
     */
    @Override
    protected void initActionBar(ActionBar bar) {
        super.initActionBar(bar);
        bar.setHomeAsUpIndicator(R.drawable.btn_search);
        // Show the Up button in the action bar.
        bar.setDefaultDisplayHomeAsUpEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Disables all filters and queries again, then keeps mIsSearchWorking set for 2000 ms through
     * mHandler, so a second reset or a search tap within that time does nothing.
     */
    public void onResetClicked() {
        LogUtil.d(FavoritesFragment.class, "Reset clicked...");

        if (!mIsSearchWorking) {
            mIsSearchWorking = true;

            resetFilters();
            search(mSettings.aq().getContext());

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // User cannot reset data more than once per 2 seconds
                    mIsSearchWorking = false;
                }
            }, 2000);
        }
    }

    /**
     * Static, so it can run without a view. It disables every filter and empties the result but
     * keeps the list and its order, so the next onCreateView queries with no filters enabled.
     */
    public static void resetFragment() {
        if (sFiltersInfo != null) {
            for (FilterInfo info : sFiltersInfo) {
                info.disable();
            }
        }
        sBabyNameGroups =  new ArrayList<BabyNameGroup>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: the strip and arrows are set up first, then the filters, the query and
        // the observers, and setChanged goes last so the first onResume notification gets through.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mFilersRecycler = (RecyclerView)rootView.findViewById(R.id.filter_recycler_view);
        mFiltersAdapter = new FiltersAdapter();
        mFilersRecycler.setAdapter(mFiltersAdapter);
        mFilersRecycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFilersRecycler.setLayoutManager(layoutManager);

        // The arrow listeners only read sFiltersInfo when tapped or scrolled, so it is fine that
        // the list may still be null here.
        setFilterArrows();
        // May show the previous static result; the count is refreshed again after the query below.
        updateSearchCount();

        if (sFiltersInfo == null) {

            sFiltersInfo = new ArrayList<FilterInfo>();
            sFiltersInfo.addAll(buildDefaultFilters(container.getContext()));
        } else {
            // On small screens the gender setting may differ from the kept gender filter, so its
            // position is synced again: 0 for "Male", 1 otherwise.
            if (!ThemeHelper.isScreenLarge(getResources())) {
                FilterInfo info = sFiltersInfo.get(0);
                if (info.filter instanceof GenderFilter) {
                    info.filter.setPosition(mAppSettings.getString("gender").equals("Male") ? 0 : 1);
                    info.setFilter(info.filter);
                }
            }
        }

        updateCounters();

        // A fresh creation falls back to the arguments from newInstance for the scroll target.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // The static gender flag is set from the current setting before the enabled filters are
        // used in the query.
        GenderFilter.GENDER = mAppSettings.getString("gender").equals("Male");
        sBabyNameGroups = DataSource.babiesList(rootView.getContext(), FilterInfo.enabledFilters(sFiltersInfo));
        mFilersRecycler.scrollToPosition(0);
        // Drops the child lists from any earlier view, so only the ones found in this layout get
        // results.
        mObservable.deleteObservers();

        if (ThemeHelper.isScreenLarge(null)) {

            // Large screens hold separate male and female lists. A saved "M" entry scrolls the
            // male list and an "F" entry the female one; with neither, mScrollName stays null and
            // nothing is scrolled.
            BrowseMaleFragment male = (BrowseMaleFragment) getChildFragmentManager().findFragmentById(R.id.browse_male_fragment);
            BrowseFemaleFragment female = (BrowseFemaleFragment) getChildFragmentManager().findFragmentById(R.id.browse_female_fragment);

            mObservable.addObserver(male);
            mObservable.addObserver(female);

            // Pick the name to scroll to (and its list) from the saved state or the arguments
            if (savedInstanceState != null) {

                if (savedInstanceState.containsKey("M")) {
                    mScrollFragment = male;
                    mScrollName = savedInstanceState.getString("M");
                } else if (savedInstanceState.containsKey("F")) {
                    mScrollFragment = female;
                    mScrollName = savedInstanceState.getString("F");
                }
            }

        } else {

            // Small screens hold one gender list, so it becomes the scroll target whichever key is
            // present.
            BrowseGenderFragment gender = (BrowseGenderFragment) getChildFragmentManager().findFragmentById(R.id.browse_gender_fragment);
            mObservable.addObserver(gender);
            if (savedInstanceState != null) {
                mScrollFragment = gender;

                if (savedInstanceState.containsKey("M")) {
                    mScrollName = savedInstanceState.getString("M");
                } else if (savedInstanceState.containsKey("F")) {
                    mScrollName = savedInstanceState.getString("F");
                }
            }
        }

        updateSearchCount();
        // java.util.Observable only notifies after setChanged, and each notify clears the flag.
        // Setting it here makes the next onResume deliver the result; later resumes deliver
        // nothing until search sets the flag again.
        mObservable.setChanged();
        // The unlock button is visible only while no "purchase_state" is stored; a tap opens the
        // purchase screen only while the fragment is attached to an activity.
        mSettings.aq().id(R.id.unlock_btn).visibility(mAppSettings.getString("purchase_state", null) == null ? View.VISIBLE : View.INVISIBLE).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    ActivityNavigator.showPurchase((BaseActivity) getActivity());
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ContentValues data = new ContentValues();
        data.put("use_alphabet", shouldShowAlphabet(sFiltersInfo));

        // Sends the result before scrolling, so the list already holds the names when
        // setPositionToName runs.
        mObservable.notifyObservers(new BrowseSearchResultData(sBabyNameGroups, data));

        if (mScrollName != null) {
            mScrollFragment.setPositionToName(mScrollName);
        }

        getRootActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_search);
        // Show the Up button in the action bar.
        getRootActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getRootActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!getRootActivity().isNavigationVisible()) {
            getRootActivity().showNavigationPanel(false);
        }

        RootActivity.mPressedMenuId = R.id.browse_btn;

        checkFiltersVisibility();

        // Checked again on every resume, so the button follows the stored purchase state.
        mSettings.aq().id(R.id.unlock_btn).visibility(mAppSettings.getString("purchase_state", null) == null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Removes the child list fragments declared in the layout, so inflating the layout again does
     * not meet fragments with the same ids still registered. commitAllowingStateLoss lets this run
     * even after the state has been saved.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ThemeHelper.isScreenLarge(null)) {
            Fragment maleFrg = getChildFragmentManager().findFragmentById(R.id.browse_male_fragment);
            if (maleFrg != null) {
                getChildFragmentManager().beginTransaction().remove(maleFrg).commitAllowingStateLoss();
            }
            Fragment femaleFrg = getChildFragmentManager().findFragmentById(R.id.browse_female_fragment);
            if (femaleFrg != null) {
                getChildFragmentManager().beginTransaction().remove(femaleFrg).commitAllowingStateLoss();
            }
        } else {
            Fragment genderFrg = getChildFragmentManager().findFragmentById(R.id.browse_gender_fragment);
            if (genderFrg != null) {
                getChildFragmentManager().beginTransaction().remove(genderFrg).commitAllowingStateLoss();
            }
        }
    }

    private void updateCounters() {
        if (mAppSettings.getString("gender").equals("Male")) {
        }
    }

    /**
     * Each strip item sends its click here (see NameViewHolder), and its adapter position indexes
     * sFiltersInfo. An existing filter is reused so it keeps its current choice; otherwise a new
     * one is made for the type. Non-button filters open a chooser dialog, and button filters
     * toggle at once.
     */
    @Override
    public void onClick(View v) {
        final int position = mFilersRecycler.getChildAdapterPosition(v);
        final FilterInfo filterInfo = sFiltersInfo.get(position);

        LogUtil.d(BrowseFragment.class, "Filter clicked: "+position);

        final BaseNameFilter baseFilter = filterInfo.filter != null ? filterInfo.filter : FilterInfo.newFilterByType(filterInfo.filterType);
        if (!baseFilter.isButton()) {

            final BaseNameFilter selectedFilter = baseFilter;

            DialogHelper.showFilterChooserDialog((BaseActivity)getActivity(), filterInfo.filterType.title, baseFilter, new DialogHelper.PositionCallback() {
                @Override
                public void onSelect(int position) {

                    // Position 0 in the chooser disables the filter, but it still records the
                    // chosen value on the shared FilterType.
                    selectedFilter.setPosition(position);
                    filterInfo.filter = selectedFilter;

                    if (selectedFilter instanceof ChartFilter) {
                        ChartFilter filter = (ChartFilter) selectedFilter;

                        // A chart filter reads its location from the stored country setting as an
                        // ISO code, and this goes into a static field shared by every chart
                        // filter.
                        ChartFilter.mSettingsLocation = TextUtils.getISOByCountry(mAppSettings.getString("country"));
                    }

                    if (position == 0) {
                        filterInfo.disable();
                    }
                    // currentText and currentIcon are fields on the FilterType enum constant, so
                    // they are shared by every entry and instance of that type.
                    if (selectedFilter.isText()) {
                        filterInfo.filterType.currentText = selectedFilter.getSelectedValue();
                    } else {
                        filterInfo.filterType.currentIcon = selectedFilter.getSelectedResource();
                    }

                    if (selectedFilter instanceof CountryFilter) {
                        AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.BROWSE_COUNTRY_PICKER);
                    } else if (selectedFilter instanceof OriginFilter) {
                        AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.BROWSE_FILTER_ORIGIN);
                    } else if (selectedFilter instanceof GlobalFilter) {
                        AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.BROWSE_FILTER_GLOBAL);
                    } else if (selectedFilter instanceof ChartFilter) {
                        AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.BROWSE_FILTER_CHART);
                    } else if (selectedFilter instanceof BeginsFilter) {
                        AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.BROWSE_FILTER_BEGIN_WITH);
                    } else if (selectedFilter instanceof LengthFilter) {
                        AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.BROWSE_FILTER_LENGTH);
                    } else if (selectedFilter instanceof ReligionFilter) {
                        AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.BROWSE_FILTER_RELIGION);
                    } else if (selectedFilter instanceof LettersFilter) {
                        AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.BROWSE_FILTER_LETTERS);
                    }

                    // Lets the chosen filter adjust the other entries before they are sorted and
                    // queried.
                    selectedFilter.syncDependency(sFiltersInfo);

                    reorder();
                    sortByOrder();
                    search(v.getContext());
                    mFilersRecycler.getAdapter().notifyDataSetChanged();
                }
            });

        } else {

            // Filters that cannot be enabled show their notification instead, but the strip is
            // still sorted and redrawn below.
            if (baseFilter.canEnable(v.getContext())) {
                LogUtil.d(BrowseFragment.class, "Toggle button");

                // A toggle result of zero detaches the filter, which leaves it disabled. The
                // gender filter stays attached whatever the result, because one of the two genders
                // is always selected.
                if (baseFilter.toggle(mAppSettings) != 0 || baseFilter instanceof GenderFilter) {
                    filterInfo.filter = baseFilter;
                } else {
                    filterInfo.filter = null;
                }

                filterInfo.filterType.currentText = baseFilter.getSelectedValue();
                filterInfo.filterType.currentIcon =  baseFilter.getSelectedResource();

                // Switching gender changes the stored setting through the root activity, then the
                // theme and the static gender flag follow it. The adapter is redrawn so the title
                // and value colours match.
                if (baseFilter instanceof GenderFilter) {
                    // flip gender
                    getRootActivity().onGenderChangeClicked(getFragmentTag());

                    int genderStyle = mAppSettings.getString("gender", "Male").equals("Male") ? R.style.MaleTheme : R.style.FemaleTheme;
                    mSettings.applyTheme(genderStyle, (BaseActivity) getActivity());

                    GenderFilter.GENDER = mAppSettings.getString("gender").equals("Male");

                    mFiltersAdapter.notifyDataSetChanged();

                    AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.BROWSE_FILTER_GENDER);
                }

                if (baseFilter instanceof SurnameFakeFilter) {
                    AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.TOGGLE_SURNAME);
                }

                search(v.getContext());

            } else {
                baseFilter.showNotification(getRootActivity());
            }

            reorder();
            sortByOrder();

            mFilersRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Queries with the enabled filters, updates the counts, returns the strip to its start and
     * notifies the child lists. setChanged is needed first, or Observable would not deliver the
     * result.
     */
    private void search(Context context) {
        sBabyNameGroups = DataSource.babiesList(context, FilterInfo.enabledFilters(sFiltersInfo));
        updateSearchCount();

        mFilersRecycler.scrollToPosition(0);

        mObservable.setChanged();

        ContentValues data = new ContentValues();
        data.put("use_alphabet", shouldShowAlphabet(sFiltersInfo));

        mObservable.notifyObservers(new BrowseSearchResultData(sBabyNameGroups, data));

        AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.BROWSE_SEARCH);
    }

    /**
     * Returns true only when every attached filter allows the alphabet; once false it stays false,
     * and with no attached filters it is true. For example, attached filters with useAlphabet
     * true, false and true give false.
     */
    private boolean shouldShowAlphabet(ArrayList<FilterInfo> sFiltersInfo) {
        boolean should = true;
        for (FilterInfo info : sFiltersInfo) {

            if (info.filter != null) {
                if (!should || !info.filter.useAlphabet) {
                    should = false;
                } else {
                    should = true;
                }
            }
        }

        return should;
    }

    /**
     * Needs the view, because it redraws the strip through mFilersRecycler before querying.
     */
    public void resetFilters() {

        for (FilterInfo info : sFiltersInfo) {
            info.disable();
        }

        reorder();
        sortByOrder();
        mFilersRecycler.getAdapter().notifyDataSetChanged();

        search(getContext());
    }

    /**
     * Gives each attached filter its current index as its order; detached filters keep their old
     * order. For example, orders 7, 3 and 9 with only the third attached become 7, 3 and 2.
     * sortByOrder then puts that third filter first, then the second, then the first.
     */
    private static void reorder() {
        int index = 0;
        for (; index < sFiltersInfo.size(); index ++) {
            FilterInfo info = sFiltersInfo.get(index);
            if (info.filter != null) {
                info.order = index;
            }
        }
    }

    /**
     * Sorts ascending by order; Collections.sort is stable, so entries with equal order keep their
     * relative positions.
     */
    private static void sortByOrder() {
        Collections.sort(sFiltersInfo, new Comparator<FilterInfo>() {
            @Override
            public int compare(FilterInfo lhs, FilterInfo rhs) {
                return lhs.order - rhs.order;
            }
        });
    }

    /**
     * Hides the left arrow when the first filter is visible and the right arrow when the last one
     * is. With nine filters, a last visible position of 8 hides the right arrow.
     */
    private void checkFiltersVisibility() {

        int firstVisiblePos = ((LinearLayoutManager)mFilersRecycler.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisiblePos = ((LinearLayoutManager)mFilersRecycler.getLayoutManager()).findLastVisibleItemPosition();

        mSettings.aq().id(R.id.filter_arrow_left).visibility(firstVisiblePos == 0 ? View.GONE : View.VISIBLE);
        mSettings.aq().id(R.id.filter_arrow_right).visibility(lastVisiblePos == sFiltersInfo.size() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * The left arrow scrolls to the first filter and the right arrow to the last. The scroll
     * listener then updates the arrows by the same rule as checkFiltersVisibility.
     */
    private void setFilterArrows() {

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.filter_arrow_left:
                        mFilersRecycler.smoothScrollToPosition(0);
                        break;
                    case R.id.filter_arrow_right:
                        mFilersRecycler.smoothScrollToPosition(sFiltersInfo.size() - 1);
                        break;
                }
            }
        };

        mSettings.aq().id(R.id.filter_arrow_left).clicked(listener);
        mSettings.aq().id(R.id.filter_arrow_right).clicked(listener);

        mFilersRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisiblePos = ((LinearLayoutManager)mFilersRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                int lastVisiblePos = ((LinearLayoutManager)mFilersRecycler.getLayoutManager()).findLastVisibleItemPosition();

                mSettings.aq().id(R.id.filter_arrow_left).visibility(firstVisiblePos == 0 ? View.GONE : View.VISIBLE);
                mSettings.aq().id(R.id.filter_arrow_right).visibility(lastVisiblePos == sFiltersInfo.size() - 1 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Passes the name and gender to every registered list; each list decides whether the target is
     * its own.
     */
    public void scrollTo(String scrollName, String gender) {
        mObservable.setChanged();
        mObservable.notifyObservers(new BrowseScrollData(scrollName, gender));
    }

    /**
     * Observable.setChanged is protected in java.util. Overriding it here puts it in this package,
     * so the enclosing fragment can call it before notifying.
     */
    private class SourceObserver extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Every item view sends its clicks to the fragment's onClick. The value text auto-fits between
     * 8 and 18 sp.
     */
    private class NameViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        AutofitTextView value;
        ImageView icon;
        ImageView currentIcon;

        public NameViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.filter_title);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            currentIcon = (ImageView)itemView.findViewById(R.id.filter_icon);
            value = (AutofitTextView)itemView.findViewById(R.id.filter_value);

            itemView.setOnClickListener(BrowseFragment.this);

            value.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            value.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }

    /**
     * Renders sFiltersInfo directly, so any change to that list needs notifyDataSetChanged.
     * getItemCount reads the static list, which onCreateView fills before the strip is first laid
     * out.
     */
    private class FiltersAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the layout params are set here: a fixed width of 70 dp
            // (700 / 10) and a wrapped height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, null);

            int width = AQUtility.dip2pixel(view.getContext(), 700f / 10f);
            int height = AQUtility.dip2pixel(view.getContext(), 1200f / 10f);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            view.requestLayout();

            TextUtils.setTypeface(parent.getContext(), "fonts/HelveticaNeueCyr-Roman.otf", view.findViewById(R.id.filter_title));

            return new NameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NameViewHolder hld = (NameViewHolder)holder;

            FilterInfo info = sFiltersInfo.get(position);
            hld.title.setText(info.filterType.title);

            // Colours come from the current gender setting, so a gender switch only shows after
            // the adapter is redrawn.
            int titleColor = mAppSettings.getString("gender").equals("Male")? R.color.gray_base:R.color.white;
            int valueColor = mAppSettings.getString("gender").equals("Male")? R.color.male:R.color.female;
            hld.title.setTextColor(getResources().getColor(titleColor));
            hld.value.setTextColor(getResources().getColor(valueColor));

            if (info.filter != null) {

                if (info.filter.isText()) {

                    // Length, religion and origin are capped at 12 sp. Every other type is set
                    // back to 18 sp, because recycled holders keep the last cap.
                    if (info.filterType == FilterType.LENGTH || info.filterType == FilterType.RELIGION || info.filterType == FilterType.ORIGIN) {
                        hld.value.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    } else {
                        hld.value.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    }

                    hld.value.setText(info.filter.getSelectedValue());
                    hld.currentIcon.setVisibility(View.INVISIBLE);
                    hld.value.setVisibility(View.VISIBLE);
                } else {
                    hld.currentIcon.setImageResource(info.filter.getSelectedResource());
                    hld.value.setVisibility(View.INVISIBLE);
                    hld.currentIcon.setVisibility(View.VISIBLE);
                }
                hld.icon.setImageResource(R.drawable.btn_charts_white_circle_p);
            } else {
                hld.currentIcon.setVisibility(View.INVISIBLE);
                hld.value.setVisibility(View.INVISIBLE);
                hld.icon.setImageResource(info.filterType.defaultIcon);
            }
        }

        @Override
        public int getItemCount() {
            return sFiltersInfo.size();
        }
    }

}
