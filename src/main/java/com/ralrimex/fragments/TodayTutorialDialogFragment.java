/*
 * Tutorial overlay for the today screen. It keeps the base tutorial setup, then swaps in its own
 * layout and a font for the caption views. Once the view exists, it sizes a spacer to the host
 * activity's ad height.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrimex.R;
import com.ralrimex.RootActivity;

public class TodayTutorialDialogFragment extends TutorialDialogFragment {
    public static final String TAG = "today_tutorial_fragment";

    @Override
    protected void init() {
        super.init();
        mSettings.layoutId = R.layout.f_today_tutorial;
        mSettings.addTypefaceFor("fonts/Noteworthy-Light.ttf",
                R.id.search_title,
                R.id.fav_title,
                R.id.gender_title,
                R.id.two_arrows_title,
                R.id.today_tutorial_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdViewHeight(view);
    }

    /**
     * The spacer must sit in a RelativeLayout and the host must be a RootActivity, since both are
     * cast without checks.
     */
    private void setAdViewHeight(View view) {
        View ad = view.findViewById(R.id.ad_height);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        params.height = ((RootActivity) getActivity()).getAdHeight();
        ad.setLayoutParams(params);
    }

    public static DialogFragment newInstance() {
        return new TodayTutorialDialogFragment();
    }

}
