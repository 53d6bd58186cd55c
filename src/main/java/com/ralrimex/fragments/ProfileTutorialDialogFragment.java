/*
 * Tutorial dialog that prompts the user to update their profile. init picks the layout and the
 * title font. onCreateView puts the stored first name into the welcome text and records a flag in
 * app settings. After the view exists, a spacer is sized to the host activity's ad height.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrimex.R;
import com.ralrimex.RootActivity;

public class ProfileTutorialDialogFragment extends TutorialDialogFragment {
    public static final String TAG = "profile_tutorial_fragment";

    @Override
    protected void init() {
        super.init();
        mSettings.layoutId = R.layout.f_profile_tutorial;

        mSettings.addTypefaceFor("fonts/Noteworthy-Light.ttf",  R.id.welcome_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The string resource is formatted with the stored first name.
        mSettings.aq().id(R.id.welcome_title).text(R.string.update_profile_to_backup, mAppSettings.getString("first_name"));
        // The flag is written every time the view is created, not only the first time.
        mAppSettings.putBool("update_profile_spins", true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdViewHeight(view);
    }

    /**
     * Throws ClassCastException unless the host activity is a RootActivity and the spacer's layout
     * params are RelativeLayout.LayoutParams.
     */
    private void setAdViewHeight(View view) {
        View ad = view.findViewById(R.id.ad_height);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ad.getLayoutParams();
        layoutParams.height = ((RootActivity)getActivity()).getAdHeight();
        ad.setLayoutParams(layoutParams);
    }

    public static DialogFragment newInstance(){
        return new ProfileTutorialDialogFragment();
    }
}
