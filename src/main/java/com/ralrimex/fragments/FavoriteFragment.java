/*
 * Tutorial step built on IntroductionFragment in which a favorite button slides in from the right.
 * Tapping the button or pressing Next ends the tutorial. Ending sets the complete_tutorial flag,
 * removes the tutorial fragments and relaunches RootActivity. Next first applies the stored
 * notifications preference to the TODAY_BORN notification, and Previous pops back to the earlier
 * step.
 */
package com.ralrimex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;

import com.ralrimex.RalriMexApplication;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.listeners.NotificationPendingInfo;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.NotificationsManager;

import java.util.List;

@Deprecated
public class FavoriteFragment extends IntroductionFragment {

	public final static String TAG = "favorite_fragment";

	/**
	 * Clears any running slide or pulse so the pressed state shows, then ends the tutorial.
	 */
	private View.OnClickListener mFavoriteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			view.clearAnimation();
			view.setPressed(true);
			completeTutorial();
		}
	};

	@Override
	protected void init() {
		super.init();
		mSettings.layoutId = R.layout.f_favorite;
		mSettings.addTypefaceFor(
			"fonts/HelveticaNeueCyr-Roman.otf",
			R.id.got_it_title
		);
		mSettings.addTypefaceFor(
			"fonts/HelveticaNeueCyr-Roman.otf",
			R.id.tap_here_title
		);
	}

	@Override
	protected void onPreviousClicked(BaseActivity activity) {
		getFragmentManager().popBackStackImmediate();
	}

	@Override
	protected void onNextClicked(BaseActivity activity) {
		// The notifications key defaults to true, so TODAY_BORN is switched on unless the user
		// turned it off.
		NotificationsManager.toggleNotification(
			mSettings.aq().getContext(), 
			NotificationPendingInfo.TODAY_BORN, 
			mAppSettings.getBool("notifications", true)
		);
		completeTutorial();
	}

	private void completeTutorial() {
		// The flag is written before the fragments are removed and the activity is replaced.
		mAppSettings.putBool("complete_tutorial", true);
		removeTutorialHistory();
	}

	// Drops all tutorial fragments except the last one and restarts on the root activity
	private void removeTutorialHistory() {
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final List<Fragment> fragments = fm.getFragments();
		final FragmentTransaction trans = fm.beginTransaction();
		// The loop stops at size − 1, so the last entry of getFragments stays. With four
		// fragments, indices 0 to 2 are removed. Each removed entry is cast to BaseFragment to log
		// its tag.
		for (int i = 0; i < fragments.size() - 1; i++) {
			final BaseFragment fragment = (BaseFragment) fragments.get(i);
			trans.remove(fragment);
			LogUtil.d(FavoriteFragment.class, "Remove " + fragment.getFragmentTag());
		}
		// commit queues the removals, then a fresh RootActivity starts with a fade and this
		// activity finishes.
		trans.commit();
		Intent intent = new Intent(getActivity(), RootActivity.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		getActivity().finish();
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSettings.aq().id(R.id.add_favorite_btn).clicked(mFavoriteClickListener);
		// The click listener is attached first, so the button works while it slides in.
		moveFavoriteButton();
	}

	public void moveFavoriteButton() {
		// After the slide ends, the button and arrow are made visible. The pulse starts only when
		// RalriMexApplication.DEFAULT_MODE is set.
		mSettings.aq().id(R.id.add_favorite_btn)
			.animate(R.anim.slide_from_right_medium, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mSettings.aq().id(R.id.add_favorite_btn).visible();
					mSettings.aq().id(R.id.favorite_arrow).visible();
					if (RalriMexApplication.DEFAULT_MODE) {
						pulseFavoriteButton();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
	}

	private void translateArrow() {
		// Makes the arrow visible and runs R.anim.translate on it. The listener only logs start,
		// end and repeat.
		mSettings.aq().id(R.id.favorite_arrow).visible()
			.animate(R.anim.translate, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					LogUtil.d(FavoriteFragment.class, "Start anim for arrow");
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					LogUtil.d(FavoriteFragment.class, "End anim for arrow");
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					LogUtil.d(FavoriteFragment.class, "Repeat anim for arrow");
				}
			});
	}

	public void pulseFavoriteButton() {
		// Runs R.anim.pulse_gender on the button with an empty listener and keeps the button
		// visible.
		mSettings.aq().id(R.id.add_favorite_btn)
			.animate(R.anim.pulse_gender, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			})
			.visible();
	}

	/**
	 * Returned as BaseFragment, the type the tutorial navigation works with.
	 */
	public static BaseFragment newInstance() {
		final FavoriteFragment fragment = new FavoriteFragment();
		return fragment;
	}

}
