/*
 * Shows the videos page in a web view inside an activity, with an up arrow in the action bar.
 * Pressing home pops this fragment off the back stack.
 */
package com.ralrimex.fragments;

import android.support.v7.app.ActionBar;

import com.ralrimex.R;

public class WatchVideosFragment extends WebViewFragment {
    public static final String TAG = "watch_videos_fragment";

    public WatchVideosFragment() {
        // The constructor sets the page and title resource before init() and the parent's setup
        // read them.
        URL = "http://www.videos.example/video/";
        mTitleId = R.string.watch_our_videos;
    }

    @Override
    protected void init() {
        super.init();
        mSettings.layoutId = R.layout.f_webview_in_activity;
        mSettings.hasOptionMenu = true;
    }

    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);

        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void onHomeClicked() {
        super.onHomeClicked();
        getFragmentManager().popBackStackImmediate();
    }

    public static final WatchVideosFragment newInstance() {
        return new WatchVideosFragment();
    }
}
