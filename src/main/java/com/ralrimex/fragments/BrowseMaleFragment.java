/*
 * Shows the male list of the browse screen. It reacts to observed events in update: a search
 * result rebuilds the name groups for gender "M", sets the alphabet "list" visibility and resets
 * the list to the top. A scroll request tagged "M" jumps to the named entry. It differs from the
 * female variant only in the gender code and in a factory that can carry a starting name in the
 * fragment arguments. The list fields it updates are held by the superclass.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.view.View;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.adapters.BrowseListAdapter;
import com.ralrimex.components.BrowseScrollData;
import com.ralrimex.components.BrowseSearchResultData;

import java.util.Observable;

public class BrowseMaleFragment extends BrowseGenderFragment {

    public static final String TAG = "browse_male_fragment";

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

/*
 - ================================================================================================
 - Factory methods ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    public static BrowseMaleFragment newInstance() {
        return new BrowseMaleFragment();
    }

    /**
     * The name goes into the fragment arguments under the key "scrollName". Arguments set before
     * the fragment is attached are kept when the system recreates it.
     */
    public static BrowseMaleFragment newInstance(String scrollName) {
        BrowseMaleFragment result = new BrowseMaleFragment();
        Bundle args = new Bundle();
        args.putString("scrollName", scrollName);
        result.setArguments(args);
        return result;
    }

/*
 - ================================================================================================
 - Interface Observer (update)
 - ================================================================================================
 */

    @Override
    public void update(Observable observable, Object data) {
        // A search result replaces the whole list. The alphabet flag and the "list" visibility are
        // both read from "use_alphabet" in the result's content values.
        if (data instanceof BrowseSearchResultData) {
            BaseActivity activity = (BaseActivity) getActivity();
            // Skipped while the fragment is detached, because the provider below is built with the
            // activity.
            if (activity != null) {
                BrowseSearchResultData browseSearchResultData = (BrowseSearchResultData) data;
                mShowAlphabet = browseSearchResultData.getContentValues().getAsBoolean("use_alphabet");
                // INVISIBLE keeps the view's layout space, so hiding the alphabet does not move
                // the list.
                mSettings.aq().id(R.id.list).visibility(mShowAlphabet ? View.VISIBLE : View.INVISIBLE);
                mBabyNameGroups = getNamesByGender(browseSearchResultData.getRalriMex(), "M");
                // Before the adapter exists, only mBabyNameGroups is updated. Afterwards a new
                // provider replaces the adapter's data and the list jumps to position 0, so it
                // does not keep the offset from the old result.
                if (mAdapter != null) {
                    BrowseListAdapter.BrowseDataProvider provider = new BrowseListAdapter.BrowseDataProvider(mBabyNameGroups, activity);
                    ((BrowseListAdapter) mAdapter).updateProvider(provider, 0);
                    mRecyclerView.scrollToPosition(0);
                }
            }
        } else if (data instanceof BrowseScrollData) {
            BrowseScrollData scrollData = (BrowseScrollData) data;
            // Both gender fragments receive the same scroll events, so only a request for "M"
            // moves this list.
            if ("M".equals(scrollData.gender)) {
                setPositionToName(scrollData.scrollName);
            }
        }
    }
}
