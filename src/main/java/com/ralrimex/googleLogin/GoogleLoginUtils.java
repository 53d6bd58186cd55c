/*
 * Signs a user in with a Google account through Google Play services, then logs them into a Parse
 * backend with the resulting OAuth token. buildGoogleApiClient stores the context, callback and
 * client in static fields that every later step reads, so it must run before the client connects.
 * When the client connects, GetTokenAsync fetches a token, account id and profile off the UI
 * thread, and onPostExecute packs them into a GoogleData that googleLoginSignup receives on a
 * background task. googleLoginSignup asks a cloud function whether the Google id belongs to an
 * earlier account, logs in with the "google" provider and adopts the session. googleLoginCallback
 * then restores the earlier account's data, fills in a new user's profile, or reports success.
 */
package com.ralrimex.googleLogin;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.ralrimex.AnalyticsHelper;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.utils.AuthCallback;
import com.ralrimex.utils.AuthType;
import com.ralrimex.utils.AuthHelper;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperCallback;
import com.ralrimex.utils.ParseHelperDatabaseCallback;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;

public class GoogleLoginUtils {


    private static GoogleLoginUtils instance = null;
    private static final String TAG = "GoogleLoginUtils";

    /**
     * Shared by every instance and by the static failure listener; they are set only in
     * buildGoogleApiClient, so they hold whatever context and callback were passed last.
     */
    private static Context mContext;
    private static GoogleApiClient mGoogleApiClient;
    private static AuthCallback mCallback;

    /**
     * Lazily creates one shared instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static GoogleLoginUtils getInstance() {

        if (instance == null) {
            synchronized (GoogleLoginUtils.class) {
                if (instance == null) {
                    instance = new GoogleLoginUtils();
                }
            }
        }
        return instance;
    }

    public GoogleLoginUtils() {
    }

    /**
     * Records the context and callback the listeners below report to, then builds a client with
     * the Plus API and login scope; building does not connect, so the caller's connect() is what
     * leads to onConnected or onConnectionFailed.
     */
    public GoogleApiClient buildGoogleApiClient(Context context, AuthCallback callback) {
        mContext = context;
        mCallback = callback;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        return mGoogleApiClient;
    }

    static GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                    + connectionResult.getErrorCode());

            // A resolvable failure is started on mContext as an Activity with request code
            // AuthHelper.GOOGLE_SIGN_IN_REQUIRED, so its result arrives in that activity; if
            // starting it throws, the client just tries connect() again.
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult((Activity) mContext, AuthHelper.GOOGLE_SIGN_IN_REQUIRED);
                } catch (Exception e) {
                    e.printStackTrace();
                    mGoogleApiClient.connect();
                }
            } else {
                // With no resolution, the Play services error dialog is shown and the callback
                // gets a failure with an empty message.
                GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), (Activity) mContext, 0).show();
                mCallback.onAuthFail(AuthType.GOOGLE, "");
            }
        }
    };
    /**
     * A successful connection starts the token fetch; a suspension reconnects, which leads back to
     * onConnected and so fetches the token again.
     */
    GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            new GetTokenAsync().execute("");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            mGoogleApiClient.connect();
        }

    };

    /**
     * The token, account id and person are kept in fields because doInBackground fills them and
     * onPostExecute, on the UI thread, reads them; the returned string is the token, or null when
     * anything failed.
     */
    public class GetTokenAsync extends AsyncTask<String, String, String> {

        private String googleAuthToken;
        private String googleAccountId;
        private Person currentPerson;

        @Override
        protected String doInBackground(String... params) {

            // GoogleAuthUtil takes "oauth2:" followed by space-separated scope URLs; this asks for
            // the same plus.login scope the client was built with, plus plus.me.
            String scope = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me";
            try {

                // getToken blocks on the network, which is why all three lookups run in
                // doInBackground.
                googleAuthToken = GoogleAuthUtil.getToken(mContext, Plus.AccountApi.getAccountName(mGoogleApiClient), scope);

                googleAccountId = GoogleAuthUtil.getAccountId(mContext, Plus.AccountApi.getAccountName(mGoogleApiClient));
                Log.i("Scope:", "" + scope);
                Log.i("GOOGLE_ACCOUNT_TYPE", "com.google");

                currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                Log.i("person", currentPerson.toString());

                return googleAuthToken;

            } catch (UserRecoverableAuthException userAuthEx) {
                // Each catch falls through to return null, which onPostExecute reports as
                // google_auth_problem.
                userAuthEx.printStackTrace();

            } catch (IOException ioEx) {
                Log.e("IOException", "IOException");
                ioEx.printStackTrace();

            } catch (GoogleAuthException fatalAuthEx) {
                Log.e("GoogleAuthException", "GoogleAuthException");
                fatalAuthEx.printStackTrace();

            } catch (Exception e) {
                Log.e("Exception", "Exception");
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            if (token == null) {
                mCallback.onAuthFail(AuthType.GOOGLE, mContext.getString(R.string.google_auth_problem));
            } else {

                final GoogleData googleData = new GoogleData();
                // Reads the person again if the background step left it unset.
                if (currentPerson == null) {
                    currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                }

                // Splits the display name on spaces: "Ann Marie Lee" gives firstName "Ann" and
                // lastName "Marie", with "Lee" dropped; a first word longer than 15 characters
                // keeps only its first 15, and an empty name leaves both fields unset.
                StringTokenizer tokens = new StringTokenizer(currentPerson.getDisplayName(), " ");
                if (tokens.hasMoreTokens()) {
                    String firstName = tokens.nextToken();
                    if (firstName.length() > 15) {
                        firstName = firstName.substring(0, Math.min(firstName.length(), 15));
                        googleData.firstName = firstName;
                    } else {
                        googleData.firstName = firstName;
                    }

                    if (tokens.hasMoreTokens()) {
                        String lastName = tokens.nextToken();
                        googleData.lastName = lastName;

                    }
                }

                // This URL, like the email below, can be replaced by the earlier account's stored
                // value in getUserFromTokenStorage.
                googleData.profileUrl = currentPerson.getImage().getUrl();
                if (googleAuthToken != null) {
                    googleData.accessToken = googleAuthToken;
                }

                if (googleAccountId != null) {
                    googleData.googleAccountId = googleAccountId;
                }


                // The account name is used as the email address that is later stored as
                // parse_email or accountEmail.
                String email = com.google.android.gms.plus.Plus.AccountApi.getAccountName(mGoogleApiClient);
                if (email != null) {
                    googleData.email = email;
                }

                // googleLoginSignup's cloud lookup blocks on the network, so it runs off the UI
                // thread.
                Task.callInBackground(new Callable<Object>() {
                    @Override
                    public Object call() {
                        googleLoginSignup(googleData);
                        return null;
                    }
                });
            }

        }
    }

    public final int GOOGLE_API_REQUEST_CODE = 2;


    /**
     * Runs on a background thread, because getUserFromTokenStorage makes a blocking cloud call.
     */
    private void googleLoginSignup(final GoogleData googleData) {

        if (googleData == null) {
            mCallback.onAuthFail(AuthType.GOOGLE, mContext.getString(R.string.google_auth_problem));
            return;
        }

        GoogleData data = getUserFromTokenStorage(googleData);

        // The lookup returns null only when the cloud call throws, and then the data from this
        // sign-in is used as it is.
        final GoogleData finalGoogleData = (data != null) ? data : googleData;


        // The lookup never changes accessToken or googleAccountId, so the "google" auth data
        // always comes from the current sign-in.
        Map<String, String> authData = new HashMap<>();
        authData.put("access_token", finalGoogleData.accessToken);
        authData.put("id", finalGoogleData.googleAccountId);

        // A failed, cancelled or empty login is reported as a failure, on the UI thread.
        ParseUser.logInWithInBackground("google", authData)
                .continueWith(new Continuation<ParseUser, Object>() {
                    @Override
                    public Object then(Task<ParseUser> task) throws Exception {
                        if (task.isCompleted() && (task.getResult() != null)) {

                            ParseUser unAuthenticatedUser = task.getResult();
                            // isNew is read here because googleLoginCallback decides between
                            // signup and returning login from it, and later sees only the current
                            // user.
                            final boolean isNewUser = unAuthenticatedUser.isNew();

                            // Becoming the session makes this user the current user, which
                            // googleLoginCallback reads through ParseUser.getCurrentUser().
                            ParseUser.becomeInBackground(unAuthenticatedUser.getSessionToken(), new LogInCallback() {
                                @Override
                                public void done(ParseUser authenticatedUser, ParseException e) {
                                    googleLoginCallback(isNewUser, finalGoogleData, e);
                                }
                            });
                        } else {
                            mCallback.onAuthFail(AuthType.GOOGLE, task.getError() != null ? task.getError().getMessage() : "");
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Chooses one of three outcomes once the session is set: a new Parse user whose Google id
     * matched an earlier account gets that account's data copied over; any other new user gets a
     * fresh profile; an existing user just has the email saved and success reported.
     */
    private void googleLoginCallback(boolean isNewUser, final GoogleData googleData, ParseException
            e) {

        final ParseUser user = ParseUser.getCurrentUser();
        if ((user != null) && (e == null)) {
            if (isNewUser && googleData.isReLoginUSer) { //if the user is alreay exist and does Google signUp
                updateExistingNewUserData(googleData);
            } else if (isNewUser) {

                ((BaseActivity) mContext).getAppSettings().remove("rate_add_favorite");
                ((BaseActivity) mContext).getAppSettings().remove("rate_last_time");
                ((BaseActivity) mContext).getAppSettings().remove("app_rated");

                // A brand-new account that matched no earlier user has its rating-prompt settings
                // cleared just above, then a signup event sent.
                AnalyticsHelper.send((BaseActivity) mContext, AnalyticsEvent.PROFILE_SIGNUP);

                // "g" marks a Google account; updateExistingNewUserData writes the same value.
                user.put("account_type", "g");

                // firstName is null here if the display name was empty.
                user.put("firstName", googleData.firstName);
                if ((googleData.lastName != null) && (googleData.lastName.length() > 0)) {
                    user.put("lastName", googleData.lastName);
                }
                // The photo is uploaded only when the user has no pictureURL yet, and success is
                // reported from its onComplete, so the caller hears of the user only after the
                // photo step ends.
                if (user.get("pictureURL") == null) {
                    ParseHelper.saveUserPhoto(user, googleData.profileUrl, new ParseHelperCallback() {

                        @Override
                        public void onComplete() {
                            ((BaseActivity) mContext).getAppSettings().putString("parse_email", googleData.email);
                            mCallback.onAuthSuccess(AuthType.GOOGLE, user);
                        }

                        @Override
                        public void internetConnectionError() {
                            mCallback.onAuthFail(AuthType.GOOGLE, "" + mContext.getString(R.string.internet_error_msg));
                        }
                    });
                } else {
                    ((BaseActivity) mContext).getAppSettings().putString("parse_email", googleData.email);
                    mCallback.onAuthSuccess(AuthType.GOOGLE, user);
                }
            } else {
                ((BaseActivity) mContext).getAppSettings().putString("parse_email", googleData.email);
                mCallback.onAuthSuccess(AuthType.GOOGLE, user);
            }
        } else if (e != null) {
            // Only this error branch also disconnects the Google client; a null user with no error
            // reports an empty message and leaves the client connected.
            e.printStackTrace();
            mCallback.onAuthFail(AuthType.GOOGLE, e.getMessage());
            mGoogleApiClient.disconnect();

        } else {
            mCallback.onAuthFail(AuthType.GOOGLE, "");
        }
    }

    /**
     * Copies the earlier account's values, which getUserFromTokenStorage put into googleData, onto
     * the newly created current user; null fields are skipped, so the new user keeps whatever it
     * already had for them.
     */
    private void updateExistingNewUserData(final GoogleData googleData) {
        final ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            if (googleData.dueDate != null) {
                currentUser.put("duedate", googleData.dueDate);
            }
            if (googleData.babyGender != null) {
                currentUser.put("babygender", googleData.babyGender);
            }
            if (googleData.firstName != null) {
                currentUser.put("firstName", googleData.firstName);
            }
            if (googleData.lastName != null) {
                currentUser.put("lastName", googleData.lastName);
            }
            if (googleData.gender != null) {
                currentUser.put("gender", googleData.gender);
            }
            if (googleData.showWeek != null) {
                currentUser.put("showweek", googleData.showWeek);
            }
            if (googleData.email != null) {
                currentUser.put("accountEmail", googleData.email);
            }
            if (googleData.relationship != null) {
                currentUser.put("relationship", googleData.relationship);
            }
            if (googleData.location != null) {
                currentUser.put("location", googleData.location);
            }
            if (googleData.profileUrl != null) {
                currentUser.put("pictureURL", googleData.profileUrl);
            }
            // These two flags and account_type are written without a null check, unlike the fields
            // above.
            currentUser.put("isAppPurchased", googleData.isAppPurchased);
            currentUser.put("emailVerified", googleData.emailVerified);
            currentUser.put("account_type", "g");

            // Success is reported only after three steps finish in order: saving the user,
            // restoring the old user's database from the stored user_database_timestamp, and
            // updating name votes. A network error at either later step reports
            // internet_error_msg, and a save error reports its message.
            currentUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        ParseHelper.restoreReLoginUserDB(googleData.oldUser, ((BaseActivity) mContext).getAppSettings().getLong("user_database_timestamp"),
                                new ParseHelperDatabaseCallback() {
                                    @Override
                                    public void onComplete(ParseObject parseObject) {
                                        ParseHelper.updateNameVotes(googleData.oldUser,
                                                new ParseHelperDatabaseCallback() {
                                                    @Override
                                                    public void onComplete(ParseObject parseObject) {
                                                        mCallback.onAuthSuccess(AuthType.GOOGLE, currentUser);
                                                    }

                                                    @Override
                                                    public void internetConnectionError() {
                                                        mCallback.onAuthFail(AuthType.GOOGLE, "" + mContext.getString(R.string.internet_error_msg));

                                                    }
                                                }

                                        );

                                    }

                                    @Override
                                    public void internetConnectionError() {
                                        mCallback.onAuthFail(AuthType.GOOGLE, "" + mContext.getString(R.string.internet_error_msg));

                                    }
                                }

                        );
                    } else {
                        e.printStackTrace();
                        mCallback.onAuthFail(AuthType.GOOGLE, "" + e.getMessage());

                    }
                }
            });
        } else {
            mCallback.onAuthFail(AuthType.GOOGLE, "");

        }
    }

    /**
     * Makes a blocking cloud call, so it must not run on the UI thread. It returns the same
     * googleData object, filled in from the earlier account when one matched and left as it was
     * when none did; null is returned only when the call throws ParseException.
     */
    @Nullable
    public static GoogleData getUserFromTokenStorage(GoogleData googleData) {
        Map<String, String> params = new HashMap<>();
        params.put("google_id", googleData.googleAccountId);

        try {
            // The cloud function's result is cast to a user; null means no earlier account has
            // this Google id.
            ParseUser parseUser = (ParseUser) ParseCloud.callFunction("checkGoogleUser", params);
            Log.e("Return", "" + parseUser);
            if (parseUser != null) {
                // Marks the data so googleLoginCallback routes a new Parse user to
                // updateExistingNewUserData, and keeps the old user for the database restore and
                // name-vote steps there.
                googleData.isReLoginUSer = true;
                googleData.oldUser = parseUser;

                // "duedate" wins over "android_duedate"; the latter holds milliseconds as a
                // string, so "86400000" becomes the Date one day after the epoch.
                if (parseUser.has("duedate")) {
                    googleData.dueDate = parseUser.getDate("duedate");
                } else if (parseUser.has("android_duedate")) {
                    googleData.dueDate = new Date(Long.valueOf(parseUser.getString("android_duedate")));
                }


                if (parseUser.has("isAppPurchased")) {
                    googleData.isAppPurchased = parseUser.getBoolean("isAppPurchased");
                }

                if (parseUser.has("firstName")) {
                    googleData.firstName = parseUser.getString("firstName");
                }

                if (parseUser.has("lastName")) {
                    googleData.lastName = parseUser.getString("lastName");
                }

                if (parseUser.has("gender")) {
                    googleData.gender = parseUser.getString("gender");
                }

                if (parseUser.has("location")) {
                    googleData.location = parseUser.getString("location");
                }

                if (parseUser.has("pictureURL")) {
                    googleData.profileUrl = parseUser.getString("pictureURL");
                }

                if (parseUser.has("relationship")) {
                    googleData.relationship = parseUser.getString("relationship");
                }

                if (parseUser.has("account_type")) {
                    googleData.accountType = parseUser.getString("account_type");
                }

                // The stored email replaces the Google account name taken in onPostExecute.
                if (parseUser.has("email")) {
                    googleData.email = parseUser.getString("email");
                }
                if (parseUser.has("showweek")) {
                    googleData.showWeek = parseUser.getString("showweek");
                }

                if (parseUser.has("emailVerified")) {
                    googleData.emailVerified = parseUser.getBoolean("emailVerified");
                }

                if (parseUser.has("babygender")) {
                    googleData.babyGender = parseUser.getString("babygender");
                }
            }
            return googleData;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
