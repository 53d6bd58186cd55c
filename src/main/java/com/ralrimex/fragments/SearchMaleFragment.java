/*
 * Male-only version of the gender search list. It keeps the base layout and list setup, but each
 * broadcast result list is filtered to groups whose gender is "M" before the adapter gets a new
 * data provider.
 */
package com.ralrimex.fragments;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.adapters.SearchListAdapter;
import com.ralrimex.components.BabyNameGroup;

import java.util.ArrayList;
import java.util.Observable;

public class SearchMaleFragment extends SearchGenderFragment {
    public static final String TAG = "search_male_fragment";

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    public static final SearchMaleFragment newInstance() {
        return new SearchMaleFragment();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Anything other than an ArrayList, such as the dialog passed at start-up, is ignored.
        if (o instanceof ArrayList) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                ArrayList<BabyNameGroup> names = (ArrayList<BabyNameGroup>) o;
                // Stores the filtered list in the inherited field. Given groups with genders M, F,
                // M, two are kept.
                mBabyNameGroups = getNamesByGender(names, "M");
                if (mRecyclerView != null) {
                    // An empty result makes the list background transparent; any result makes it
                    // white.
                    if (mBabyNameGroups.size() == 0) {
                        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    } else {
                        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
                SearchListAdapter.SearchDataProvider provider = new SearchListAdapter.SearchDataProvider(mBabyNameGroups, activity);
                if (mAdapter != null) {
                    ((SearchListAdapter) mAdapter).updateProvider(provider, 0);
                    // The list returns to the first item so each new search shows its top entries.
                    mRecyclerView.scrollToPosition(0);
                }
            }
        }
    }
}
