/*
 * Serves as the abstract base for screens opened from the left menu inside RootActivity. On each
 * resume it shows the tutorial for the screen's tag, may show the profile dialog, and sets the
 * visibility of the today notification. NameVoteResultFragment skips those three steps. Every
 * subclass, NameVoteResultFragment included, opens the purchase screen when settings report an
 * unlock notice.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrimex.BaseActivity;
import com.ralrimex.RootActivity;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.FragmentNavigator;

/**
 * Base fragment for screens shown from the left menu
 * 
 */
public abstract class MenuFragment extends BaseFragment {
	
	/**
	 * Casts the host to RootActivity, and returns null when the fragment is not attached.
	 */
	public RootActivity getRootActivity() {
		return (RootActivity) super.getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!(this instanceof NameVoteResultFragment)) {
			showTutorial(getFragmentTag());
			checkShowProfile();
			// today_visited_time is in seconds. If it is missing, the default is now, the
			// difference is 0 and the notification stays hidden. A visit 90000 seconds ago exceeds
			// 86400, so the notification becomes visible.
			if (getRootActivity() != null && !(this instanceof TodayFragment)) {
				// Show the today notification if the today screen was not visited for more than a day
				getRootActivity().todayNotificationVisibility(
						Math.abs(mAppSettings.getInt("today_visited_time", (int)(System.currentTimeMillis() / 1000)) - System.currentTimeMillis() / 1000) > 24 * 3600
						? View.VISIBLE : View.INVISIBLE);
			}
		}
		// This check runs for every subclass, outside the NameVoteResultFragment exclusion above.
		if (getActivity() != null && mAppSettings.notifyUnlock()) {
			ActivityNavigator.showPurchase((BaseActivity) getActivity());
		}
	}
	
	private void checkShowProfile() {
		// The profile dialog is offered only until the profile has been visited, and only once the
		// timer state is "timer_finished".
		if (!mAppSettings.getBool("profile_visited")) {
			String state = mAppSettings.getString("timer_state", "timer_default");
			if (state.equals("timer_finished") && getRootActivity() != null) {
				getRootActivity().showProfileDialog();
			}
		}
	};

	// ///////////////////////////////////////////////////
	// ////////////////Show tutorials//////////////////////
	// ///////////////////////////////////////////////////

	private void showTutorial(String tag) {
		// Uses the child fragment manager, so the tutorial dialog belongs to this fragment and not
		// to the activity.
		FragmentNavigator.Dialog.showTutorial(getChildFragmentManager(), mAppSettings, tag);
	}

}
