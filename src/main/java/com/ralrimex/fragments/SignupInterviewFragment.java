/*
 * Runs the sign-up step of the interview flow. Next checks the network and then compares the two
 * trimmed password fields. A matching, non-empty password creates a Parse user whose username and
 * email are both the stored email. On a successful sign-up it resets the settings to defaults,
 * sends pending votes, and restores the user's database from Parse. When that restore completes,
 * it loads favourites, advances the interview, shows the congratulation screen and saves the login
 * details. Previous goes back to the login-choice screen with the same login and email.
 */
package com.ralrimex.fragments;

import android.view.View;

import com.ralrimex.AnalyticsHelper;
import com.ralrimex.BaseActivity;
import com.ralrimex.InterviewActivity;
import com.ralrimex.R;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.db.DataSource;
import com.ralrimex.utils.ConnectionHelper;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperDatabaseCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

public class SignupInterviewFragment extends AuthorisationInterviewFragment implements View.OnClickListener {
    public static final String TAG = "signup_interview_fragment";

    @Override
    protected void init() {
        mSettings.layoutId = R.layout.f_signup_interview;
        mSettings.setClickIdsFor(this, R.id.previous_btn, R.id.next_skip_btn);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf",
                R.id.password_title, R.id.password_edit, R.id.verify_password_edit, R.id.verity_password_title);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * The email and authorisation flag are stored through setAuthData before the fragment is
     * shown.
     */
    public static SignupInterviewFragment newInstance(boolean isAuthorised, String email) {
        SignupInterviewFragment signupInterviewFragment = new SignupInterviewFragment();
        signupInterviewFragment.setAuthData(email, isAuthorised);
        return signupInterviewFragment;
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after the fragment is detached are ignored.
        if (getActivity() != null) {
            switch (view.getId()) {
                case R.id.previous_btn:
                    onPreviousClicked((InterviewActivity) getActivity());
                    break;
                case R.id.next_skip_btn:
                    onNextClicked((InterviewActivity) getActivity());
                    break;
            }
        }
    }

    private void onNextClicked(final InterviewActivity activity) {
        LogUtil.d(LoginInterviewFragment.class, "Next clicked...");
        // Without a network, only an error dialog is shown and no progress dialog appears.
        if (!ConnectionHelper.isNetworkAvailable(getActivity())) {
            DialogHelper.showOkDialog((BaseActivity) getActivity(), R.string.internet_error_title, R.string.internet_error_msg);
        } else {
            // The progress dialog is shown before validation, so each failure branch below must
            // dismiss it.
            mProgressDialog.show();
            String password = mSettings.aq().id(R.id.password_edit).getText().toString().trim();
            String verifyPassword = mSettings.aq().id(R.id.verify_password_edit).getText().toString().trim();
            // The fields are compared after trimming, so "abc " and "abc" match; an empty password
            // is rejected even when both fields are empty.
            if (password.equals(verifyPassword) && !password.isEmpty()) {
                final ParseUser user = new ParseUser();
                user.setUsername(mEmail);
                user.setPassword(password);
                user.setEmail(mEmail);
                // The callback runs after the request finishes, which is why the activity is
                // captured as a final parameter.
                user.signUpInBackground(new SignUpCallback() {
                    public void done(ParseException e) {
                        if (e == null) {
                            mAppSettings.setCurrentSettingsAsDefault(activity);
                            ParseHelper.sendPendingVotes(activity);
                            if (user.isNew()) {
                                // For a newly created user, the stored rating-prompt keys are
                                // cleared.
                                mAppSettings.remove("rate_add_favorite");
                                mAppSettings.remove("rate_last_time");
                                mAppSettings.remove("app_rated");
                                AnalyticsHelper.send(activity, AnalyticsEvent.PROFILE_SIGNUP);
                            }
                            // The stored database timestamp is passed along; on completion it is
                            // replaced with the saved object's update time in milliseconds.
                            ParseHelper.restoreUserDB(user, mAppSettings.getLong("user_database_timestamp"), new ParseHelperDatabaseCallback() {
                                @Override
                                public void onComplete(ParseObject savedObject) {
                                    mAppSettings.putLong("user_database_timestamp", savedObject.getUpdatedAt().getTime());
                                    mAppSettings.putBool("user_database_restired", true);
                                    if (activity != null) {
                                        DataSource.loadFavoritesFromDatabase(activity);
                                    }
                                    mProgressDialog.dismiss();
                                    activity.updateProgress(true, 3, 3);
                                    activity.moveLastDotLeft(true);
                                    FileUtils.play(activity.getApplicationContext(), FileUtils.Sounds.EFFECT);
                                    FragmentNavigator.showCongratulation(activity, true);
                                    // Login state and the Parse user details are saved only on
                                    // this path, after the restore has finished.
                                    mAppSettings.setLoggedIn(true);
                                    mAppSettings.putString("parse_user_id", user.getObjectId());
                                    mAppSettings.putString("parse_user_name", user.getUsername());
                                    mAppSettings.putString("parse_auth_type", activity.getString(R.string.mail));
                                    mAppSettings.putString("parse_email", user.getEmail());
                                }

                                @Override
                                public void internetConnectionError() {
                                    mProgressDialog.dismiss();
                                    DialogHelper.showOkDialog(activity, R.string.internet_error_title, R.string.internet_error_msg);
                                }
                            });

                        } else {
                            // Any sign-up error shows a generic log-in error dialog.
                            mProgressDialog.dismiss();
                            DialogHelper.showOkDialog(activity, R.string.error, R.string.log_in_error);
                        }
                    }
                });
            } else {
                mProgressDialog.dismiss();
                DialogHelper.showOkDialog(activity, R.string.error, R.string.error_pass_match);
            }
        }
    }

    private void onPreviousClicked(InterviewActivity activity) {
        LogUtil.d(LoginInterviewFragment.class, "Previous clicked...");
        // Moves the progress dot back before returning to the login-choice screen.
        activity.moveLastDotRight();
        FragmentNavigator.showChooseLoginInterview(activity, mLogin, mEmail);
    }
}
