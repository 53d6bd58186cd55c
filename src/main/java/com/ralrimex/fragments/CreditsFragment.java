/*
 * Credits screen built on WebViewFragment. The constructor sets the title and page address. init
 * switches to the in-activity web view layout with an options menu. The action bar gets an up
 * arrow that acts like the system back key. The second factory sets the top padding visibility and
 * whether the navigation bar area is filled.
 */
package com.ralrimex.fragments;

import android.support.v7.app.ActionBar;
import android.view.View;

import com.ralrimex.R;

public class CreditsFragment extends WebViewFragment {

    public static final String TAG = "credits_fragment";

/*
 - ================================================================================================
 - Constructor & initialization ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    public CreditsFragment() {
        // Set in the constructor, so the title and address are in place before init or any other
        // lifecycle call of the superclass.
        mTitleId = R.string.credits;
        URL = "http://publisher.example/credits/Android_RalriMex.html";
    }

/*
 - ================================================================================================
 - Overridden methods ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    @Override
    protected void init() {
        // super.init runs first, so the menu flag and layout set here take precedence over any
        // values it chose.
        super.init();
        mSettings.hasOptionMenu = true;
        mSettings.layoutId = R.layout.f_webview_in_activity;
    }

    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);
        // Shows the up arrow with the given back drawable, so the home button can act as back.
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void onHomeClicked() {
        super.onHomeClicked();
        // Delegating to the activity's back handling lets the activity decide whether to pop a
        // fragment or finish.
        getActivity().onBackPressed();
    }

/*
 - ================================================================================================
 - Factory methods ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    public static CreditsFragment newInstance() {
        return new CreditsFragment();
    }

    /**
     * hideTopPadding true gives View.GONE for the top padding, and false gives VISIBLE.
     * addBottomPadding goes both to setTopPaddingVisibility and to needToFillNavigationBar. Both
     * are set right after construction, before the fragment is attached.
     */
    public static CreditsFragment newInstance(boolean hideTopPadding, boolean addBottomPadding) {
        CreditsFragment creditsFragment = new CreditsFragment();
        creditsFragment
                .setTopPaddingVisibility(hideTopPadding ? View.GONE : View.VISIBLE, addBottomPadding);
        creditsFragment.mSettings.needToFillNavigationBar = addBottomPadding;
        return creditsFragment;
    }
}
