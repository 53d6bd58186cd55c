/*
 * Signs a user in either with email and password or through Facebook, Twitter or Google. It then
 * copies the account's profile and stored database into local app settings and closes the screen.
 * The email path checks the network and the input, counts users with that username on a background
 * AsyncTask, and calls the Parse log in only when the count is not zero. The social paths start in
 * AuthHelper and come back through onAuthSuccess, onAuthFail or internetConnectionError. Both
 * successful paths send pending votes, restore the user database, load favourites, store profile
 * fields and, if there is one, download the profile photo, then play a sound and close.
 */
package com.ralrimex;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.Settings;
import com.ralrimex.db.DataSource;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.AuthCallback;
import com.ralrimex.utils.AuthHelper;
import com.ralrimex.utils.AuthType;
import com.ralrimex.utils.ConnectionHelper;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperDatabaseCallback;
import com.ralrimex.utils.TextUtils;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.util.Date;

public class LogInActivity extends BaseActivity implements View.OnClickListener, AuthCallback
{
    public final static String TAG = "log_in_activity";
    /**
     * Trimmed input captured when log in is tapped; the background task and the Parse log in read
     * these fields rather than the views.
     */
    private String mEmail;
    private String mPassword;
    /**
     * One dialog shared by every sign-in flow. It is created in onCreate, so no click handler may
     * run before that.
     */
    protected MaterialDialog mProgressDialog;
    
    public LogInActivity()
    {
        mAnalyticsScreen = AnalyticsEvent.LOGIN_SCREEN;
    }

    @Override
    protected void init()
    {
        mSettings.layoutId = R.layout.a_log_in;
        mSettings.hasActionBar = true;
        mSettings.setClickIdsFor(this, R.id.sign_up_fb, R.id.sign_up_tw, R.id.sign_up_gp, R.id.forgot_pass_tv, R.id.log_in_btn);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.sign_up_email_et, R.id.sign_up_pass_et, R.id.forgot_pass_tv);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf", R.id.accept_terms);
    }

    @Override
    public void initActionBar()
    {
        super.initActionBar();

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Colour 0 is fully transparent, so the layout shows through the action bar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result = true;
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                hideKeyboard();
                finish();
                // Uses the same exit transition as closeActivity.
                overridePendingTransition(R.anim.sign_up_nothing, R.anim.slide_down);
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setTitle(getString(R.string.log_in_title));
        mProgressDialog = DialogHelper.getProgressDialog(this, R.string.data_check, R.string.please_wait);

        TextView acceptTerms = (TextView)findViewById(R.id.accept_terms);
        // onClick reads the tag of this view, "terms" or "privacy", to tell which link was tapped.
        TextUtils.setClickableSpan(acceptTerms, getString(R.string.accept_terms), this, R.color.white);

        // Registers this activity as the AuthCallback for social sign-in results; the
        // AuthHelper.getInstance() calls in the click handlers depend on this having run.
        AuthHelper.newInstance(this, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sign_up_fb:
                onFacebookClicked();
                break;

            case R.id.sign_up_tw:
                onTwitterClicked();
                break;

            case R.id.sign_up_gp:
                onGoogleClicked();
                break;

            case R.id.forgot_pass_tv:
                onForgotPasswordClicked();
                break;

            case R.id.accept_terms:
                // Tag values other than "terms" and "privacy" do nothing.
                String tag = (String)v.getTag();
                if (tag.equals("terms"))
                {
                    onTermsClicked();
                }
                else if (tag.equals("privacy"))
                {
                    onPrivacyPolicyClicked();
                }
                break;

            case R.id.log_in_btn:
                onLogInClicked();
                break;
        }
    }

    private void onFacebookClicked()
    {
        // Shown before the auth call; onAuthSuccess, onAuthFail or internetConnectionError
        // dismisses it.
        mProgressDialog.show();
        AuthHelper.getInstance().facebookAuth();
    }

    private void onTwitterClicked()
    {
        mProgressDialog.show();
        AuthHelper.getInstance().twitterAuth();
    }

    private void onGoogleClicked()
    {
        mProgressDialog.show();
        AuthHelper.getInstance().googleAuth();
    }

    private void onPrivacyPolicyClicked()
    {
        ActivityNavigator.showBrowserByFragmentTag(this, "privacy_policy_fragment");
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private void onTermsClicked()
    {
        ActivityNavigator.showBrowserByFragmentTag(this, "terms_fragment");
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private void onForgotPasswordClicked()
    {
        Intent i = new Intent(this, ForgotPasswordActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_nothing);
    }

    private void onLogInClicked()
    {
        // With no network, nothing is read or sent; only an error dialog appears and the progress
        // dialog is not shown.
        if (!ConnectionHelper.isNetworkAvailable(this))
        {
            DialogHelper.showOkDialog(this, R.string.internet_error_title, R.string.internet_error_msg);
        }
        else
        {
            // Shown before validation, so each failed check below must dismiss it again.
            mProgressDialog.show();
            mEmail = mSettings.aq().id(R.id.sign_up_email_et).getText().toString().trim();
            // Trimmed, so a password made only of spaces counts as empty and is rejected below.
            mPassword = mSettings.aq().id(R.id.sign_up_pass_et).getText().toString().trim();

            if (!TextUtils.checkEmail(mEmail))
            {
                mProgressDialog.dismiss();
                DialogHelper.showOkDialog(this, R.string.error, R.string.wrong_email_address);
            }
            else if (mPassword.isEmpty())
            {
                mProgressDialog.dismiss();
                DialogHelper.showOkDialog(this, R.string.error, R.string.enter_password);
            }
            else
            {
                // All ok
                new LogInActivity.EmailCheckAsyncTask(this).execute();
            }
        }
    }

    /**
     * Runs a blocking count query, so it has to be called off the main thread, as
     * EmailCheckAsyncTask does. It returns true when no user has this username and false when at
     * least one does. A ParseException also leaves false, so the flow goes on to the real log in
     * attempt.
     */
    public boolean emailIsNotUnique(String email)
    {
        boolean result = false;
        ParseQuery<ParseUser> queryuserlist = ParseUser.getQuery();
        // The entered email is matched against the username column.
        queryuserlist.whereEqualTo("username", email);

        try
        {
            result = queryuserlist.count() == 0;
        }
        catch (ParseException e)
        {
        }

        return result;
    }

    @Override
    public void onAuthSuccess(final AuthType type, final ParseUser user)
    {
        // A null user or an EMAIL-type result goes to the else branch, which only closes the
        // progress dialog.
        if (user != null && type != AuthType.EMAIL)
        {
            // From here the steps mirror the email path in EmailCheckAsyncTask; changes to the
            // stored keys usually belong in both places.
            mAppSettings.setCurrentSettingsAsDefault(this);

            ParseHelper.sendPendingVotes(this);
            // Passes the last saved database timestamp. onComplete then stores the restored
            // object's update time as the timestamp for the next restore.
            ParseHelper.restoreUserDB(user, mAppSettings.getLong("user_database_timestamp"), new ParseHelperDatabaseCallback()
            {
                @Override
                public void onComplete(ParseObject savedObject)
                {
                    mAppSettings.putLong("user_database_timestamp", savedObject.getUpdatedAt().getTime());
                    mAppSettings.putBool("user_database_restired", true);

                    DataSource.loadFavoritesFromDatabase(LogInActivity.this);

                    mAppSettings.setLoggedIn(true);
                    mAppSettings.putString("parse_user_id", user.getObjectId());
                    // For social sign-in, the auth type's name is stored under both the user-name
                    // key and the auth-type key.
                    mAppSettings.putString("parse_user_name", type.getName());
                    mAppSettings.putString("parse_auth_type", type.getName());
                    if(user.get("firstName") != null)
                    {
                        mAppSettings.putString("first_name", user.getString("firstName"));
                    }
                    if (user.get("lastName") != null)
                    {
                        mAppSettings.putString("last_name", user.getString("lastName"));
                    }
                    if (user.get("babygender") != null)
                    {
                        mAppSettings.putString("baby_gender", user.getString("babygender"));
                    }
                    if (user.get("location") != null)
                    {
                        String country = user.getString("location");
                        // A two-letter location is treated as an ISO country code and converted
                        // with getCountryByISO, so "US" is converted while a longer value is
                        // stored unchanged.
                        mAppSettings.putString("country", country.length() == 2 ? TextUtils.getCountryByISO(country) : country);
                    }
                    // Skips a due date that is missing, and also one whose string form is the text
                    // "null".
                    if (user.get("duedate") != null && !user.get("duedate").toString().equals("null"))
                    {
                        mAppSettings.saveDueDate((Date)user.get("duedate"));
                    }
                    // With a picture URL, closing waits for the download callback. That callback
                    // does not check the status, so the screen closes after the attempt whether or
                    // not it succeeded; without a URL the screen closes at once.
                    if(user.get("pictureURL") != null && !user.get("pictureURL").equals(""))
                    {
                        File file = Settings.profilePhoto(LogInActivity.this, "profile.jpg");
                        mSettings.aq().download((String)user.get("pictureURL"), file, new AjaxCallback<File>()
                        {
                            @Override
                            public void callback(String url, File object, AjaxStatus status)
                            {
                                super.callback(url, object, status);
                                mProgressDialog.dismiss();
                                FileUtils.play(getApplicationContext(), FileUtils.Sounds.EFFECT);
                                closeActivity();
                            }
                        });
                    }
                    else
                    {
                        mProgressDialog.dismiss();
                        FileUtils.play(getApplicationContext(), FileUtils.Sounds.EFFECT);
                        closeActivity();
                    }
                }

                @Override
                public void internetConnectionError()
                {
                    mProgressDialog.dismiss();
                    // A restore that fails on connectivity leaves the user on this screen with
                    // only the dialog, and none of the profile keys above are written.
                    DialogHelper.showOkDialog(LogInActivity.this, R.string.internet_error_title, R.string.internet_error_msg);
                }
            });

        }
        else
        {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onAuthFail(AuthType type, String error)
    {
        mProgressDialog.dismiss();
        // An empty error message dismisses the progress dialog without showing any error.
        if (!error.equals(""))
        {
            DialogHelper.showOkDialog(LogInActivity.this, "Error", error);
        }
    }

    @Override
    public void internetConnectionError()
    {
        mProgressDialog.dismiss();
        DialogHelper.showOkDialog(LogInActivity.this, R.string.internet_error_title, R.string.internet_error_msg);
    }

    /**
     * The shared end of every successful sign-in: hides the keyboard, finishes, and plays the
     * slide-down exit transition.
     */
    private void closeActivity()
    {
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.sign_up_nothing, R.anim.slide_down);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the username count off the main thread, then in onPostExecute either reports a missing
     * account or starts the Parse log in. It relies on mEmail and mPassword having been set by
     * onLogInClicked before execute.
     */
    private class EmailCheckAsyncTask extends AsyncTask<String, Void, Void>
    {
        BaseActivity activity;
        /**
         * Written in doInBackground and read in onPostExecute; true means no account with this
         * email exists.
         */
        boolean result = false;

        private EmailCheckAsyncTask(BaseActivity activity)
        {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(String... params)
        {
            result = emailIsNotUnique(mEmail);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            if (activity == null && mProgressDialog == null)
            {
                return;
            }

            // True means the count was zero, so the user is told the account does not exist and no
            // log in is tried.
            if (result)
            {
                mProgressDialog.dismiss();
                DialogHelper.showOkDialog(activity, R.string.error, R.string.error_account_does_not_exist);
            }
            else
            {
                saveUsersData();
            }
        }

        private void saveUsersData()
        {
            // Uses the trimmed email and password captured in onLogInClicked; the result arrives
            // through done().
            ParseUser.logInInBackground(mEmail, mPassword, new LogInCallback()
            {
                @Override
                public void done(final ParseUser user, ParseException e)
                {
                    // A null user covers both wrong credentials and a failed call, because e is
                    // not inspected; either way the password-not-valid message is shown.
                    if (user != null)
                    {
                        // Save username and object id to settings
                        mAppSettings.setCurrentSettingsAsDefault(LogInActivity.this);

                        ParseHelper.sendPendingVotes(activity);
                        ParseHelper.restoreUserDB(user, mAppSettings.getLong("user_database_timestamp"), new ParseHelperDatabaseCallback()
                        {
                            @Override
                            public void onComplete(ParseObject savedObject)
                            {
                                mAppSettings.putLong("user_database_timestamp", savedObject.getUpdatedAt().getTime());
                                mAppSettings.putBool("user_database_restired", true);

                                DataSource.loadFavoritesFromDatabase(LogInActivity.this);

                                mAppSettings.setLoggedIn(true);
                                mAppSettings.putString("parse_user_id", user.getObjectId());
                                // Unlike the social path, this path stores the real username, the
                                // mail string resource as auth type, and the account email.
                                mAppSettings.putString("parse_user_name", user.getUsername());
                                mAppSettings.putString("parse_auth_type", getString(R.string.mail));
                                mAppSettings.putString("parse_email", user.getEmail());
                                if(user.get("firstName") != null)
                                {
                                    mAppSettings.putString("first_name", user.getString("firstName"));
                                }
                                if (user.get("lastName") != null)
                                {
                                    mAppSettings.putString("last_name", user.getString("lastName"));
                                }
                                if (user.get("babygender") != null)
                                {
                                    mAppSettings.putString("baby_gender", user.getString("babygender"));
                                }
                                if (user.get("location") != null)
                                {
                                    String country = user.getString("location");
                                    mAppSettings.putString("country", country.length() == 2 ? TextUtils.getCountryByISO(country) : country);
                                }
                                if (user.get("duedate") != null && !user.get("duedate").toString().equals("null"))
                                {
                                    mAppSettings.saveDueDate((Date)user.get("duedate"));
                                }
                                if(user.get("pictureURL") != null && !user.get("pictureURL").equals(""))
                                {
                                    File file = Settings.profilePhoto(LogInActivity.this, "profile.jpg");
                                    mSettings.aq().download((String)user.get("pictureURL"), file, new AjaxCallback<File>()
                                    {
                                        @Override
                                        public void callback(String url, File object, AjaxStatus status)
                                        {
                                            super.callback(url, object, status);
                                            mProgressDialog.dismiss();
                                            // Takes the application context from the task's
                                            // activity, which is this same LogInActivity passed in
                                            // on creation.
                                            FileUtils.play(activity.getApplicationContext(), FileUtils.Sounds.EFFECT);
                                            closeActivity();
                                        }
                                    });
                                }
                                else
                                {
                                    mProgressDialog.dismiss();
                                    FileUtils.play(activity.getApplicationContext(), FileUtils.Sounds.EFFECT);
                                    closeActivity();
                                }
                            }

                            @Override
                            public void internetConnectionError()
                            {
                                mProgressDialog.dismiss();
                                DialogHelper.showOkDialog(LogInActivity.this, R.string.internet_error_title, R.string.internet_error_msg);
                            }
                        });
                    }
                    else
                    {
                        mProgressDialog.dismiss();
                        DialogHelper.showOkDialog(activity, R.string.error, R.string.error_password_not_valid);
                    }
                }
            });

        }

    }
}
