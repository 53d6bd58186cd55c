/*
 * Shows the terms and conditions in a web view inside an activity. The constructor sets an online
 * address, a bundled asset page and the title string. The action bar gets an up arrow, and
 * pressing home goes back through the activity. The two-argument factory can hide the top padding
 * and add bottom padding for the navigation bar.
 */
package com.ralrimex.fragments;

import android.support.v7.app.ActionBar;
import android.view.View;

import com.ralrimex.R;

public class TermsOfConditionFragment extends WebViewFragmentAboutUs {
    public static final String TAG = "terms_conditions_fragment";

    public TermsOfConditionFragment() {
        URL = "https://www.app-publisher.example/c-w/terms/pregnancy-and-baby.html";
        OFFLINE_URL = "file:///android_asset/html/philips.co.uk_c-w_terms_pregnancy-and-baby.html";
        mTitleId = R.string.terms_conditions;
    }

    @Override
    protected void init() {
        super.init();
        // Turns on the options menu and uses the in-activity web view layout in place of the base
        // layout.
        mSettings.hasOptionMenu = true;
        mSettings.layoutId = R.layout.f_webview_in_activity;
    }

    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Shows a back arrow as the up indicator.
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void onHomeClicked() {
        super.onHomeClicked();
        // After the base handling, home acts like the back button.
        getActivity().onBackPressed();
    }

    public static TermsOfConditionFragment newInstance() {
        return new TermsOfConditionFragment();
    }

    public static TermsOfConditionFragment newInstance(boolean hideTopPadding, boolean addBottomPadding) {
        TermsOfConditionFragment termsOfConditionFragment = new TermsOfConditionFragment();
        // Passing true for hideTopPadding sets the padding to GONE. addBottomPadding is passed
        // along here and also sets whether the navigation bar area is filled.
        termsOfConditionFragment.setTopPaddingVisibility(hideTopPadding ? View.GONE : View.VISIBLE, addBottomPadding);
        termsOfConditionFragment.mSettings.needToFillNavigationBar = addBottomPadding;
        return termsOfConditionFragment;
    }
}
