/*
 * Shows the tutorial dialog for the genius screen. It sets the layout and font, records under its
 * TAG in settings that it has been shown, swaps in the favorite icon matching the stored gender,
 * and sizes a spacer view to the activity's ad height.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrimex.R;
import com.ralrimex.RootActivity;

public class GeniusTutorialDialogFragment extends TutorialDialogFragment {
	
	public static final String TAG = "genius_tutorial_fragment";
	
	@Override
	protected void init() {
		super.init();
		mSettings.layoutId = R.layout.f_genius_tutorial;
		mSettings.addTypefaceFor("fonts/Noteworthy-Light.ttf", R.id.search_title, R.id.your_profile_title, R.id.fav_title, R.id.gender_title);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stored once the activity exists, so the shown flag is set even if the dialog is
		// dismissed straight away.
		mAppSettings.putBool(TAG, true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		int img = mAppSettings.getString("gender").equals("Male")?R.drawable.add_favorite_boy_gray:R.drawable.add_favorite_girl_gray;
		mSettings.aq().id(R.id.favorite_btn).image(img);
		setAdViewHeight(view);
	}
	
	/**
	 * The spacer's layout parameters are cast to RelativeLayout.LayoutParams, so the view must sit
	 * in a RelativeLayout.
	 */
	private void setAdViewHeight(View view){
		View adHeight = view.findViewById(R.id.ad_height);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adHeight.getLayoutParams();
		layoutParams.height = ((RootActivity)getActivity()).getAdHeight();
		adHeight.setLayoutParams(layoutParams);
	}
	
	public static DialogFragment newInstance() {
		return new GeniusTutorialDialogFragment();
	}

}
