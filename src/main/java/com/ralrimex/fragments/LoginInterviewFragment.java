/*
 * Runs the password step of the onboarding interview for an account whose email was chosen on the
 * previous screen. Next checks the network and a non-empty password, then logs in with Parse. On
 * success it restores the user's saved database, copies profile fields into app settings, may
 * download the profile photo, and then finishes the interview on the congratulation screen.
 * Previous goes back to the choose-login screen with the same email and login flag, and the
 * forgot-password link sends a Parse reset email after the user confirms. The shared progress
 * dialog is shown before each background call and dismissed when that call succeeds or fails.
 */
package com.ralrimex.fragments;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralrimex.BaseActivity;
import com.ralrimex.InterviewActivity;
import com.ralrimex.R;
import com.ralrimex.components.Settings;
import com.ralrimex.db.DataSource;
import com.ralrimex.utils.ConnectionHelper;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperDatabaseCallback;
import com.ralrimex.utils.TextUtils;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.io.File;
import java.util.Date;

public class LoginInterviewFragment extends AuthorisationInterviewFragment implements View.OnClickListener {

   public final static String TAG = "login_interview_fragment";

   @Override
   protected void init() {
      mSettings.layoutId = R.layout.f_login_interview;
      mSettings.setClickIdsFor(this, R.id.previous_btn, R.id.next_skip_btn, R.id.forgot_password);
      mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf", R.id.forgot_password, R.id.password_title);
   }

   @Override
   public String getFragmentTag() {
      return TAG;
   }

   /**
    * Stores the email and login flag through setAuthData; mEmail is then used for both login and
    * password reset, and mLogin is passed back when going to the previous screen.
    */
   public static LoginInterviewFragment newInstance(boolean login, String email) {
      LoginInterviewFragment f = new LoginInterviewFragment();
      f.setAuthData(email, login);
      return f;
   }

   @Override
   public void onClick(View v) {
      // A click can arrive after the fragment is detached, and every handler below casts the host
      // activity, so it stops here when there is none.
      if (getActivity() == null) {
         return;
      }

      switch (v.getId()) {
         case R.id.previous_btn:
            onPreviousClicked((InterviewActivity) getActivity());
            break;
         case R.id.next_skip_btn:
            onNextClicked((InterviewActivity) getActivity());
            break;
         case R.id.forgot_password:
            onForgotPasswordClicked((BaseActivity) getActivity());
            break;
         default:
            break;
      }
   }

   private void onForgotPasswordClicked(final BaseActivity activity) {
      LogUtil.d(LoginInterviewFragment.class, "Forgot password clicked...");
      DialogHelper.showOkCancelDialog((BaseActivity) getActivity(), R.string.forgot_warning_title, R.string.forgot_warning_text, R.string.cancel,
              R.string.yes, new DialogHelper.Callback() {
                 @Override
                 public void onSelect(String selection) {
                    // Only an "ok" selection goes on; cancel or a null selection leaves everything
                    // unchanged and starts no request.
                    if (selection == null || !selection.equals("ok")) {
                       return;
                    }
                    mProgressDialog.show();
                    // The reset is requested for the email given to newInstance, not for anything
                    // typed on this screen.
                    ParseUser.requestPasswordResetInBackground(mEmail, new RequestPasswordResetCallback() {
                       public void done(ParseException e) {
                          // Both branches close the progress dialog, but only a successful request
                          // shows the confirmation dialog.
                          if (e == null) {
                             mProgressDialog.dismiss();
                             DialogHelper.showOkDialog(activity, R.string.forgot_success_title, R.string.forgot_success_text);
                          } else {
                             // Something went wrong. Look at the ParseException to see what's up.
                             mProgressDialog.dismiss();
                          }
                       }
                    });
                 }
              });
   }


   private void onNextClicked(final InterviewActivity activity) {
      LogUtil.d(LoginInterviewFragment.class, "Next clicked...");
      // Connectivity is checked before the progress dialog opens, so an offline tap never leaves a
      // dialog on screen.
      if (!ConnectionHelper.isNetworkAvailable(getActivity())) {
         DialogHelper.showOkDialog((BaseActivity) getActivity(), R.string.internet_error_title, R.string.internet_error_msg);
         return;
      }
      mProgressDialog.show();
      // Because the text is trimmed, a password made only of spaces counts as empty and is
      // rejected below.
      String password = mSettings.aq().id(R.id.password_edit).getText().toString().trim();
      if (password.isEmpty()) {
         mProgressDialog.dismiss();
         DialogHelper.showOkDialog((BaseActivity) getActivity(), R.string.error, R.string.enter_password);
         return;
      }
      ParseUser.logInInBackground(mEmail, password, new LogInCallback() {
         public void done(final ParseUser user, ParseException e) {
            // The ParseException is not inspected, so any failed login, including a network
            // failure during the call, takes the else branch and shows the invalid-password
            // message.
            if (user != null) {
               mAppSettings.setCurrentSettingsAsDefault(activity);
               ParseHelper.sendPendingVotes(activity);
               // Restore the user's saved database from the server
               ParseHelper.restoreUserDB(user, mAppSettings.getLong("user_database_timestamp"), new ParseHelperDatabaseCallback() {
                  @Override
                  public void onComplete(ParseObject savedObject) {
                     // The stored value is the server object's update time in milliseconds, and it
                     // is passed to restoreUserDB on the next login.
                     mAppSettings.putLong("user_database_timestamp", savedObject.getUpdatedAt().getTime());
                     mAppSettings.putBool("user_database_restired", true);
                     if (activity != null) {
                        DataSource.loadFavoritesFromDatabase(activity);
                     }
                     // The logged-in flag and user identity are saved only after the restore
                     // completes, so internetConnectionError leaves them untouched.
                     mAppSettings.setLoggedIn(true);
                     mAppSettings.putString("parse_user_id", user.getObjectId());
                     mAppSettings.putString("parse_user_name", user.getUsername());
                     mAppSettings.putString("parse_auth_type", activity.getString(R.string.mail));
                     mAppSettings.putString("parse_email", user.getEmail());
                     // Loading profile data
                     if (user.get("firstName") != null) mAppSettings.putString("first_name", user.getString("firstName"));
                     if (user.get("lastName") != null) mAppSettings.putString("last_name", user.getString("lastName"));
                     if (user.get("babygender") != null) mAppSettings.putString("baby_gender", user.getString("babygender"));
                     if (user.get("location") != null) {
                        String country = user.getString("location");
                        // A two-character location is treated as an ISO country code and turned
                        // into a country name, for example "FR" becomes its country name through
                        // TextUtils. Any other length is stored as it is.
                        if (country.length() == 2) {
                           country = TextUtils.getCountryByISO(country);
                        }
                        mAppSettings.putString("country", country);
                     }
                     // The value is checked both for null and for a text form of "null" before it
                     // is cast to Date.
                     if (user.get("duedate") != null && !user.get("duedate").toString().equals("null")) {
                        mAppSettings.saveDueDate((Date) user.get("duedate"));
                     }
                     // With no picture URL, or an empty one, the flow finishes at once. Otherwise
                     // the same finishing steps run after the download callback.
                     if (user.get("pictureURL") == null || user.get("pictureURL").equals("")) {
                        mProgressDialog.dismiss();
                        // Marks step 3 of 3 as done, the last step of the interview progress.
                        activity.updateProgress(true, 3, 3);
                        activity.moveLastDotLeft(true);
                        FileUtils.play(activity.getApplicationContext(), FileUtils.Sounds.EFFECT);
                        FragmentNavigator.showCongratulation(activity, true);
                        return;
                     }
                     File file = Settings.profilePhoto(activity, "profile.jpg");
                     mSettings.aq().download((String) user.get("pictureURL"), file, new AjaxCallback<File>() {
                        @Override
                        public void callback(String url, File object, AjaxStatus status) {
                           // The finishing steps run whatever the AjaxStatus reports, so a failed
                           // photo download still completes the login.
                           super.callback(url, object, status);
                           mProgressDialog.dismiss();
                           activity.updateProgress(true, 3, 3);
                           activity.moveLastDotLeft(true);
                           FileUtils.play(activity.getApplicationContext(), FileUtils.Sounds.EFFECT);
                           FragmentNavigator.showCongratulation(activity, true);
                        }
                     });
                  }

                  @Override
                  public void internetConnectionError() {
                     // The user is not marked as logged in here, so they stay on this screen and
                     // can try again.
                     mProgressDialog.dismiss();
                     DialogHelper.showOkDialog(activity, R.string.internet_error_title, R.string.internet_error_msg);
                  };
               });
            } else {
               mProgressDialog.dismiss();
               DialogHelper.showOkDialog(activity, R.string.error, R.string.error_password_not_valid);
            }
         }
      });
   }

   /**
    * Reopens the choose-login screen with the same login flag and email, so going back does not
    * lose the address.
    */
   private void onPreviousClicked(InterviewActivity activity) {
      activity.moveLastDotRight();
      FragmentNavigator.showChooseLoginInterview(activity, mLogin, mEmail);
      LogUtil.d(LoginInterviewFragment.class, "Previous clicked...");
   }
}
