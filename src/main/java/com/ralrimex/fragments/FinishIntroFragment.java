/*
 * Final step of the introduction, which greets the user by the stored first name. The previous
 * action pops the back stack at once, and the next action opens the vote screen through
 * FragmentNavigator.showVote with true. The layout and two fonts are set on top of the base
 * class's init settings.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.view.View;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.utils.FragmentNavigator;

public class FinishIntroFragment extends IntroductionFragment {
	public static final String TAG = "finish_intro_fragment";

	@Override
	protected void init() {
		super.init();
		mSettings.layoutId = R.layout.f_finish_intro;
		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf",
				R.id.intro_user_name_title);
		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf",
				R.id.got_it_title);
	}

	@Override
	protected void onPreviousClicked(BaseActivity Activity) {
		// popBackStackImmediate performs the pop synchronously instead of scheduling it.
		getFragmentManager().popBackStackImmediate();
	}

	@Override
	protected void onNextClicked(BaseActivity Activity) {
		FragmentNavigator.showVote(Activity, true);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fills the greeting with the first_name setting after the base class has set up the view.
		mSettings.aq()
				.id(R.id.intro_user_name_title)
				.text(R.string.intro_thanks_user_name,
						mAppSettings.getString("first_name"));
	}

	public static FinishIntroFragment newInstance() {
		FinishIntroFragment fragment = new FinishIntroFragment();
		return fragment;
	}
}
