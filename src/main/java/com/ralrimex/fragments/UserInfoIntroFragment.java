/*
 * Runs the last tutorial step, which collects the user's first name and country. When the view is
 * created, a saved country is shown directly. Otherwise a background thread reverse-geocodes the
 * last network location and posts the country name back through mHandler. Tapping the country
 * field opens a chooser that stores the ISO code of the selected country right away. Next checks
 * both fields, saves them and toggles the TODAY_BORN notification from the stored preference. It
 * then marks the tutorial complete, removes the earlier fragments and replaces this activity with
 * RootActivity.
 */
package com.ralrimex.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.EditTextInputFilter;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.listeners.NotificationPendingInfo;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.NotificationsManager;
import com.ralrimex.utils.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class UserInfoIntroFragment extends IntroductionFragment {
    public static final String TAG = "user_info_intro_fragment";

    public UserInfoIntroFragment() {
        mAnalyticsScreen = AnalyticsEvent.TUTORIAL_3_SCREEN;
    }

    @Override
    protected void init() {
        super.init();
        mSettings.layoutId = R.layout.f_user_info;
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.got_it_title);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf",
                                 R.id.intro_user_name_title, R.id.country_edit, R.id.first_name_edit);
        // The first name passes through EditTextInputFilter and is capped at 15 characters by
        // LengthFilter.
        mSettings.addEditFilterFor(new InputFilter[]{EditTextInputFilter.newInstance(), new InputFilter.LengthFilter(15)}, R.id.first_name_edit);
    }

    @Override
    protected void onPreviousClicked(BaseActivity activity) {
        hideKeyboard();

        // mAppSettings is reset before the pop, so going back also runs reset().
        mAppSettings.reset();
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    protected void onNextClicked(BaseActivity activity) {
        // When checkInput fails, nothing is saved and nothing navigates, because checkInput has
        // already shown the error dialog.
        if ( checkInput() ) {
            hideKeyboard();

            // Data is saved before completeTutorial because that call finishes the activity. The
            // notification follows the stored "notifications" flag, which counts as on when it is
            // unset.
            saveUserData();
            NotificationsManager.toggleNotification(mSettings.aq().getContext(), NotificationPendingInfo.TODAY_BORN,
                                                    mAppSettings.getBool("notifications", true));
            completeTutorial();
        }
    }

    private void completeTutorial() {
        mAppSettings.putBool("complete_tutorial", true);
        removeTutorialHistory();
    }

    private void removeTutorialHistory() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        List<Fragment> frs = fm.getFragments();
        FragmentTransaction trans = fm.beginTransaction();

        // Removes every fragment except the last one in the manager's list. With three fragments,
        // indexes 0 and 1 are removed. Each entry is cast to BaseFragment, so the list must hold
        // only that type.
        for ( int i = 0; i < frs.size() - 1; i++ ) {
            BaseFragment fragment = (BaseFragment) frs.get(i);
            trans.remove(fragment);
            LogUtil.d(UserInfoIntroFragment.class, "Remove " + fragment.getFragmentTag());
        }

        trans.commit();

        // After the commit, RootActivity starts with a fade and this activity finishes, so the
        // tutorial does not stay behind it.
        Intent myIntent = new Intent(getActivity(), RootActivity.class);
        getActivity().startActivity(myIntent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().finish();
    }

    @SuppressWarnings("ResourceType")
    @Override
    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A one-element array lets the anonymous runnables write the country while the variable
        // itself stays final.
        final String[] country = {mAppSettings.getString("country", "")};
        // The locale is read here, on the calling thread, so the worker thread geocodes in the
        // current UI locale.
        final Locale locale = getResources().getConfiguration().locale;
        if ( country[0].length() == 0 ) {
            // Geocoding blocks on I/O, so it runs on a separate thread. It starts only when no
            // country has been saved yet.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Location location = ((LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE))
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        Geocoder geocoder = new Geocoder(view.getContext(), locale);
                        List<Address> address = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(),
                                                                         1);// at most one result

                        // With a limit of 1, this loop runs at most once. Each result is posted to
                        // mHandler so the view is only touched from the handler's thread.
                        for ( final Address e : address ) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A result that arrives after the fragment has stopped being
                                    // visible is dropped.
                                    if ( isVisible() ) {
                                        country[0] = e.getCountryName();
                                        mSettings.aq().id(R.id.country_edit).text(country[0]);
                                    }
                                }
                            });
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace(); // getFromLocation() may sometimes fail
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        else {
            mSettings.aq().id(R.id.country_edit).text(country[0]);
        }
        mSettings.aq().id(R.id.first_name_edit).text(mAppSettings.getString("first_name", ""));

        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        LogUtil.d(UserInfoIntroFragment.class, "Current locale: " + tm.getNetworkCountryIso());

        // The field is set again with whatever country[0] holds now. A geocoded name posted later
        // overwrites it.
        mSettings.aq().id(R.id.country_edit).text(country[0]).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showCountryChooser((BaseActivity) getActivity(),
                                                mSettings.aq(),
                                                R.id.country_edit,
                                                new DialogHelper.Callback() {
                                                    @Override
                                                    public void onSelect(String selected) {
                                                        // A chooser selection is stored as an ISO code at
                                                        // once, both in settings and through UserDataDao,
                                                        // without waiting for Next.
                                                        mAppSettings.putString("country_iso", TextUtils.getISOByCountry(
                                                                selected));
                                                        UserDataDao.insertOrUpdateAnswer(mSettings.aq().getContext(), 9,
                                                                                         TextUtils.getISOByCountry(selected));
                                                    }
                                                });

            }
        });
    }

    /**
     * Stores trimmed values. country_iso is recomputed from the field text, so it replaces any
     * code the chooser saved earlier.
     */
    private void saveUserData() {
        String first_name = mSettings.aq().id(R.id.first_name_edit).getText().toString().trim();
        String country = mSettings.aq().id(R.id.country_edit).getText().toString().trim();
        mAppSettings.putString("first_name", first_name);
        mAppSettings.putString("country", country);
        mAppSettings.putString("country_iso", TextUtils.getISOByCountry(country));
    }

    private boolean checkInput() {
        int error = 0;
        String first_name = mSettings.aq().id(R.id.first_name_edit).getText().toString().trim();
        String country = mSettings.aq().id(R.id.country_edit).getText().toString().trim();

        // Fields are checked in order and only the first failure is reported. If both fields are
        // empty, the first-name message is shown.
        if ( TextUtils.isEmpty(first_name) )
            error = R.string.error_enter_first_name;
        else if ( TextUtils.isEmpty(country) )
            error = R.string.error_enter_country;

        if ( error != 0 ) {
            DialogHelper.showOkDialog((BaseActivity) getActivity(),
                                      R.string.alert,
                                      error,
                                      new String[0]);
        }

        return error == 0;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When mReplaceAnimation is set, the platform fade-out is returned for both entering and
        // leaving; otherwise the parent decides.
        return mReplaceAnimation ? AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out) : super.onCreateAnimation(transit, enter,
                                                                                                                                  nextAnim);
    }

    @Override
    public String getFragmentTag() {
        return UserInfoIntroFragment.TAG;
    }

    public static BaseFragment newInstance() {
        final BaseFragment f = new UserInfoIntroFragment();
        return f;
    }

}
