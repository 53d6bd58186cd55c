/*
 * Shows the privacy policy in a web view, with an up arrow that goes back through the activity.
 * The constructor sets an online URL and a bundled offline asset page for the
 * WebViewFragmentAboutUs base. The two-argument factory also sets top padding and navigation-bar
 * filling before the fragment is shown.
 */
package com.ralrimex.fragments;

import android.support.v7.app.ActionBar;
import android.view.View;

import com.ralrimex.R;

public class PrivacyPolicy2Fragment extends WebViewFragmentAboutUs {

    public static final String TAG = "privacy_policy_2_fragment";

    /**
     * URL and OFFLINE_URL are fields of the base class, which loads from them.
     */
    public PrivacyPolicy2Fragment(){
        mTitleId = R.string.privacy_policy;
        URL = "https://www.vendor.example/c-w/privacy/pregnancy-and-baby.html";
        OFFLINE_URL = "file:///android_asset/html/vendor.example_c-w_privacy_pregnancy-and-baby.html";
    }

    @Override
    protected void init(){
        super.init();
        mSettings.hasOptionMenu =  true;
        mSettings.layoutId = R.layout.f_webview_in_activity;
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
        // Delegates to the activity's back handling, so up behaves exactly like the back button.
        getActivity().onBackPressed();
    }

    public static PrivacyPolicy2Fragment newInstance() {
        return new PrivacyPolicy2Fragment();
    }

    /**
     * isAdExists true hides the top padding (GONE) and false shows it. The gender-selection flag
     * goes to the padding call and also decides whether the navigation bar is filled.
     */
    public static PrivacyPolicy2Fragment newInstance(boolean isAdExists, boolean isGenderSelectionVisibile) {
        PrivacyPolicy2Fragment privacyPolicyFragment = new PrivacyPolicy2Fragment();
        privacyPolicyFragment.setTopPaddingVisibility(isAdExists ? View.GONE : View.VISIBLE, isGenderSelectionVisibile);
        privacyPolicyFragment.mSettings.needToFillNavigationBar = isGenderSelectionVisibile;
        return privacyPolicyFragment;
    }
}
