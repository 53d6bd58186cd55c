/*
 * Introduction step where the user picks male or female. A click stores the choice both in
 * mAppSettings and in an Intent extra, then restarts the current activity class with a fade and
 * finishes the old one. When the fragment is created with animateClick true, onResume waits 150 ms
 * and plays a scale-up on the chosen gender's circle; when it ends, the user info step opens and
 * the content background is repainted. When mReplaceAnimation is set, onViewCreated scales the
 * stored gender's circle down while visible, and onCreateAnimation returns the nothing animation
 * in place of the usual transition.
 */
package com.ralrimex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;

public class GenderFragment extends IntroductionFragment implements View.OnClickListener {
	public static final String TAG = "intro_gender_fragment";
	
	/**
	 * Set by newInstance; onResume plays the delayed click animation when it is true and then sets
	 * it back to false.
	 */
	boolean mAnimateClick = false;

	public GenderFragment() {
		mAnalyticsScreen = AnalyticsEvent.TUTORIAL_1_SCREEN;
	}

	@Override
	protected void init() {
		mSettings.layoutId = R.layout.f_intro_gender;
		mSettings.setClickIdsFor(this, R.id.male_btn, R.id.female_btn);
		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf",
				R.id.choose_gender_title);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * No-op: this step moves on through onClick instead.
	 */
	@Override
	protected void onPreviousClicked(BaseActivity Activity) {
	}

	@Override
	protected void onNextClicked(BaseActivity Activity) {
	}

	public static BaseFragment newInstance(boolean animateClick) {
		GenderFragment fragment = new GenderFragment();
		fragment.mAnimateClick = animateClick;
		return fragment;
	}

	@Override
	public void onClick(View view) {
		if (getActivity() != null) {
			Activity activity = getActivity();
			
			// The Intent targets the running activity's own class, so the screen is relaunched
			// with the gender extra; a click on any other id still restarts it with no extra.
			Intent intent = new Intent(activity, activity.getClass());
			
			switch (view.getId()) {
			case R.id.male_btn:
				mAppSettings.putString("gender", "Male");
				intent.putExtra("gender", "Male");
				break;
			case R.id.female_btn:
				mAppSettings.putString("gender", "Female");
				intent.putExtra("gender", "Female");
				break;
			}
			
			activity.startActivity(intent);
			
			// Must follow startActivity to apply the fade to that transition.
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			activity.finish();
			
			LogUtil.d(GenderFragment.class, "Gender click!");
		}
	}

	/**
	 * Sets mReplaceAnimation so that onCreateAnimation returns the nothing animation; otherwise it
	 * matches onMaleClicked.
	 */
	private void onFemaleClicked(BaseActivity activity, View view) {
		mReplaceAnimation = true;
		scaleUpGender(activity, view);
	}

	private void onMaleClicked(BaseActivity activity, View view) {
		mReplaceAnimation = true;
		scaleUpGender(activity, view);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAnimateClick) {
			// Runs 150 ms later on the thread that called onResume; any stored gender other than
			// "Male" takes the female branch.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mAppSettings.getString("gender").equals("Male")) {
						onMaleClicked((BaseActivity) getActivity(), mSettings.aq().id(R.id.male_btn).getView());
					} else {
						onFemaleClicked((BaseActivity) getActivity(), mSettings.aq().id(R.id.female_btn).getView());
					}
					
					mAnimateClick = false;
				}
			}, 150);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		result.setVisibility(mVisibility);
		
		return result;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		View animatingView = null;

		// Null when no gender is stored, in which case no view is animated.
		String gender = mAppSettings.getString("gender", null);
		if (mReplaceAnimation) {
			if ("Male".equals(gender)) {
				animatingView = view.findViewById(R.id.male_btn);
			} else if ("Female".equals(gender)) {
				animatingView = view.findViewById(R.id.female_btn);
			}
		}

		// INVISIBLE is set by hideUi; any animation still running on both buttons is cleared.
		if (mVisibility == View.INVISIBLE) {
			mSettings.aq().id(R.id.male_btn).getView().clearAnimation();			
			mSettings.aq().id(R.id.female_btn).getView().clearAnimation();			
		}

		// Scale-down runs only when a gender view was found and the fragment is visible.
		if (animatingView != null && mVisibility == View.VISIBLE) {
			scaleDownGender((BaseActivity) getActivity(), animatingView);
		}
	}

	private void scaleUpGender(final BaseActivity activity, View view) {
		mSettings.aq().id(getAnimateIdByTag(view)).animate(
				R.anim.scale_up, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onAnimationEnd(Animation arg0) {
						FragmentNavigator.showUserInfoIntro(activity, true);

						View contentView = activity.findViewById(R.id.content_view);
						contentView.setBackgroundColor(mAppSettings.getCurrentColor(activity));
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void scaleDownGender(final BaseActivity activity, View view) {
		mSettings.aq().id(getAnimateIdByTag(view))
				.animate(R.anim.scale_down, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(final Animation arg0) {
						View contentView = activity.findViewById(R.id.content_view);						
						contentView.setBackgroundColor(Color.WHITE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Clears the stored gender once the scale-down has finished.
						mAppSettings.putString("gender", null);
						// setStatusBarColor exists from API 21 on, and
						// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for that color to be
						// drawn.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Window window = activity.getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.setStatusBarColor(Color.WHITE);
						}
					}
				});
	}

	/**
	 * A view tagged "male" maps to the male circle and any other tag to the female circle; a view
	 * with no tag throws NullPointerException.
	 */
	private int getAnimateIdByTag(View view) {
		return view.getTag().equals("male") ? R.id.male_circle
				: R.id.female_circle;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// While mReplaceAnimation is set, the nothing animation replaces the transition the base
		// class would supply.
		return mReplaceAnimation ? AnimationUtils.loadAnimation(getActivity(),
				R.anim.nothing) : super.onCreateAnimation(transit, enter,
				nextAnim);
	}
	
	/**
	 * Sets mVisibility, which onCreateView and onViewCreated read, and stops the animations on
	 * both gender buttons.
	 */
	public void hideUi() {
		mVisibility = View.INVISIBLE;
		mSettings.aq().id(R.id.male_btn).getView().clearAnimation();			
		mSettings.aq().id(R.id.female_btn).getView().clearAnimation();			
	}
}
