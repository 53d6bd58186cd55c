/*
 * Shows a privacy policy page by giving the WebViewFragment base a title resource and a fixed
 * online URL.
 */
package com.ralrimex.fragments;

import android.support.v4.app.Fragment;

import com.ralrimex.R;

public final class PrivacyPolicyFragment extends WebViewFragment {
    public static final String TAG = "privacy_policy_fragment";

    public PrivacyPolicyFragment(){
        mTitleId = R.string.privacy_policy;
        URL = "http://company.example/policy/Privacy_Policy_Google_Android_BabyName.html";
    }

    public static Fragment newInstance() {
        return new PrivacyPolicyFragment();
    }
}
