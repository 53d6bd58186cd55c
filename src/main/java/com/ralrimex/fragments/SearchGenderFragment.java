/*
 * Lists search results in an expandable RecyclerView and receives new result lists as an Observer
 * of the search dialog. onCreateView wraps a SearchListAdapter in the expandable item manager and
 * attaches a touch guard. Until the first update, the adapter uses an empty list. update swaps the
 * adapter's data provider; subclasses override it and use getNamesByGender to keep a single
 * gender. registerParent stores the dialog so that closeParent can close it; before registration,
 * closeParent does nothing.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.adapters.SearchListAdapter;
import com.ralrimex.components.BabyNameGroup;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SearchGenderFragment extends BaseFragment implements Observer {
    public static final String TAG = "search_gender_fragment";
    /**
     * Protected so that gender subclasses can recolour and refresh the list in their own update.
     */
    protected RecyclerView mRecyclerView;
    /**
     * Holds the inner SearchListAdapter that updateProvider targets; the RecyclerView itself holds
     * the wrapped adapter.
     */
    protected RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    /**
     * Set by registerParent; stays null until the dialog registers this fragment.
     */
    private SearchDialogFragment mParent;
    private int mListHeight = 0;

    /**
     * Starts empty, so the first adapter shows no rows until a result list arrives.
     */
    protected ArrayList<BabyNameGroup> mBabyNameGroups = new ArrayList<>();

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
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Passing null gives the manager no saved expand or collapse state to restore.
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(null);
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while item animations run.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);
        // The adapter is built from the current group list and also receives this fragment and the
        // activity.
        mAdapter = new SearchListAdapter(mRecyclerViewExpandableItemManager, new SearchListAdapter.SearchDataProvider(mBabyNameGroups, getActivity()), 0, (BaseActivity) getActivity(), this);
        // Wrapping must happen before setAdapter, because the wrapped adapter is the one attached
        // to the RecyclerView.
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        // Both managers are attached to the same RecyclerView after its adapter has been set.
        mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);

        return view;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof ArrayList) {
            BaseActivity activity = (BaseActivity) getActivity();
            // Needs both an attached activity and a created view; otherwise the result is dropped.
            if (activity != null && mRecyclerView != null) {
                // This local variable shadows the field, so the field keeps its previous list and
                // the whole unfiltered result is shown.
                ArrayList<BabyNameGroup> mBabyNameGroups = (ArrayList<BabyNameGroup>) o;
                if (mBabyNameGroups.size() == 0) {
                    mRecyclerView.setBackgroundColor(getResources().getColor(R.color.transparent));
                } else {
                    mRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                }
                SearchListAdapter.SearchDataProvider provider = new SearchListAdapter.SearchDataProvider(mBabyNameGroups, activity);
                if (mAdapter != null) {
                    ((SearchListAdapter) mAdapter).updateProvider(provider, 0);
                    mRecyclerView.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Builds a new list of the groups whose gender matches exactly, case-sensitively. For "M" and
     * input [M, F, M], two groups are returned; a null input gives an empty list.
     */
    protected ArrayList<BabyNameGroup> getNamesByGender(ArrayList<BabyNameGroup> names, String gender) {
        ArrayList<BabyNameGroup> genderNames = new ArrayList<>();
        if (names != null) {
            for (BabyNameGroup n : names) {
                if (n.gender.equals(gender)) {
                    genderNames.add(n);
                }
            }
        }
        return genderNames;
    }

    /**
     * Does nothing if no dialog has been registered.
     */
    public void closeParent() {
        if (mParent != null) {
            mParent.onCloseClicked();
        }
    }

    public void registerParent(SearchDialogFragment parent) {
        mParent = parent;
    }
}
