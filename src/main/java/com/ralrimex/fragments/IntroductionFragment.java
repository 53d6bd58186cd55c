/*
 * Base for the introduction screens. It routes the previous and next button clicks to abstract
 * handlers in each subclass. It also sets the content_view background when the view is created,
 * either at once or after the medium animation delay.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;

public abstract class IntroductionFragment extends BaseFragment implements View.OnClickListener{

	protected boolean mReplaceAnimation = false;
	protected int mVisibility = View.VISIBLE;
	
	/**
	 * Static, so it is shared by every subclass. When set, the next created fragment waits
	 * config_mediumAnimTime before changing the background and then clears the flag.
	 */
	protected static boolean sChangeBackgroundWithDelay = false;
	
	@Override
	protected void init(){
		mSettings.setClickIdsFor(this, R.id.previous_btn, R.id.next_btn);
	}
	
	@Override
	public void onClick(View view) {
		if (getActivity() == null) return;
		switch (view.getId()) {
		case R.id.previous_btn:
			onPreviousClicked((BaseActivity)getActivity());
			break;
		case R.id.next_btn:
			onNextClicked((BaseActivity)getActivity());
			break;
		}
	}

	protected abstract void onPreviousClicked(BaseActivity activity);
	protected abstract void onNextClicked(BaseActivity activity);
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		if (sChangeBackgroundWithDelay){
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run(){
					sChangeBackgroundWithDelay = false;
					changeBg();
					
				}
			}, (long) getResources().getInteger(android.R.integer.config_mediumAnimTime));
			
		} else {
			changeBg();
		}
		
		return view;
	}
	
	private void changeBg(){
		// VoteFragment and FavoriteFragment get the boy or girl background chosen by the stored
		// gender, which defaults to Male. Every other subclass gets a transparent background.
		View v = getActivity().findViewById(R.id.content_view);
		boolean isMale = mAppSettings.getString("gender", "Male").equals("Male");
		if(this instanceof VoteFragment || this instanceof FavoriteFragment){
			v.setBackgroundResource((isMale)?R.drawable.bg_main_boy:R.drawable.bg_main_girl);
		} else {
			v.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}
	
}
