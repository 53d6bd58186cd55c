/*
 * Shows the voting step of the introduction, titled with the stored first name. Next opens the
 * favourite screen through FragmentNavigator, and Previous sets the shared background flag and
 * pops the back stack.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.view.View;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;

public class VoteFragment extends IntroductionFragment {
    public static final String TAG = "vote_fragment";

    @Override
    protected void init() {
        super.init();
        mSettings.layoutId = R.layout.f_vote;
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.voting_title, R.id.dislike, R.id.like, R.id.thanks2_lbl, R.id.thanks1_lbl);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf", R.id.like_title);
    }

    @Override
    protected void onPreviousClicked(BaseActivity activity) {
        // The static flag is set before the pop, because popBackStackImmediate runs the
        // transaction synchronously.
        sChangeBackgroundWithDelay = true;
        activity.getSupportFragmentManager().popBackStackImmediate();

        LogUtil.d(VoteFragment.class, "Previous clicked");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the name that UserInfoIntroFragment saves under "first_name".
        mSettings.aq().id(R.id.voting_title).text(mAppSettings.getString("first_name"));
    }

    @Override
    protected void onNextClicked(BaseActivity activity) {
        FragmentNavigator.showFavorite(activity, true);
    }

    @Override
    public String getFragmentTag() {
        return VoteFragment.TAG;
    }

    public static BaseFragment newInstance() {
        return new VoteFragment();
    }
}
