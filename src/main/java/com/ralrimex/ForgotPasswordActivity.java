/*
 * Screen that asks for an email address and requests a Parse password reset for it. The reset
 * button validates the address, asks for confirmation, then runs a background count of users with
 * that username. If none exist an error is shown; otherwise Parse is asked to send the reset, and
 * the success dialog closes the screen. The address is kept in mEmail, which the click handler
 * writes and the task reads.
 */
package com.ralrimex;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.TextUtils;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Hides BaseActivity's mProgressDialog field, so the base class's showProgress and
     * hideProgress never touch this dialog.
     */
    protected MaterialDialog mProgressDialog;
    private String mEmail;

    public ForgotPasswordActivity() {
        // Set in the constructor, before the first onResume, so every resume reports this screen.
        mAnalyticsScreen = AnalyticsEvent.RESET_PASSWORD_SCREEN;
    }

    @Override
    protected void init() {
        mSettings.layoutId = R.layout.a_forgot_password;
        mSettings.hasActionBar = true;
        mSettings.setClickIdsFor(this, R.id.reset_btn);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.forgot_email_et);
    }

    @Override
    public void initActionBar() {
        // super must run first because it installs the toolbar as the support action bar that the
        // following calls change.
        super.initActionBar();
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar is applied only from API 21.
        if(Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setTitle(getString(R.string.forgot_title));
        // Built once and reused for every reset attempt.
        mProgressDialog = DialogHelper.getProgressDialog(this, R.string.data_check, R.string.please_wait);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_btn:
                onResetClicked();
                break;
            default:
                break;
        }
    }

    private void onResetClicked() {
        mEmail = mSettings.aq().id(R.id.forgot_email_et).getText().toString().trim();
        // Invalid input shows an error and stops before any network call.
        if (!TextUtils.checkEmail(mEmail)) {
            DialogHelper.showOkDialog(this, R.string.error, R.string.wrong_email_address);
            return;
        } else {
            DialogHelper.showOkCancelDialog(this, R.string.forgot_warning_title, R.string.forgot_warning_text, R.string.cancel, R.string.yes, new DialogHelper.Callback() {
                @Override
                public void onSelect(String name) {
                    // Only the "ok" selection starts the check and shows the progress dialog; any
                    // other selection or null does nothing.
                    if(name != null && name.equals("ok")){
                        new EmailCheckAsyncTask(ForgotPasswordActivity.this).execute();
                        mProgressDialog.show();
                    }
                }
            });
        }
    }

    private void closeActivity() {
        ForgotPasswordActivity.this.finish();
        // Called after finish so the slide-to-right exit animation replaces the default one.
        overridePendingTransition(R.anim.sign_up_nothing, R.anim.slide_to_right);
    }
    /**
     * Blocking query: count() runs on the calling thread, which is why only doInBackground calls
     * it. Returns true only when no user has this username; a ParseException also yields false,
     * which leads on to a reset request.
     */
    public boolean emailIsNotUnique(final String email) {
        boolean exist = false;
        ParseQuery<ParseUser> queryuserlist = ParseUser.getQuery();
        queryuserlist.whereEqualTo("username", email);
        try {
            if (queryuserlist.count() == 0) {
                exist = true;
            }
        } catch (ParseException e) {

        }
        return exist;
    }

    private class EmailCheckAsyncTask extends AsyncTask<String, Void, Void> {
        BaseActivity activity;
        boolean result;

        private EmailCheckAsyncTask(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ForgotPasswordActivity self = ForgotPasswordActivity.this;
            if (activity != null || self.mProgressDialog != null) {
                // Runs on the UI thread with the value computed in doInBackground: a count of 0
                // gives true and an account-not-found error, while a count of 1 gives false and
                // sends the reset request.
                if (result) {
                    self.mProgressDialog.dismiss();
                    DialogHelper.showOkDialog(activity, R.string.error, R.string.error_account_does_not_exist);
                } else {
                    ParseUser.requestPasswordResetInBackground(mEmail, new RequestPasswordResetCallback() {
                        public void done(ParseException e) {
                            if (e == null) {
                                mProgressDialog.dismiss();
                                // Any selection on the success dialog closes the screen.
                                DialogHelper.showOkDialog(activity, R.string.forgot_success_title, R.string.forgot_success_text, new DialogHelper.Callback() {
                                    @Override
                                    public void onSelect(String selection) {
                                        ForgotPasswordActivity.this.closeActivity();
                                    }
                                });
                            } else {
                                mProgressDialog.dismiss();
                                // On failure the Parse error message is shown as returned.
                                DialogHelper.showOkDialog(activity, getString(R.string.error), e.getMessage());
                            }
                        }
                    });
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // mEmail is read from the enclosing activity, since execute() passes no parameters.
            result = emailIsNotUnique(mEmail);
            return null;
        }
    }
}
