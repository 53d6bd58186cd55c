/*
 * Builds an expandable RecyclerView of name groups and keeps it in step with search results pushed
 * through Observer.update. A BrowseSearchResultData replaces the group list, toggles the alphabet
 * index and gives the adapter a new provider, while a BrowseScrollData scrolls to a name. The
 * adapter works in group indices, and the expandable item manager translates them to flat list
 * positions, so scrolling must go through the manager.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.adapters.BrowseListAdapter;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BrowseScrollData;
import com.ralrimex.components.BrowseSearchResultData;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Browse list of one pane. The base class shows every group it is sent, unfiltered, and the
 * subclasses filter by gender. Search results and scroll requests arrive through the Observable.
 */
public class BrowseGenderFragment extends BaseFragment implements Observer {
    /**
     * Tag returned by getFragmentTag, used to find this fragment in the fragment manager.
     */
    public static final String TAG = "browse_gender_fragment";
    protected RecyclerView mRecyclerView;
    protected RecyclerView.Adapter mAdapter;
    /**
     * Replaced, not edited, by each search result; setPositionToName searches whatever list is
     * current.
     */
    protected List<BabyNameGroup> mBabyNameGroups = new ArrayList<>();
    /**
     * Kept across view rebuilds, so a recreated view shows the index as the last result set it.
     */
    protected boolean mShowAlphabet;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;

    @Override
    protected void init() {
        mSettings.layoutId = R.layout.f_browse_gender;
        mSettings.retainInstance = false;
        mSettings.needToFillNavigationBar = true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.names_recycler_view);
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(null);
        RecyclerViewTouchActionGuardManager touchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Vertical scrolling is blocked while expand and collapse animations run.
        touchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchActionGuardManager.setEnabled(true);
        // mAdapter is the BrowseListAdapter itself, so that update can swap its provider.
        mAdapter = new BrowseListAdapter(mRecyclerViewExpandableItemManager, new BrowseListAdapter.BrowseDataProvider(mBabyNameGroups, getActivity()), 0, (BaseActivity) getActivity(), this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The RecyclerView gets the manager's wrapper around mAdapter, which inserts child rows
        // for expanded groups.
        mRecyclerView.setAdapter(mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter));
        mRecyclerView.setHasFixedSize(false);
        touchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);
        // INVISIBLE rather than GONE keeps the index's space in the layout.
        mSettings.aq().id(R.id.list).visibility(mShowAlphabet ? View.VISIBLE : View.INVISIBLE);

        return view;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof BrowseSearchResultData) {
            BaseActivity activity = (BaseActivity) getActivity();
            // A result that arrives while the fragment is detached is dropped, and the list keeps
            // its old data.
            if (activity != null) {
                BrowseSearchResultData browseSearchResultData = (BrowseSearchResultData) data;
                // The result's content values carry the flag for showing the alphabet index.
                mShowAlphabet = browseSearchResultData.getContentValues().getAsBoolean("use_alphabet");
                mSettings.aq().id(R.id.list).visibility(mShowAlphabet ? View.VISIBLE : View.INVISIBLE);
                // A null result list becomes an empty one, so the adapter and name lookups never
                // see null.
                mBabyNameGroups = browseSearchResultData.getRalriMex() != null ? browseSearchResultData.getRalriMex() : new ArrayList<BabyNameGroup>();
                // Before onCreateView there is no adapter; the stored list is used when the view
                // is built.
                if (mAdapter != null) {
                    ((BrowseListAdapter) mAdapter).updateProvider(new BrowseListAdapter.BrowseDataProvider(mBabyNameGroups, activity), 0);
                    // A new result always starts at the top.
                    mRecyclerView.scrollToPosition(0);
                }
            }
        } else if (data instanceof BrowseScrollData) {
            // Scroll requests search the list as it currently stands.
            setPositionToName(((BrowseScrollData) data).scrollName);
        }
    }

    /**
     * Keeps groups whose gender equals the code exactly. A null list gives an empty list.
     */
    protected List<BabyNameGroup> getNamesByGender(List<BabyNameGroup> names, String gender) {
        List<BabyNameGroup> genderNames = new ArrayList<>();
        if (names != null) {
            for (BabyNameGroup n : names) {
                // An exact, case-sensitive comparison of the gender code.
                if (n.gender.equals(gender)) {
                    genderNames.add(n);
                }
            }
        }
        return genderNames;
    }

    /**
     * Scrolls to the first group whose common name is name. Does nothing when it is not listed.
     */
    public void setPositionToName(String name) {
        if (mRecyclerView == null || name == null) {
            return;
        }
        for (int i = 0; i < mBabyNameGroups.size(); i++) {
            // Only the first matching group is used.
            if (name.equals(mBabyNameGroups.get(i).getCommonName().name)) {
                long packedPosition = RecyclerViewExpandableItemManager.getPackedPositionForGroup(i);
                // The flat position counts child rows of expanded groups: if group 0 is expanded
                // with three children, group 1 is at flat position 4.
                mRecyclerView.scrollToPosition(mRecyclerViewExpandableItemManager.getFlatPosition(packedPosition));
                break;
            }
        }
    }
}
