package com.ralrimex.fragments;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrimex.utils.ConnectionHelper;

/**
 * A web page with a bundled copy at OFFLINE_URL, shown when there is no network or the page
 * fails to load.
 */
public class WebViewFragmentAboutUs extends WebViewFragment {

    protected String OFFLINE_URL;

    @Override
    protected void loadPage(WebView webView) {
        if (!ConnectionHelper.isNetworkAvailable(getActivity())) {
            webView.loadUrl(OFFLINE_URL);
            return;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!OFFLINE_URL.equals(failingUrl)) {
                    view.loadUrl(OFFLINE_URL);
                }
            }
        });
        webView.loadUrl(URL);
    }
}
