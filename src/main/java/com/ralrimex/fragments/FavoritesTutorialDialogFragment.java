/*
 * A deprecated tutorial dialog built on TutorialDialogFragment. It swaps in its own layout and a
 * title font, then fills the title with a formatted string that includes the stored first name,
 * which is passed through TextUtils.setImageSpan.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrimex.R;
import com.ralrimex.utils.TextUtils;

@Deprecated
public class FavoritesTutorialDialogFragment extends TutorialDialogFragment {
	public static final String TAG = "favorites_tutorial_fragment";

	@Override
	protected void init() {
		super.init();
		// Set after super.init() so these values replace those made by the base class.
		mSettings.layoutId = R.layout.f_favorites_tutorial;
		mSettings.addTypefaceFor("fonts/Noteworthy-Light.ttf",
				R.id.favorite_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		TextView ownerName = (TextView) v.findViewById(R.id.favorite_title);
		// The format argument is the first_name value from mAppSettings, read each time the view
		// is created.
		TextUtils.setImageSpan(ownerName,
				getString(R.string.favorite_tutorial,
						mAppSettings.getString("first_name")));
		return v;
	}

	public static DialogFragment newInstance() {
		return new FavoritesTutorialDialogFragment();
	}
}
