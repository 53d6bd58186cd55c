/*
 * Shows the FAQ page through the WebViewFragment it extends, with a back arrow in the action bar.
 * Home closes it by popping the back stack at once, and it can skip its transition animation when
 * FragmentNavigator asks for a custom transition.
 */
package com.ralrimex.fragments;

import android.support.v7.app.ActionBar;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralrimex.R;
import com.ralrimex.utils.FragmentNavigator;

public class FAQFragment extends WebViewFragment {

	public final static String TAG = "faq_fragment";

	{
		// Sets the inherited URL field and the title resource when the fragment is constructed.
		URL = "http://www.faq-host.example/pregnancy/baby-name-app-faqs-android/";
		mTitleId = R.string.faqs;
	}

	@Override
	protected void init() {
		super.init();
		mSettings.layoutId = R.layout.f_faq;
		mSettings.hasOptionMenu = true;
		mSettings.retainInstance = true;
		mSettings.needToFillNavigationBar = true;
	}

	public static FAQFragment newInstance() {
		final FAQFragment fragment = new FAQFragment();
		return fragment;
	}

	@Override
	protected void initActionBar(ActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setDefaultDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onHomeClicked() {
		super.onHomeClicked();
		// popBackStackImmediate removes this fragment synchronously, after the base class has
		// handled Home.
		getFragmentManager().popBackStackImmediate();
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// When FragmentNavigator.sCustomTransition is set, R.anim.nothing replaces the default
		// transition animation for both entering and leaving.
		return FragmentNavigator.sCustomTransition 
			? AnimationUtils.loadAnimation(mSettings.aq().getContext(), R.anim.nothing)
			: super.onCreateAnimation(transit, enter, nextAnim);
	} 

	@Override
	protected void onHtmlGot(String html) {
		super.onHtmlGot(html);

	}
}
