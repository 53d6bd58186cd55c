/*
 * Shows a fixed web page in the WebViewFragment layout, titled with the all-products string, with
 * an up arrow that pops the back stack.
 */
package com.ralrimex.fragments;

import android.support.v7.app.ActionBar;

import com.ralrimex.R;

public class AllProductsFragment extends WebViewFragment {

    public static final String TAG = "all_products_fragment";

    public AllProductsFragment() {
        URL = "http://www.our-company.example/our-apps/";

        mTitleId = R.string.all_products;
    }

    @Override
    protected void init() {
        // The parent init runs first, so the layout and menu settings set here replace its values.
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
        // Pops this fragment at once, so the previous fragment is shown before the call returns.
        getFragmentManager().popBackStackImmediate();
    }

    public static final AllProductsFragment newInstance() {
        return new AllProductsFragment();
    }
}
