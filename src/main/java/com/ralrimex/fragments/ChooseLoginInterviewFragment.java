/*
 * Interview step where the user either enters an email or signs in with a social account. Next
 * checks connectivity and email format, then a background task counts Parse users with that
 * username and, depending on mLogin, either reports an error or moves to the login or signup step.
 * Social buttons start AuthHelper flows whose results arrive through the AuthCallback methods. A
 * successful login restores the user's database, copies profile fields into app settings,
 * optionally downloads a photo, and then shows the congratulation screen with a timed progress
 * animation. mProgressDialog is shown when a network step starts and dismissed when its result
 * arrives.
 */
package com.ralrimex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralrimex.BaseActivity;
import com.ralrimex.InterviewActivity;
import com.ralrimex.R;
import com.ralrimex.components.Settings;
import com.ralrimex.db.DataSource;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.AuthCallback;
import com.ralrimex.utils.AuthHelper;
import com.ralrimex.utils.AuthType;
import com.ralrimex.utils.ConnectionHelper;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperDatabaseCallback;
import com.ralrimex.utils.TextUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.util.Date;

/**
 * mLogin, mEmail, mProgressDialog, mHandler, mSettings and mAppSettings are inherited. mLogin
 * decides whether the entered email must already exist (login) or must be new (signup).
 */
public final class ChooseLoginInterviewFragment extends AuthorisationInterviewFragment implements View.OnClickListener, AuthCallback {

    public static final String TAG = "choose_login_interview_fragment";

    /**
     * Set in onCreateView. onNextClick and the auth callbacks use it, so they rely on the view
     * having been created first.
     */
    private InterviewActivity mActivity;

/*
 - ================================================================================================
 - Methods from super class ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    @Override
    protected void init() {

        // Init settings
        mSettings.layoutId = R.layout.f_choose_login_interview;

        // Set fonts
        mSettings
                .addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf", R.id.enter_email_title, R.id.email_address_edit, R.id.login_with_title, R.id.accept_terms);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.next_skip_btn, R.id.previous_btn);

        // Add click listeners
        mSettings.setClickIdsFor(this, R.id.next_skip_btn, R.id.previous_btn, R.id.facebook_login_btn, R.id.twitter_login_btn, R.id.google_login_btn);

        // Set question position
        QuestionsFragment.questionPosition = 1;

    }

/*
 - ================================================================================================
 - Factory methods ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    public static ChooseLoginInterviewFragment newInstance(boolean login, String email) {
        // setAuthData keeps the email and login flag on the instance itself. Nothing here puts
        // them in a Bundle.
        ChooseLoginInterviewFragment chooseLoginInterviewFragment = new ChooseLoginInterviewFragment();
        chooseLoginInterviewFragment.setAuthData(email, login);
        return chooseLoginInterviewFragment;
    }

/*
 - ================================================================================================
 - Methods from super class - lifecycle ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set terms clickable
        TextView acceptTerms = (TextView) view.findViewById(R.id.accept_terms);
        // Turns parts of the terms text into clickable spans that report to this fragment's
        // onClick. That is why accept_terms is handled there by its view tag.
        TextUtils.setClickableSpan(acceptTerms, getString(R.string.accept_terms), this, R.color.gray_base);
        mActivity = (InterviewActivity) getActivity();
        // Creates the AuthHelper bound to this activity and callback. The social handlers later
        // reach it through AuthHelper.getInstance(), so they depend on this call having run.
        AuthHelper.newInstance(mActivity, this);
        return view;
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
 - Interface - View.onClick ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    @Override
    public void onClick(View view) {
        // Clicks that arrive after the fragment is detached are ignored, since every handler needs
        // the activity.
        if (getActivity() != null) {
            switch (view.getId()) {
                case R.id.accept_terms:  // Terms or privacy policy link was clicked.
                    String tag = (String) view.getTag();
                    // The view tag tells apart the two links inside the single accept_terms text.
                    if (tag.equals("terms")) {
                        onTermsClicked((BaseActivity) getActivity());
                    } else if (tag.equals("privacy")) {
                        onPrivacyPolicyClicked((BaseActivity) getActivity());
                    }
                    break;
                case R.id.privacy_policy:  // Privacy policy was clicked.
                    onPrivacyPolicyClicked((BaseActivity) getActivity());
                    break;
                case R.id.facebook_login_btn: // Log in with Facebook account was clicked.
                    onFacebookClick();
                    break;
                case R.id.twitter_login_btn: // Log in with Twitter account was clicked.
                    onTwitterClick();
                    break;
                case R.id.google_login_btn: // Log in with Google account was clicked.
                    onGoogleLoginClick();
                    break;
                case R.id.previous_btn:  // Previous button clicked. Set last interview dot to right.
                    onPreviousClick((InterviewActivity) getActivity());
                    break;
                case R.id.next_skip_btn: // Next button was clicked. Show next (second) interview screen.
                    onNextClick((InterviewActivity) getActivity());
                    break;
            }
        }
    }

/*
 - ================================================================================================
 - Private methods ------------------------------------------------------------------------------------------------------
 - ================================================================================================
 */

    private void onPrivacyPolicyClicked(BaseActivity activity) {
        LogUtil.d(ChooseLoginInterviewFragment.class, "Privacy clicked...");
        // Opens the in-app browser screen chosen by a fragment tag, then overrides the transition
        // so it slides in from the right.
        ActivityNavigator.showBrowserByFragmentTag(activity, "privacy_policy_fragment");
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private void onTermsClicked(BaseActivity activity) {
        LogUtil.d(ChooseLoginInterviewFragment.class, "Terms clicked...");
        ActivityNavigator.showBrowserByFragmentTag(activity, "terms_fragment");
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private void onGoogleLoginClick() {
        LogUtil.d(ChooseLoginInterviewFragment.class, "Google clicked...");
        // The dialog stays up until AuthHelper answers. onAuthFail and internetConnectionError
        // close it, and so do the restore callbacks in onAuthSuccess.
        mProgressDialog.show();
        AuthHelper.getInstance().googleAuth();
    }

    private void onTwitterClick() {
        LogUtil.d(ChooseLoginInterviewFragment.class, "Twitter clicked...");
        mProgressDialog.show();
        AuthHelper.getInstance().twitterAuth();
    }

    private void onFacebookClick() {
        LogUtil.d(ChooseLoginInterviewFragment.class, "Facebook clicked...");
        mProgressDialog.show();
        AuthHelper.getInstance().facebookAuth();
    }

    private void onPreviousClick(InterviewActivity activity) {
        LogUtil.d(ChooseLoginInterviewFragment.class, "Previous clicked...");
        activity.moveLastDotRight();
        FragmentNavigator.showLoginQuestion(activity);
    }

    private void onNextClick(InterviewActivity activity) {
        LogUtil.d(ChooseLoginInterviewFragment.class, "Next clicked...");
        // Connectivity is checked before the dialog appears, so an offline user gets the error
        // without a spinner.
        if (!ConnectionHelper.isNetworkAvailable(mActivity)) {
            DialogHelper.showOkDialog(mActivity, R.string.internet_error_title, R.string.internet_error_msg);
        } else {
            mProgressDialog.show();
            // Trimming removes stray spaces around the typed address, so they do not make the
            // format check fail.
            String email = mSettings.aq().id(R.id.email_address_edit).getText().toString().trim();
            // A badly formed address never reaches the network. The dialog is closed again at once
            // and an error is shown.
            if (!TextUtils.checkEmail(email)) {
                mProgressDialog.dismiss();
                DialogHelper.showOkDialog(activity, R.string.error, R.string.wrong_email_address);
            } else {
                // The lookup runs off the main thread because ParseQuery.count() is a blocking
                // call.
                new EmailCheckAsyncTask(activity, email).execute();
            }
        }
    }

    /**
     * Calls emailIsNotUnique in doInBackground, then reacts on the main thread in onPostExecute.
     * As an inner class it reads and writes the enclosing fragment's mLogin, mEmail and
     * mProgressDialog.
     */
    private class EmailCheckAsyncTask extends AsyncTask<String, Void, Void> {

        String email = "";
        InterviewActivity activity;
        boolean result;

        private EmailCheckAsyncTask(InterviewActivity activity, String email) {
            this.activity = activity;
            this.email = email;
        }

        @Override
        protected Void doInBackground(String... params) {
            // true means the email cannot be used in the current mode; see emailIsNotUnique for
            // how the mode flips the count.
            result = emailIsNotUnique(email);
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (activity != null || mProgressDialog != null) {
                // The same true result means different things per mode. In login mode it means no
                // account has this email; in signup mode it means the email is taken. mLogin
                // therefore picks the message.
                if (result) {
                    mProgressDialog.dismiss();
                    DialogHelper.showOkDialog(this.activity, R.string.error, mLogin ? R.string.error_account_does_not_exist :
                                    R.string.error_email_already_used
                    );
                } else {
                    mProgressDialog.dismiss();
                    // The accepted email is kept on the fragment and passed to the next step
                    // together with mLogin.
                    mEmail = email;
                    activity.moveLastDotLeft(true);
                    // The interview progress moves to step 2 of 3 before the next screen is shown.
                    activity.updateProgress(true, 2, 3);
                    if (mLogin) {
                        LogUtil.d(ChooseLoginInterviewFragment.class, "Show login interview");
                        FragmentNavigator.showLoginInterview(activity, mLogin, mEmail);
                    } else {
                        LogUtil.d(ChooseLoginInterviewFragment.class, "Show signup interview");
                        FragmentNavigator.showSignupInterview(activity, mLogin, mEmail);
                    }
                }
            }
        }
    }

    /**
     * Counts users whose username equals the email and turns the count into a rejection flag for
     * the current mode. Example: in signup, a count of 1 gives exists true, so true is returned
     * (email taken). In login, a count of 0 gives exists false, so !exists returns true (no
     * account). A ParseException returns false, and the caller treats that as acceptable. The call
     * blocks, so it must not run on the main thread.
     */
    public boolean emailIsNotUnique(final String email) {
        ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
        userQuery.whereEqualTo("username", email);
        try {
            boolean exists = userQuery.count() != 0;
            return mLogin ? !exists : exists;

        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Called by AuthHelper after a social login. A null user changes nothing, and the progress
     * dialog is left as it is. Otherwise the current settings become the defaults, pending votes
     * are sent, and the user's database is restored from the stored timestamp.
     */
    @Override
    public void onAuthSuccess(AuthType type, ParseUser user) {
        if (user != null) {
            mAppSettings.setCurrentSettingsAsDefault(mActivity);
            ParseHelper.sendPendingVotes(mActivity);
            // The stored "user_database_timestamp" goes into the restore. On completion it is
            // replaced with the saved object's update time, so the next call passes the newer
            // value.
            ParseHelper.restoreUserDB(user,
                    mAppSettings.getLong("user_database_timestamp"), new ParseHelperDatabaseCallback() {
                        @Override
                        public void onComplete(ParseObject savedObject) {
                            mAppSettings.putLong("user_database_timestamp", savedObject.getUpdatedAt().getTime());
                            mAppSettings.putBool("user_database_restired", true);
                            // Favorites are loaded only after the restore has completed, so they
                            // are read from the restored data.
                            DataSource.loadFavoritesFromDatabase(mActivity);
                            mAppSettings.setLoggedIn(true);
                            mAppSettings.putString("parse_user_id", user.getObjectId());
                            // Both keys receive the auth type's name. CongratulationFragment reads
                            // "parse_auth_type" when it builds its logged-in text.
                            mAppSettings.putString("parse_user_name", type.getName());
                            mAppSettings.putString("parse_auth_type", type.getName());
                            // Each optional profile field is copied only when the user object has
                            // it, so absent fields leave any earlier stored value in place.
                            if (user.get("firstName") != null)
                                mAppSettings.putString("first_name", user.getString("firstName"));
                            if (user.get("lastName") != null) mAppSettings.putString("last_name", user.getString("lastName"));
                            if (user.get("babygender") != null) mAppSettings.putString("baby_gender", user.getString("babygender"));
                            if (user.get("location") != null) {
                                String country = user.getString("location");
                                // A two-character location is treated as an ISO country code and
                                // converted with TextUtils.getCountryByISO. Longer values are
                                // stored as they are. Example: "US" is converted, while "France"
                                // is kept.
                                mAppSettings.putString("country",
                                        (country.length() == 2) ? TextUtils.getCountryByISO(country) : country
                                );
                            }
                            // The due date is skipped when it is absent or its string form is
                            // "null". Otherwise it is cast to Date and saved.
                            if (user.get("duedate") != null && !user.get("duedate").toString().equals("null")) {
                                mAppSettings.saveDueDate((Date) user.get("duedate"));
                            }
                            // With a non-empty picture URL, the photo is downloaded to profile.jpg
                            // first and the rest of the flow waits in the download callback.
                            // Without one, the congratulation screen follows at once.
                            if (user.get("pictureURL") != null && !user.get("pictureURL").equals("")) {
                                File file = Settings.profilePhoto(getActivity(), "profile.jpg");
                                mSettings.aq().download(
                                        (String) user.get("pictureURL"), file, new AjaxCallback<File>() {
                                            @Override
                                            public void callback(String url, File object, AjaxStatus status) {
                                                // The steps below run in this callback whatever the
                                                // status is.
                                                super.callback(url, object, status);
                                                mProgressDialog.dismiss();
                                                FragmentNavigator.showCongratulation(mActivity, true);
                                                // A timed sequence: 400 ms after the congratulation
                                                // screen appears, a sound plays and progress shows 2
                                                // of 3. Another 1000 ms later it shows 3 of 3. Each
                                                // step also moves the last dot left.
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        FileUtils.play(mSettings.aq().getContext(), FileUtils.Sounds.EFFECT);
                                                        mActivity.updateProgress(true, 2, 3);
                                                        mActivity.moveLastDotLeft(true);
                                                        mHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mActivity.updateProgress(true, 3, 3);
                                                                mActivity.moveLastDotLeft(true);
                                                            }
                                                        }, 1000);
                                                    }
                                                }, 400);
                                            }
                                        }
                                );
                            } else {
                                // Same 400 ms then 1000 ms sequence as the download path, but
                                // started immediately because there is no file to wait for.
                                mProgressDialog.dismiss();
                                FragmentNavigator.showCongratulation(mActivity, true);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUtils.play(mSettings.aq().getContext(), FileUtils.Sounds.EFFECT);
                                        mActivity.updateProgress(true, 2, 3);
                                        mActivity.moveLastDotLeft(true);
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mActivity.updateProgress(true, 3, 3);
                                                mActivity.moveLastDotLeft(true);
                                            }
                                        }, 1000);
                                    }
                                }, 400);
                            }
                        }

                        @Override
                        public void internetConnectionError() {
                            mProgressDialog.dismiss();
                            DialogHelper.showOkDialog(mActivity, R.string.internet_error_title, R.string.internet_error_msg);
                        }

                    }
            );
        }
    }

    @Override
    public void onAuthFail(AuthType type, String error) {
        // An empty error string only closes the dialog. Any other text is shown to the user in an
        // error dialog.
        mProgressDialog.dismiss();
        if (!error.equals("")) {
            DialogHelper.showOkDialog(mActivity, "Error", error);
        }
    }

    @Override
    public void internetConnectionError() {
        mProgressDialog.dismiss();
        DialogHelper.showOkDialog(mActivity, R.string.internet_error_title, R.string.internet_error_msg);
    }
}
