/*
 * Account settings screen that shows sign-up, login and social sign-in options when logged out,
 * and backup and account details with logout when logged in. Social sign-in goes through
 * AuthHelper, with this fragment registered in onResume as the callback. On success, the user
 * database is restored from Parse, favorites are reloaded, profile fields are copied into app
 * settings and an optional profile photo is downloaded; then the progress dialog is dismissed and
 * the layout refreshed. Logout, after a confirmation, signs out of Parse, clears favorites,
 * pending votes and settings, and pops back. onCreateView must run before any click, because it
 * creates the activity reference and the progress dialog that the handlers use.
 */
package com.ralrimex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralrimex.BaseActivity;
import com.ralrimex.LogInActivity;
import com.ralrimex.R;
import com.ralrimex.SignUpActivity;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.Settings;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.AuthCallback;
import com.ralrimex.utils.AuthHelper;
import com.ralrimex.utils.AuthType;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperDatabaseCallback;
import com.ralrimex.utils.TextUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.File;
import java.util.Date;

public class AccountSettingsFragment extends BaseFragment
		implements
			View.OnClickListener,
			AuthCallback {

	/**
	 * Returned by getFragmentTag.
	 */
	public static final String TAG = "account_settings_fragment";

	/**
	 * Set in onCreateView; every click and auth handler uses it.
	 */
	private BaseActivity mActivity;
	/**
	 * Shown when a social sign-in starts; each success, failure and network-error path dismisses
	 * it.
	 */
	protected MaterialDialog mProgressDialog;

	public AccountSettingsFragment() {
		mAnalyticsScreen = AnalyticsEvent.MORE_ACCOUNT_SETTINGS_SCREEN;
		mTitleId = R.string.account_settings_title;
	}

	/**
	 * Registers this fragment as the click listener for the listed ids, so onClick receives them,
	 * and assigns the fonts used by the texts.
	 */
	@Override
	protected void init() {
		mSettings.layoutId = R.layout.f_account_settings;
		mSettings.hasOptionMenu = true;
		mSettings.needToFillNavigationBar = true;

		mSettings.setClickIdsFor(this, R.id.create_account_layout,
				R.id.login_layout, R.id.social_fb, R.id.social_tw,
				R.id.social_gp, R.id.logout_layout);

		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf",
				R.id.create_account_tv, R.id.login_tv, R.id.logout_tv);

		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf",
				R.id.accept_terms, R.id.last_backup, R.id.current_account);
	}

	public String getFragmentTag() {
		return TAG;
	}

	@Override
	protected void initActionBar(ActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setDefaultDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
	}

	/**
	 * Clears the up arrow, using a transparent indicator, before popping, so the previous screen
	 * does not keep the back indicator. Logout also ends here.
	 */
	protected void onHomeClicked() {
		mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mActivity.getSupportActionBar().setHomeAsUpIndicator(
				R.color.transparent);
		getFragmentManager().popBackStack();
	}

	public static AccountSettingsFragment newInstance() {
		return new AccountSettingsFragment();
	}

	/**
	 * Creates the activity reference and the progress dialog after the base class builds the view.
	 * The terms text gets clickable spans that report to onClick, which tells the links apart by
	 * the view's tag.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mActivity = (BaseActivity) getActivity();

		mProgressDialog = DialogHelper.getProgressDialog(
				(BaseActivity) getActivity(), R.string.data_check,
				R.string.please_wait);

		TextView tv = (TextView) v.findViewById(R.id.accept_terms);
		TextUtils.setClickableSpan(tv, getString(R.string.accept_terms), this,
				R.color.white);

		return v;
	}

	/**
	 * Registers this fragment as the auth callback that AuthHelper.getInstance() later serves to
	 * the social handlers. It then refreshes the layout, so returning from the login or sign-up
	 * activity shows the new state.
	 */
	@Override
	public void onResume() {
		super.onResume();

		AuthHelper.newInstance(mActivity, this);

		checkLoginState();

	}

	/**
	 * Logged in shows the account details and logout; logged out shows the sign-up, login, social
	 * and terms rows. The backup line appears only for a stored timestamp above 0, shown as a Date
	 * string, and the email line only for a non-empty stored email.
	 */
	private void checkLoginState() {

		if (mAppSettings.isLoggedIn()) {

			mSettings.aq().id(R.id.create_account_layout).visibility(View.GONE);
			mSettings.aq().id(R.id.login_layout).visibility(View.GONE);
			mSettings.aq().id(R.id.social_layout).visibility(View.GONE);
			mSettings.aq().id(R.id.accept_terms_layout).visibility(View.GONE);
			
			mSettings.aq().id(R.id.login_info_layout).visibility(View.VISIBLE);
			mSettings.aq().id(R.id.logout_layout).visibility(View.VISIBLE);
			
			mSettings.aq().id(R.id.last_backup).textColor(mAppSettings.getTextColor(mActivity));
			mSettings.aq().id(R.id.current_account).textColor(mAppSettings.getTextColor(mActivity));
			
			if (mAppSettings.getLong("user_database_timestamp") > 0) {
				mSettings.aq().id(R.id.last_backup).text(getString(R.string.logout_info_backup) + " " + new Date(mAppSettings.getLong("user_database_timestamp")));
			}
			if (!mAppSettings.getString("parse_email").equals("")) {
				mSettings.aq().id(R.id.current_account).text(getString(R.string.logout_info_email) + " " + mAppSettings.getString("parse_email"));
			}
		} else {
			mSettings.aq().id(R.id.create_account_layout).visibility(View.VISIBLE);
			mSettings.aq().id(R.id.login_layout).visibility(View.VISIBLE);
			mSettings.aq().id(R.id.social_layout).visibility(View.VISIBLE);
			mSettings.aq().id(R.id.accept_terms_layout).visibility(View.VISIBLE);
			
			mSettings.aq().id(R.id.login_info_layout).visibility(View.GONE);
			mSettings.aq().id(R.id.logout_layout).visibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.accept_terms :
				// Clicks on the terms text come from its clickable spans; a tag of "terms" or
				// "privacy" picks which page opens, and any other tag is ignored.
				String tag = (String) v.getTag();
				if (tag.equals("terms")) {
					onTermsClicked();
				} else if (tag.equals("privacy")) {
					onPrivacyPolicyClicked();
				}
				break;
			case R.id.create_account_layout :
				onCreateAcoountClicked();
				break;
			case R.id.login_layout :
				onLogInClicked();
				break;
			case R.id.social_fb :
				onFacebookClicked();
				break;
			case R.id.social_tw :
				onTwitterClicked();
				break;
			case R.id.social_gp :
				onGoogleClicked();
				break;
			case R.id.logout_layout :
				onLogoutClicked();
				break;

			default :
				break;
		}
	}

	/**
	 * Opens the sign-up activity sliding up; the result is picked up by checkLoginState in
	 * onResume.
	 */
	private void onCreateAcoountClicked() {
		Intent i = new Intent(mActivity, SignUpActivity.class);
		startActivity(i);
		mActivity.overridePendingTransition(R.anim.slide_up,
				R.anim.sign_up_nothing);
	}

	private void onLogInClicked() {
		Intent i = new Intent(mActivity, LogInActivity.class);
		startActivity(i);
		mActivity.overridePendingTransition(R.anim.slide_up,
				R.anim.sign_up_nothing);
	}

	/**
	 * The dialog stays up until AuthHelper reports back through onAuthSuccess, onAuthFail or
	 * internetConnectionError.
	 */
	private void onFacebookClicked() {
		mProgressDialog.show();
		AuthHelper.getInstance().facebookAuth();
	}

	private void onTwitterClicked() {
		mProgressDialog.show();
		AuthHelper.getInstance().twitterAuth();
	}

	private void onGoogleClicked() {
		mProgressDialog.show();
		AuthHelper.getInstance().googleAuth();
	}

	/**
	 * Does nothing unless logged in. Only the "ok" selection logs out: Parse sign-out in the
	 * background if a user exists, local favorites and pending votes removed, logged-in flag
	 * cleared, default settings restored, then the logged-out rows shown and the screen popped.
	 */
	private void onLogoutClicked() {
		if (mAppSettings.isLoggedIn()) {
			DialogHelper.showOkCancelDialog(mActivity,
					R.string.account_settings_logout_title,
					R.string.account_settings_logout_text, R.string.cancel,
					R.string.yes, new com.ralrimex.utils.DialogHelper.Callback() {

						@Override
						public void onSelect(String selection) {
							if (selection != null && selection.equals("ok")) {

								if (ParseUser.getCurrentUser() != null) {
									ParseUser.getCurrentUser();
									ParseUser.logOutInBackground();
								}

								DataSource
										.clearFavorites(mActivity);

								UserDataDao
										.deleteAllPendingVotes(mActivity);

								mAppSettings.setLoggedIn(false);
								mAppSettings.restoreDefaultSettings(mActivity);
								
								mSettings.aq().id(R.id.create_account_layout).visibility(View.VISIBLE);
								mSettings.aq().id(R.id.login_layout).visibility(View.VISIBLE);
								mSettings.aq().id(R.id.social_layout).visibility(View.VISIBLE);
								mSettings.aq().id(R.id.accept_terms_layout).visibility(View.VISIBLE);
								
								onHomeClicked();
							}
						}
					});
		}
	}

	private void onPrivacyPolicyClicked() {
		ActivityNavigator.showBrowserByFragmentTag(mActivity,
				"privacy_policy_fragment");
		mActivity.overridePendingTransition(R.anim.slide_from_right,
				R.anim.slide_to_left);
	}

	private void onTermsClicked() {
		ActivityNavigator.showBrowserByFragmentTag(mActivity,
				"terms_fragment");
		mActivity.overridePendingTransition(R.anim.slide_from_right,
				R.anim.slide_to_left);
	}

	/**
	 * A null user only dismisses the dialog. Otherwise the current settings are saved as defaults,
	 * pending votes are sent, and the user database is restored using the last known backup
	 * timestamp. Logged-in state is set only in onComplete.
	 */
	@Override
	public void onAuthSuccess(final AuthType type, final ParseUser user) {

		if (user != null) {

			mAppSettings.setCurrentSettingsAsDefault(mActivity);

			ParseHelper.sendPendingVotes(mActivity);
			ParseHelper.restoreUserDB(user, mAppSettings.getLong("user_database_timestamp"), new ParseHelperDatabaseCallback() {
				
				@Override
				public void onComplete(ParseObject savedObject) {
					
					// Stores the server's update time in milliseconds; checkLoginState shows it as
					// the last backup date.
					mAppSettings.putLong("user_database_timestamp", savedObject.getUpdatedAt().getTime());
					mAppSettings.putBool("user_database_restired", true);
					
					DataSource.loadFavoritesFromDatabase(mActivity);
					
					mAppSettings.setLoggedIn(true);

					mAppSettings.putString("parse_user_id", user.getObjectId());
					
					mAppSettings.putString("parse_user_name", type.getName());
					mAppSettings.putString("parse_auth_type", type.getName());

					if (user.get("firstName") != null)
						mAppSettings.putString("first_name",
								user.getString("firstName"));
					if (user.get("lastName") != null)
						mAppSettings.putString("last_name",
								user.getString("lastName"));
					if (user.get("babygender") != null)
						mAppSettings.putString("baby_gender",
								user.getString("babygender"));
					// A two-character location is taken as an ISO code and turned into a country
					// name, so "US" becomes the country name while "Canada" is stored as it is.
					if (user.get("location") != null) {
						String loc = user.getString("location");

						mAppSettings.putString("country", (loc.length() == 2)
								? TextUtils.getCountryByISO(loc)
								: loc);
					}

					// Skips the due date when it is missing or its string form is "null".
					if (user.get("duedate") != null
							&& !user.get("duedate").toString().equals("null")) {
						mAppSettings.saveDueDate((Date) user.get("duedate"));
					}

					// With a picture URL, the photo is downloaded to profile.jpg and the dialog is
					// dismissed in the download callback; without one, that happens at once. Both
					// branches play the effect sound and refresh the layout.
					if (user.get("pictureURL") != null
							&& !user.get("pictureURL").equals("")) {

						File file = Settings.profilePhoto(getActivity(), "profile.jpg");
						mSettings.aq().download((String) user.get("pictureURL"),
								file, new AjaxCallback<File>() {

									@Override
									public void callback(String url,
											File object, AjaxStatus status) {
										super.callback(url, object, status);
										
										mProgressDialog.dismiss();
										
										FileUtils.play(getActivity()
												.getApplicationContext(), FileUtils.Sounds.EFFECT);
										
										mSettings.aq().id(R.id.create_account_layout).visibility(View.GONE);
										checkLoginState();
									}
								});
					} else {
						mProgressDialog.dismiss();
						FileUtils.play(getActivity()
								.getApplicationContext(), FileUtils.Sounds.EFFECT);
						checkLoginState();
					}
				}
				
				// A network failure during the restore leaves the user logged out locally and
				// shows the internet error dialog.
				@Override
				public void internetConnectionError() {
					mProgressDialog.dismiss();
					DialogHelper.showOkDialog(mActivity,
							R.string.internet_error_title,
							R.string.internet_error_msg);
				}

			});

		} else
			mProgressDialog.dismiss();
	}

	/**
	 * An empty error message closes the dialog without showing anything.
	 */
	@Override
	public void onAuthFail(AuthType type, String error) {
		mProgressDialog.dismiss();
		if (!error.equals("")) {
			DialogHelper.showOkDialog(mActivity, "Error", error);
		}
	}

	/**
	 * While FragmentNavigator's custom-transition flag is set, the "nothing" animation is used
	 * instead of the default transition.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return FragmentNavigator.sCustomTransition ? AnimationUtils
				.loadAnimation(mSettings.aq().getContext(), R.anim.nothing)
				: super.onCreateAnimation(transit, enter, nextAnim);
	}

	/**
	 * AuthHelper's network-error path: closes the progress dialog and reports the failure.
	 */
	@Override
	public void internetConnectionError() {

		mProgressDialog.dismiss();
		DialogHelper.showOkDialog(mActivity,
				R.string.internet_error_title,
				R.string.internet_error_msg);
	}

}
