package com.ralrimex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralrimex.R;

/**
 * Shows the page at URL in the layout's web view. Subclasses set URL in their constructor and may
 * replace the layout in init().
 */
public class WebViewFragment extends BaseFragment {

    public static final String TAG = "web_view_fragment";

    protected String URL;

    private int mTopPaddingVisibility = View.VISIBLE;
    private boolean mAddBottomPadding = false;

    @Override
    protected void init() {
        // Runs from the BaseFragment constructor, before URL is set.
        mSettings.layoutId = R.layout.f_webview_in_activity;
        mSettings.needToFillNavigationBar = true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Call before the view is built: the top spacer gets the visibility, and the bottom spacer
     * for the navigation bar shows when addBottomPadding is true.
     */
    public void setTopPaddingVisibility(int visibility, boolean addBottomPadding) {
        mTopPaddingVisibility = visibility;
        mAddBottomPadding = addBottomPadding;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mSettings.aq().id(R.id.top_padding).visibility(mTopPaddingVisibility);
        mSettings.aq().id(R.id.bottom_padding).visibility(mAddBottomPadding ? View.VISIBLE : View.GONE);

        WebView webView = mSettings.aq().id(R.id.web_view).getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // transparent, so the layout's background shows through the page
        webView.setBackgroundColor(0x00000000);
        loadPage(webView);
        return view;
    }

    protected void loadPage(WebView webView) {
        webView.loadUrl(URL);
    }

    /**
     * Shows a page whose HTML was fetched already, resolving its links against URL.
     */
    protected void onHtmlGot(String html) {
        mSettings.aq().id(R.id.web_view).getWebView().loadDataWithBaseURL(URL, html, "text/html", "UTF-8", null);
    }
}
