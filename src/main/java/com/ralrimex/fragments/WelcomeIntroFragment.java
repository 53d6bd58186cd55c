/*
 * Shows the welcome step of the introduction. Next goes to the user info step, Previous pops the
 * back stack, and a fade-out is used when mReplaceAnimation is set.
 */
package com.ralrimex.fragments;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.utils.FragmentNavigator;

public class WelcomeIntroFragment extends IntroductionFragment {
    public static final String TAG = "welcome_intro_fragment";

    @Override
    protected void init() {
        super.init();
        mSettings.layoutId = R.layout.f_welcome;
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.intro_user_name_title);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.got_it_title);
    }

    @Override
    public String getFragmentTag() {
        return WelcomeIntroFragment.TAG;
    }

    public static BaseFragment newInstance() {
        final BaseFragment f = new WelcomeIntroFragment();
        return f;
    }

    @Override
    protected void onPreviousClicked(BaseActivity activity) {
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    protected void onNextClicked(BaseActivity activity) {
        // Opens UserInfoIntroFragment, the step that collects the name and country and then
        // completes the tutorial.
        FragmentNavigator.showUserInfoIntro(activity, true);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When mReplaceAnimation is set, the platform fade-out is returned for both entering and
        // leaving; otherwise the parent decides.
        return mReplaceAnimation ? AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out) : super.onCreateAnimation(transit, enter,
                                                                                                                                  nextAnim);
    }

}
