/*
 * Runs social sign-in against Parse for Facebook, Twitter and Google. Each of the three auth entry
 * points checks connectivity, logs the current Parse user out, and starts the provider flow from
 * the logout callback. On success a new user has rating settings cleared and a signup event sent,
 * a photo is saved when the user is new or has none, an email or name goes to parse_email, and the
 * AuthCallback is told. The hosting activity must pass its onActivityResult here, and newInstance
 * must run before getInstance.
 */
package com.ralrimex.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ralrimex.AnalyticsHelper;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.googleLogin.GoogleLoginUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.LogOutCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class AuthHelper {
    /**
     * One shared helper, replaced on every newInstance call and null until the first call.
     */
    private static AuthHelper mInstance;
    private GoogleApiClient mGoogleApiClient;
    private AuthCallback mAuthCallback;
    /**
     * The success paths cast this to BaseActivity to reach app settings and analytics, so it must
     * be one.
     */
    private Activity mActivity;

    /**
     * onActivityResult compares incoming request codes with these to choose the provider branch.
     */
    public static final int FACEBOOK_REQUEST_CODE = 64206;
    public static final int GOOGLE_SIGN_IN_REQUIRED = 50573;

    private AuthHelper(Activity activity, AuthCallback authCallback) {
        mActivity = activity;
        mAuthCallback = authCallback;
    }

    public static void newInstance(Activity activity, AuthCallback authCallback) {
        // Stores the activity and callback for all later calls; any earlier instance is dropped,
        // along with the Google client it built.
        mInstance = new AuthHelper(activity, authCallback);
    }

    public static AuthHelper getInstance() {
        return mInstance;
    }

    public void facebookAuth() {
        // The offline check is skipped when the activity or callback is null, and the flow then
        // goes ahead.
        if (mActivity != null && !ConnectionHelper.isNetworkAvailable(mActivity) && mAuthCallback != null) {
            mAuthCallback.internetConnectionError();
            return;
        }

        // Logging out first means the login starts with no current Parse user. The logout error is
        // ignored, so the login runs either way.
        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                authWithFacebook();
            }
        });
    }

    public void twitterAuth() {
        if (mActivity != null && !ConnectionHelper.isNetworkAvailable(mActivity) && mAuthCallback != null) {
            mAuthCallback.internetConnectionError();
            return;
        }

        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                authWithTwitter();
            }
        });
    }

    public void googleAuth() {
        if (mActivity != null && !ConnectionHelper.isNetworkAvailable(mActivity) && mAuthCallback != null) {
            mAuthCallback.internetConnectionError();
            return;
        }
        // As with the other providers, the Google flow starts whether or not the logout succeeded.
        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                authWithGooglePlus();
            }
        });
    }

    private void authWithFacebook() {
        // Requested read permissions; the email granted here later fills parse_email.
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("read_stream");
        permissions.add("email");
        ParseFacebookUtils.logInWithReadPermissionsInBackground(mActivity, permissions, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                if (user == null) {
                    // A message containing "canceled" is reported as an empty string, the same as
                    // a null error.
                    mAuthCallback.onAuthFail(AuthType.FACEBOOK, err != null ? (err.getMessage().contains("canceled") ? "" : err.getMessage()) : "");
                } else {
                    // For a user created by this login, rating prompt state is cleared and a
                    // signup analytics event is sent.
                    if (user.isNew()) {
                        ((BaseActivity) mActivity).getAppSettings().remove("rate_add_favorite");
                        ((BaseActivity) mActivity).getAppSettings().remove("rate_last_time");
                        ((BaseActivity) mActivity).getAppSettings().remove("app_rated");
                        AnalyticsHelper.send(((BaseActivity) mActivity), AnalyticsEvent.PROFILE_SIGNUP);
                    }
                    // Profile data is fetched first, so onAuthSuccess waits for the Graph request.
                    getFacebookData(user);
                }
            }
        });
    }

    private void authWithTwitter() {

        ParseTwitterUtils.logIn(mActivity, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                if (user == null) {
                    // An error message containing 401 is replaced by a hint to check the device
                    // date and time; other messages pass through unchanged.
                    mAuthCallback.onAuthFail(AuthType.TWITTER, err != null ? (err.getMessage().contains("401") ? "Check out your device date/time or try again later, please." : err.getMessage()) : "");
                } else {
                    if (user.isNew()) {
                        ((BaseActivity) mActivity).getAppSettings().remove("rate_add_favorite");
                        ((BaseActivity) mActivity).getAppSettings().remove("rate_last_time");
                        ((BaseActivity) mActivity).getAppSettings().remove("app_rated");
                        AnalyticsHelper.send(((BaseActivity) mActivity), AnalyticsEvent.PROFILE_SIGNUP);
                    }
                    // The profile image lookup runs off the main thread and reports success or
                    // failure from onPostExecute.
                    new TwitterProfileImgTask(user).execute();
                }
            }
        });
    }

    private void authWithGooglePlus() {
        // The client is built once per helper and reused. connect is skipped while it is already
        // connected, so a repeated call then does nothing.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = GoogleLoginUtils.getInstance().buildGoogleApiClient(mActivity, mAuthCallback);
        }
        if (!mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();
    }

    private GoogleApiClient buildGoogleApiClient() {
        return new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        new RetrieveGoogleTokenTask().execute(Plus.AccountApi.getAccountName(mGoogleApiClient));
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        resolveGoogleSignInError(connectionResult.getResolution());
                    }
                })
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    private void resolveGoogleSignInError(PendingIntent mSignInIntent) {
        if (mSignInIntent != null) {
            try {
                mActivity.startIntentSenderForResult(mSignInIntent.getIntentSender(), GOOGLE_SIGN_IN_REQUIRED, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
            }
        } else {
            mAuthCallback.onAuthFail(AuthType.GOOGLE, "");
        }
    }

    /**
     * Asks the Graph API for the user's id, names and email, then decides whether to save a photo
     * before reporting success.
     */
    private void getFacebookData(final ParseUser user) {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                String imgUrl = null;
                // A null object, as from a failed request, still reports success, with no profile
                // update.
                if (object != null) {
                    String id = object.optString("id", null);
                    final String email = object.optString("email", null);
                    final String first_name = object.optString("first_name", null);
                    final String last_name = object.optString("last_name", null);

                    // Builds a 200x200 picture URL from the id; with no id the URL stays null and
                    // is passed on as null.
                    if (id != null)
                        imgUrl = "https://graph.facebook.com/" + id + "/picture?width=200&height=200";
                    // Names are written only for new users, so existing profiles keep their stored
                    // names.
                    if (user.isNew()) {
                        if (first_name != null)
                            user.put("firstName", first_name);
                        if (last_name != null)
                            user.put("lastName", last_name);
                    }
                    // The photo is saved when the user is new or lacks pictureURL, and success is
                    // reported only after the save completes; otherwise success is reported at
                    // once.
                    if (user.isNew() || user.get("pictureURL") == null)
                        ParseHelper.saveUserPhoto(user, imgUrl, new ParseHelperCallback() {
                            @Override
                            public void onComplete() {
                                if (email != null) {
                                    ((BaseActivity) mActivity).getAppSettings().putString("parse_email", email);
                                }
                                mAuthCallback.onAuthSuccess(AuthType.FACEBOOK, user);
                            }

                            @Override
                            public void internetConnectionError() {
                                mAuthCallback.onAuthFail(AuthType.FACEBOOK, "" + mActivity.getString(R.string.internet_error_msg));
                            }
                        });
                    else {
                        ((BaseActivity) mActivity).getAppSettings().putString("parse_email", email);
                        mAuthCallback.onAuthSuccess(AuthType.FACEBOOK, user);
                    }
                } else {
                    mAuthCallback.onAuthSuccess(AuthType.FACEBOOK, user);
                }
            }
        });
        // The fields parameter limits the response to these four keys, matching the optString
        // reads above.
        Bundle param = new Bundle();
        param.putString("fields", "id,first_name,last_name,email");
        request.setParameters(param);
        request.executeAsync();
    }

    /**
     * The hosting activity must call this so the Facebook and Google flows receive their results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FACEBOOK_REQUEST_CODE: {
                // A canceled Facebook screen is reported as a failure with an empty message, and
                // the result is still handed to ParseFacebookUtils.
                if (resultCode == Activity.RESULT_CANCELED && mAuthCallback != null)
                    mAuthCallback.onAuthFail(AuthType.FACEBOOK, "");
                ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
                break;
            }
            case GOOGLE_SIGN_IN_REQUIRED: {
                // After the user resolves a Google sign-in problem, reconnecting retries the
                // sign-in unless a connection attempt is already in progress.
                if (resultCode == Activity.RESULT_OK && !mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
                if (resultCode == Activity.RESULT_CANCELED && mAuthCallback != null)
                    mAuthCallback.onAuthFail(AuthType.GOOGLE, "");
            }
        }


    }

    /**
     * Gets an OAuth token for the account off the main thread, then trades it through the
     * accessGoogleUser cloud function for a Parse session token and signs in with that.
     */
    private class RetrieveGoogleTokenTask extends AsyncTask<String, Void, String> {
        /**
         * Kept on the task so onPostExecute can store it as parse_email.
         */
        String accountName = "";

        @Override
        protected String doInBackground(String... params) {
            accountName = params[0];
            String scopes = "https://www.googleapis.com/auth/plus.login";
            String token = null;
            try {
                // The scope string is prefixed with oauth2: in the form GoogleAuthUtil takes; the
                // token stays null if any exception below is caught.
                token = GoogleAuthUtil.getToken(mActivity, accountName, "oauth2:" + scopes + " ");
            } catch (IOException transientEx) {
                transientEx.printStackTrace();
            } catch (UserRecoverableAuthException e) {
                // Let the user resolve the problem, then retry on the result
                Intent recover = e.getIntent();
                // Its result arrives under GOOGLE_SIGN_IN_REQUIRED, which onActivityResult handles
                // by reconnecting.
                mActivity.startActivityForResult(recover, GOOGLE_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException authEx) {
                authEx.printStackTrace();
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The token is sent even when null, and the cloud function's answer decides the
            // outcome.
            params.put("code", token);
            ParseCloud.callFunctionInBackground("accessGoogleUser", params, new FunctionCallback<Object>() {
                public void done(Object returnObj, ParseException e) {
                    if (e == null) {
                        // The returned object's string form is used as the session token for
                        // becoming that Parse user.
                        ParseUser.becomeInBackground(returnObj.toString(), new LogInCallback() {
                            @Override
                            public void done(ParseUser user, ParseException e) {
                                if (user != null && e == null) {
                                    // The image URL is read from the current Google client, so
                                    // that client must still be connected here.
                                    String imgUrl = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getImage().getUrl();


                                    if (user.isNew()) {
                                        ((BaseActivity) mActivity).getAppSettings().remove("rate_add_favorite");
                                        ((BaseActivity) mActivity).getAppSettings().remove("rate_last_time");
                                        ((BaseActivity) mActivity).getAppSettings().remove("app_rated");
                                        AnalyticsHelper.send(((BaseActivity) mActivity), AnalyticsEvent.PROFILE_SIGNUP);
                                    }

                                    // Same photo rule as the Facebook path; the account name is
                                    // stored as parse_email before success is reported.
                                    if (user.isNew() || user.get("pictureURL") == null)
                                        ParseHelper.saveUserPhoto(user, imgUrl, new ParseHelperCallback() {
                                            @Override
                                            public void onComplete() {
                                                ((BaseActivity) mActivity).getAppSettings().putString("parse_email", accountName);
                                                mAuthCallback.onAuthSuccess(AuthType.GOOGLE, user);
                                            }

                                            @Override
                                            public void internetConnectionError() {
                                                mAuthCallback.onAuthFail(AuthType.GOOGLE, "" + mActivity.getString(R.string.internet_error_msg));
                                            }
                                        });
                                    else {
                                        ((BaseActivity) mActivity).getAppSettings().putString("parse_email", accountName);
                                        mAuthCallback.onAuthSuccess(AuthType.GOOGLE, user);
                                    }
                                } else {
                                    // Failure!
                                    if (e != null) {
                                        e.printStackTrace();
                                        mAuthCallback.onAuthFail(AuthType.GOOGLE, e.getMessage());
                                        // Disconnecting on failure lets the next googleAuth call
                                        // connect again instead of skipping connect.
                                        mGoogleApiClient.disconnect();
                                    } else
                                        mAuthCallback.onAuthFail(AuthType.GOOGLE, "");
                                }
                            }
                        });

                    } else {
                        mAuthCallback.onAuthFail(AuthType.GOOGLE, e.getMessage());
                        e.printStackTrace();
                        mGoogleApiClient.disconnect();
                    }
                }
            });
        }
    }

    /**
     * Looks up the Twitter profile image URL off the main thread, then saves it as the photo when
     * needed and reports the result.
     */
    private class TwitterProfileImgTask extends AsyncTask<String, Void, Void> {
        /**
         * Stays empty if the lookup fails, and the empty URL is then what gets saved.
         */
        String imageUrl = "";
        ParseUser user;

        private TwitterProfileImgTask(ParseUser user) {
            this.user = user;
        }

        @Override
        protected void onPostExecute(Void obj) {
            super.onPostExecute(obj);
            // Existing users who already have pictureURL skip the photo save; for everyone else
            // the image URL, possibly empty, is saved before success is reported.
            if (!user.isNew() && user.get("pictureURL") != null) {
                ((BaseActivity) mActivity).getAppSettings().putString("parse_email", ParseTwitterUtils.getTwitter().getScreenName());
                mAuthCallback.onAuthSuccess(AuthType.TWITTER, user);
            } else
                ParseHelper.saveUserPhoto(user, imageUrl, new ParseHelperCallback() {
                    @Override
                    public void onComplete() {
                        ((BaseActivity) mActivity).getAppSettings().putString("parse_email", ParseTwitterUtils.getTwitter().getScreenName());
                        mAuthCallback.onAuthSuccess(AuthType.TWITTER, user);
                    }

                    @Override
                    public void internetConnectionError() {
                        mAuthCallback.onAuthFail(AuthType.TWITTER, "" + mActivity.getString(R.string.internet_error_msg));
                    }
                });
        }

        @Override
        protected Void doInBackground(String... params) {

            Configuration conf = null;
            ConfigurationBuilder cb = new ConfigurationBuilder();
            // twitter4j gets the app's consumer key and secret from resources plus the user's
            // token and secret from the Parse Twitter session, so it acts as that user.
            cb.setOAuthConsumerKey(mActivity.getString(R.string.twitter_consumer_key));
            cb.setOAuthConsumerSecret(mActivity.getString(R.string.twitter_consumer_secret));
            conf = cb.build();
            com.parse.twitter.Twitter twitter = ParseTwitterUtils.getTwitter();
            twitter4j.auth.AccessToken twitter4JAccessToken =
                    new twitter4j.auth.AccessToken(twitter.getAuthToken(), twitter.getAuthTokenSecret());
            User twUser = null;
            Twitter mTwitter = new TwitterFactory(conf).getInstance(twitter4JAccessToken);
            try {
                // The Parse session holds the user id as a string, so it is parsed to the long
                // that showUser takes.
                twUser = mTwitter.showUser(Long.parseLong(twitter.getUserId()));

            } catch (TwitterException e) {
                // A failed lookup is only logged, and imageUrl stays empty.
                e.printStackTrace();
            }
            if (twUser != null)
                imageUrl = twUser.getProfileImageURL();

            return null;
        }
    }

}
