/*
 * Web view fragment whose only setup is the fixed terms page address assigned in its constructor.
 */
package com.ralrimex.fragments;

public class TermsFragment extends WebViewFragment {
    public static final String TAG = "terms_fragment";

    public TermsFragment() {
        URL = "http://app-vendor.example/policy/App_EULA_Google_BabyName.html";
    }

    public static TermsFragment newInstance() {
        return new TermsFragment();
    }
}
