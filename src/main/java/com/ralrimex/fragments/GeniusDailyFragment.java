/*
 * Daily screen built on AbstractGeniusAIFragment that sets its layout, an options menu and
 * navigation bar filling. The click, vote, progress-complete and found-name callbacks have empty
 * bodies, so they do nothing here.
 */
package com.ralrimex.fragments;

import android.view.View;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.BabyNameGroup;

public class GeniusDailyFragment extends AbstractGeniusAIFragment {
	
	@Override
	protected void init() {
		mSettings.layoutId = R.layout.f_genius_daily;
		mSettings.hasOptionMenu = true;
		mSettings.needToFillNavigationBar = true;
	}
	
	@Override
	public String getFragmentTag() {
		// Returned as a literal; this class declares no TAG constant.
		return "genius_daily_fragment";
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onVoteClicked(BaseActivity Activity) {
	}
	
	@Override
	protected void onCompleteProgress() {
	}
	
	@Override
	public void processFoundBabyName(BabyNameGroup foundName) {
	}

}
