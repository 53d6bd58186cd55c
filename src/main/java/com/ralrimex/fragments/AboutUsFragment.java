/*
 * Builds the About Us screen. `init` records layout, menu, retention, navigation-bar and font
 * settings, and registers three clickable rows. `onCreateView` loads a bundled HTML page into a
 * transparent web view with JavaScript on. The up arrow pops the back stack, and each row opens
 * another screen through `FragmentNavigator`. A static navigator flag can swap transition
 * animations for `R.anim.nothing`.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.utils.FragmentNavigator;

public class AboutUsFragment extends BaseFragment implements
		View.OnClickListener {

	public final static String TAG = "about_us_fragment";
	/**
	 * Points at an HTML file packaged in the app's assets folder.
	 */
	public final static String URL = "file:///android_asset/html/More_About_Us_2.html";

	public AboutUsFragment() {
		// Analytics screen and title resource are set at construction, before any lifecycle
		// callback runs.
		mAnalyticsScreen = AnalyticsEvent.ABOUT_US_SCREEN;
		mTitleId = R.string.about_us;
	}

	@Override
	protected void init() {
		mSettings.layoutId = (R.layout.f_about_us);
		mSettings.hasOptionMenu = (true);
		mSettings.retainInstance = (true);
		mSettings.needToFillNavigationBar = (true);
		// Registers this fragment as the click handler for the three row ids dispatched in
		// `onClick`.
		mSettings.setClickIdsFor(this, R.id.terms_of_use, R.id.privacy_policy,
				R.id.contact_us);
		// Fonts are loaded from asset paths and applied per view id; the title uses Roman, the
		// other texts Light.
		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf",
				R.id.terms_of_use, R.id.privacy_policy);
		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf",
								R.id.about_us_title);
		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf",
				R.id.about_us_description);

	}

	@Override
	protected void initActionBar(ActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setDefaultDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Replaces the default home icon with a back arrow so that home presses read as "go back".
		actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
	}

	@Override
	protected void onHomeClicked() {
		super.onHomeClicked();
		// `popBackStackImmediate` pops synchronously, so the previous screen is restored before
		// this method returns.
		getFragmentManager().popBackStackImmediate();
	}

	public static AboutUsFragment newInstance() {
		AboutUsFragment fragment = new AboutUsFragment();
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return TAG ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs after `super.onCreateView` so that the view with id `web_view` can be looked up
		// through `aq()`.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mSettings.aq().id(R.id.web_view).getWebView().getSettings()
				.setJavaScriptEnabled(true);
		mSettings.aq().id(R.id.web_view).getWebView().getSettings()
				.setUseWideViewPort(true);
		mSettings.aq().id(R.id.web_view).getWebView().loadUrl(URL);
		// `0x00000000` is fully transparent ARGB, letting the layout background show behind the
		// page.
		mSettings.aq().id(R.id.web_view).getWebView().setBackgroundColor(0x00000000);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Clicks arriving while the fragment is detached from its activity are ignored.
		if (getActivity() != null)
			switch (v.getId()) {
			case R.id.terms_of_use:
				onTermsOfUseClicked((BaseActivity) getActivity());
				break;
			case R.id.privacy_policy:
				onPrivacyPolicyClicked((BaseActivity) getActivity());
				break;
			// The `contact_us` row opens the credits screen.
			case R.id.contact_us:
				onCreditsClicked((BaseActivity) getActivity());
				break;
			}
	}

	private void onCreditsClicked(BaseActivity activity) {
		FragmentNavigator.showCreditsAboutUs(activity, true, true);
	}

	private void onTermsOfUseClicked(BaseActivity activity) {
		FragmentNavigator.showTermsConditions(activity, true, true);
	}

	private void onPrivacyPolicyClicked(BaseActivity activity) {
		FragmentNavigator.showPrivacyPolicyAboutUs(activity, true, true);
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// While the static `sCustomTransition` flag is set, every transition of this fragment uses
		// `R.anim.nothing`; otherwise the default animation applies.
		return FragmentNavigator.sCustomTransition ? AnimationUtils.loadAnimation(mSettings.aq()
				.getContext(), R.anim.nothing) : super.onCreateAnimation(
				transit, enter, nextAnim);
	}
}
