/*
 * Shows a full-screen search dialog whose text field drives a live name search, with the results
 * shown by one or two SearchGenderFragment lists. The lists are found by id in the activity's
 * support fragment manager: a male and a female list on large screens, and a single gender list
 * otherwise. Each list is registered as an observer of a private Observable. Every edit trims the
 * text, runs DataSource.searchRalriMex and broadcasts the resulting list to those observers.
 * onDestroyView removes the same child fragments again. Closing plays a lift-up animation on the
 * panel and then dismisses the dialog after a 100 ms delay.
 */
package com.ralrimex.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralrimex.R;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.EditTextInputFilter;
import com.ralrimex.db.DataSource;
import com.ralrimex.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Observable;

public class SearchDialogFragment extends BaseDialogFragment implements View.OnClickListener, TextWatcher {
    public static final String TAG = "search_name_fragment";
    /**
     * Holds the container view that onCreateView pins to the full display height.
     */
    private View mWindowContainer;
    /**
     * Fans each new result list out to the registered gender lists; its observers are cleared and
     * registered again on every onCreateView.
     */
    private SourceObserver mObserver = new SourceObserver();
    /**
     * Holds the latest result list; each edit replaces it with a new list rather than changing the
     * old one.
     */
    private ArrayList<BabyNameGroup> mBabyNameGroups = new ArrayList<>();

    public SearchDialogFragment() {
        mAnalyticsScreen = AnalyticsEvent.SEARCH_SCREEN;
    }

    @Override
    protected void init() {
        mSettings.theme = R.style.AppDialogNoTitle;
        mSettings.animationId = R.style.WindowAnimationStyle;
        mSettings.init(true, true, 1);
        mSettings.setClickIdsFor(this, R.id.close_btn);
        // Setting gravity on all four edges lets the dialog window stretch across the whole
        // screen.
        mSettings.gravity = Gravity.LEFT | Gravity.TOP | Gravity.BOTTOM | Gravity.RIGHT;
        mSettings.layoutId = R.layout.fd_search_name;
        mSettings.addTypefaceFor("fonts/Noteworthy-Light.ttf", R.id.welcome_title);
        mSettings.addEditFilterFor(EditTextInputFilter.singleInstance(), R.id.search_name_edit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int height = getResources().getDisplayMetrics().heightPixels;
        mWindowContainer = view.findViewById(R.id.window_container);
        // The height is the display height in pixels, so on a 1920-pixel-tall screen the container
        // is 1920 pixels tall whatever its parent would give it.
        mWindowContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height));
        // Removing the listener before adding it means this fragment is registered at most once,
        // even if the same EditText comes back on a later onCreateView.
        mSettings.aq().id(R.id.search_name_edit).getEditText().removeTextChangedListener(this);
        mSettings.aq().id(R.id.search_name_edit).getEditText().addTextChangedListener(this);
        // Only the exact value "Male" picks the male colour and image; any other stored value gets
        // the female ones.
        final boolean isMale = mAppSettings.getString("gender").equals("Male");
        mSettings.aq().id(R.id.search_panel).backgroundColorId(isMale ? R.color.male : R.color.female);
        mSettings.aq().id(R.id.rg_browse_gender).image(isMale ? R.drawable.img_favourite_boy : R.drawable.img_favourite_girl);
        // Clearing the observers first keeps lists from an earlier view from receiving results
        // again after the view is recreated.
        mObserver.deleteObservers();
        // On large screens the layout has separate male and female lists, so both are registered;
        // otherwise one combined list is registered.
        if (ThemeHelper.isScreenLarge(null)) {
            SearchGenderFragment male = (SearchGenderFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.search_male_fragment);
            male.registerParent(this);
            mObserver.addObserver(male);
            SearchGenderFragment female = (SearchGenderFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.search_female_fragment);
            female.registerParent(this);
            mObserver.addObserver(female);
        } else {
            SearchGenderFragment gender = (SearchGenderFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.search_gender_fragment);
            gender.registerParent(this);
            mObserver.addObserver(gender);
        }
        // Observable.notifyObservers does nothing unless the changed flag is set first. The dialog
        // itself is passed here, and the shown update methods only act on an ArrayList, so this
        // first call does not change any list.
        mObserver.setChanged();
        mObserver.notifyObservers(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal follows the same screen-size branch as registration. commitAllowingStateLoss
        // lets the removal go through even after the activity has saved its state.
        if (ThemeHelper.isScreenLarge(null)) {
            Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.search_male_fragment);
            if (f != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
            }
            f = getActivity().getSupportFragmentManager().findFragmentById(R.id.search_female_fragment);
            if (f != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
            }
        } else {
            Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.search_gender_fragment);
            if (f != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog d = super.onCreateDialog(savedInstanceState);
        // Keeps the soft keyboard visible whenever the dialog window is shown.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return d;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focusing the field on each resume lets typing go straight into the search.
        mSettings.aq().id(R.id.search_name_edit).getEditText().requestFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The panel's fall-down animation starts once the activity exists.
        expandSearch();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                onCloseClicked();
                break;
        }
    }

    /**
     * Also reached from SearchGenderFragment.closeParent. The 100 ms Handler delay gives the
     * lift-up animation time to start before the dialog is dismissed.
     */
    public void onCloseClicked() {
        collapseSearch();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 100);
    }

    private void expandSearch() {
        mSettings.aq().id(R.id.search_panel).animate(R.anim.fall_down_long);
    }

    private void collapseSearch() {
        mSettings.aq().id(R.id.search_panel).animate(R.anim.lift_up_long);
    }

    public static SearchDialogFragment newInstance() {
        return new SearchDialogFragment();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    /**
     * Each edit runs the search within this callback. For example, "  Ann " is trimmed to "Ann"
     * and searched, while blank or whitespace-only text yields an empty list so that every list
     * clears.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString().trim();
        if (text.length() > 0) {
            mBabyNameGroups = DataSource.searchRalriMex(text);
        } else {
            mBabyNameGroups = new ArrayList<>();
        }
        // The changed flag must be set again before each broadcast, or observers would not be
        // called.
        mObserver.setChanged();
        mObserver.notifyObservers(mBabyNameGroups);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    // Exposes setChanged() so the fragment can trigger notifications.
    private class SourceObserver extends Observable {
        @Override protected void setChanged() {
            super.setChanged();
        }
    }
}
