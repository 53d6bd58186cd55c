/*
 * Blog screen built on WebViewFragment, set up like the credits screen with a title, page address,
 * in-activity layout, options menu and up arrow. The difference is that home pops this fragment's
 * back stack instead of triggering the activity's back handling.
 */
package com.ralrimex.fragments;

import android.support.v7.app.ActionBar;

import com.ralrimex.R;

public class DailyBlogFragment extends WebViewFragment {

    public static final String TAG = "daily_blog_fragment";

/*
 - ================================================================================================
 - Constructor & initialization ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    public DailyBlogFragment() {
        // Set in the constructor, so the page address and title exist before any lifecycle method
        // runs.
        URL = "http://www.publisher.example/blog/";
        mTitleId = R.string.visit_daily_blog;
    }

/*
 - ================================================================================================
 - Factory methods ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    public static final DailyBlogFragment newInstance() {
        return new DailyBlogFragment();
    }

/*
 - ================================================================================================
 - Overridden methods ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    @Override
    protected void init() {
        super.init();
        // Applied after super.init, so this layout and the menu flag take precedence over any
        // values set there.
        mSettings.layoutId = R.layout.f_webview_in_activity;
        mSettings.hasOptionMenu = true;
    }

    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        // The up arrow is needed for onHomeClicked to be reachable from the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void onHomeClicked() {
        super.onHomeClicked();
        // The pop runs synchronously, so the previous fragment is restored before this returns.
        // With an empty back stack it does nothing and returns false.
        getFragmentManager().popBackStackImmediate();
    }

}
