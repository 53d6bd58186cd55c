/*
 * Final interview screen with a single Done button that calls InterviewActivity.doneInterview.
 * Whether the title and description are shown depends on the static sDone, which newInstance
 * writes and onCreateView reads together with QuestionsFragment.categoryId. When the screen is not
 * "done" but the current category is HP, both texts are shown anyway, and the description becomes
 * a logged-in line built from the auth type and email stored in app settings.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrimex.BaseActivity;
import com.ralrimex.InterviewActivity;
import com.ralrimex.R;
import com.ralrimex.components.CategoryType;

public final class CongratulationFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "congratulation_fragment";
    /**
     * Static, so every instance shares it. It holds the last value passed to newInstance,
     * including for a fragment that the system recreates.
     */
    public static boolean sDone = false;

/*
 - ================================================================================================
 - Methods from super class ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    @Override
    protected void init() {

        // Init settings
        mSettings.layoutId = R.layout.f_congratulations;

        // Set fonts
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.congratulation_title);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.done_btn, R.id.congratulation_desc);

        // Add click listeners
        mSettings.hasOptionMenu = false;
        mSettings.setClickIdsFor(this, R.id.done_btn);

    }

/*
 - ================================================================================================
 - Factory methods ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    public static CongratulationFragment newInstance(boolean done) {
        CongratulationFragment congratulationFragment = new CongratulationFragment();
        // The flag is written to the static field rather than to the instance or its arguments, so
        // the latest call decides for all instances.
        sDone = done;
        return congratulationFragment;
    }

/*
 - ================================================================================================
 - Abstract methods -------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    @Override
    public String getFragmentTag() {
        return TAG;
    }

/*
 - ================================================================================================
 - Methods from super class - lifecycle ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Not done hides the texts with INVISIBLE, which keeps their layout space reserved.
        int visibility = sDone ? View.VISIBLE : View.INVISIBLE;
        mSettings.aq()
                .id(R.id.congratulation_title)
                .visibility(visibility);
        mSettings.aq()
                .id(R.id.congratulation_desc)
                .visibility(visibility);
        // Example: with sDone false and categoryId equal to CategoryType.HP's id, both texts
        // become visible. The description then reads the you_are_logged_in string followed by the
        // stored auth type, ": " and the stored email.
        if (!sDone && QuestionsFragment.categoryId == CategoryType.HP.getId()) {
            mSettings.aq()
                    .id(R.id.congratulation_title)
                    .visibility(View.VISIBLE);
            mSettings.aq()
                    .id(R.id.congratulation_desc)
                    .visibility(View.VISIBLE);
            // "parse_auth_type" is written by the login screen after a successful social sign-in.
            mSettings.aq()
                    .id(R.id.congratulation_desc)
                    .text(
                            getString(R.string.you_are_logged_in) + mAppSettings
                                    .getString("parse_auth_type") + ": " + mAppSettings.getString("parse_email")
                    );
        }
        return view;
    }

/*
 - ================================================================================================
 - Interface - View.onClick ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    @Override
    public void onClick(View view) {
        // Ignored once the fragment is detached, since the handler casts the activity.
        if (getActivity() != null) {
            switch (view.getId()) {

                case R.id.done_btn: // Done button was clicked. Finish the interview.
                    onDoneClicked((BaseActivity) getActivity());
                    break;
            }
        }
    }

/*
 - ================================================================================================
 - Private methods ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    private void onDoneClicked(BaseActivity activity) {
        ((InterviewActivity) activity).doneInterview();
    }
}
