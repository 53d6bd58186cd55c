/*
 * Base for the app's screens. It creates the settings store, picks a gender theme, and inflates
 * the layout and toolbar that a subclass describes in init(). It also reports screen views and
 * sessions and backs up data around the lifecycle. The constructor calls init() so subclasses fill
 * mSettings before onCreate reads its layoutId and hasActionBar. onResume reloads the shared
 * DataSource in the background when it is empty, and onStop sends pending votes and backs up the
 * user database.
 */
package com.ralrimex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.ralrimex.GLRendering.ParticleBackgroundView;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.Settings;
import com.ralrimex.components.ViewSettings;
import com.ralrimex.db.DataSource;
import com.ralrimex.fragments.ProgressDialogFragment;
import com.ralrimex.utils.AuthHelper;
import com.ralrimex.utils.Constants;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.Gender;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperDatabaseCallback;
import com.ralrimex.utils.TextUtils;
import com.flurry.android.FlurryAgent;
import com.parse.ParseObject;

public abstract class BaseActivity extends AppCompatActivity {
    private TextView mActionBarTitle;
    protected AnalyticsEvent mAnalyticsScreen = null;
    protected Toolbar mToolBar;
    protected View mToolbarContainer;
    protected ProgressDialogFragment mProgressDialog;
    /**
     * Created by the field initializer, so it already exists when the constructor calls init().
     */
    protected ActivitySettings mSettings = new ActivitySettings();
    protected Handler mHandler = new Handler();
    public Settings mAppSettings;
    protected boolean isVisible = false;
    public BaseActivity() {
        super();
        // init() runs during construction, before any subclass field initializers, so an override
        // must not rely on fields the subclass initializes in their declarations; those still hold
        // default values here.
        init();
    }

    /**
     * Non-null while a restore task is scheduled or running; this stops a repeated resume from
     * starting a second task.
     */
    private AsyncTask mDataSourceLoader = null;
    @Override
    protected void onResume() {
        super.onResume();
        // Restores only when the shared data is not loaded, the screen is not the splash screen,
        // and no task is already pending.
        if(!DataSource.isBabiesLoaded() && !(this instanceof SplashActivity) && mDataSourceLoader == null) {
            mDataSourceLoader = new AsyncTask() {
                // Created with the task, but shown only in onPreExecute, which runs after the
                // 3-second delay below.
                MaterialDialog md = DialogHelper.getProgressDialog(BaseActivity.this, R.string.restoring_app_state, R.string.please_wait, true);
                @Override
                protected void onPreExecute() {
                    try {
                        md.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    DataSource.init(BaseActivity.this);
                    return null;
                }

                @Override
                protected void onCancelled() {
                    try {
                        md.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    mDataSourceLoader = null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    try {
                        md.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    // Clearing the reference lets a later onResume start a new restore if the data
                    // is still not loaded; onCancelled does the same.
                    mDataSourceLoader = null;
                }
            };
            // Execution waits 3000 ms and then uses the thread pool, so it does not queue behind
            // other AsyncTasks on the serial default executor.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDataSourceLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 3000);
        }
        isVisible = true;
        // Subclasses that set mAnalyticsScreen report a screen view on every resume, not only on
        // creation.
        if(mAnalyticsScreen != null) {
            AnalyticsHelper.sendScreen(this, mAnalyticsScreen);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    /**
     * Called from the constructor; subclasses set the layout id, action bar flag, click ids and
     * typefaces on mSettings here.
     */
    protected abstract void init();

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    public void initActionBar() {
        // Requires the layout to contain tool_bar, actionbar_title and toolbar_container; the
        // built-in title is hidden so the custom TextView shows the title instead.
        if (mSettings.hasActionBar) {
            mToolBar = (Toolbar) findViewById(R.id.tool_bar);
            setSupportActionBar(mToolBar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mActionBarTitle = (TextView) findViewById(R.id.actionbar_title);
            TextUtils.setTypeface(getApplicationContext(), "fonts/HelveticaNeueCyr-Light.otf", mActionBarTitle);
            mToolbarContainer = findViewById(R.id.toolbar_container);
        }
    }

    public void setTitle(String title) {
        // Does nothing when the action bar was not set up, for example when hasActionBar is false.
        if (mActionBarTitle != null) aq().id(mActionBarTitle).text(title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings must exist before the theme is chosen, because getCurrentTheme reads the stored
        // gender.
        mAppSettings = new Settings(getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE));
        if (!(this instanceof SplashActivity)) {
            // Set before super.onCreate and setContentView so the layout inflates with the gender
            // theme; the splash screen keeps its own theme.
            setTheme(getCurrentTheme());
        }
        super.onCreate(savedInstanceState);
        LogUtil.d(getClass(), "Create activity");
        if (mSettings.layoutId != 0) {
            setContentView(mSettings.layoutId);
        }
        // Must follow setContentView because it looks up toolbar views by id.
        initActionBar();
        mSettings.setActivity(this);
    }

    protected @StyleRes int getCurrentTheme() {
        String gender = mAppSettings.getString("gender", null);
        @StyleRes int theme = R.style.AppTheme;
        // "Male" gives MaleTheme and "Female" gives FemaleTheme; null, "user_option" and any other
        // value keep AppTheme.
        if ("Male".equals(gender)) {
            theme = R.style.MaleTheme;
        } else if ("Female".equals(gender)) {
            theme = R.style.FemaleTheme;
        } else if ("user_option".equals(gender)){

        }
        return theme;
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
    }

    public Settings getAppSettings() {
        return mAppSettings;
    }

    /**
     * Returns an instance of {@link AQuery}
     *
     * @return AQuery
     */
    public final AQuery aq() {
        return mSettings.aq();
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(getClass(), "RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", Data: " + (data != null ? data.toString() : "null"));
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 100, 101, 6709 and START_INTERVIEW_REQUEST_CODE are not forwarded. Every
        // other code goes to AuthHelper when an instance exists, including codes that subclasses
        // also handle.
        if (AuthHelper.getInstance()!=null && requestCode != 100
            && requestCode != 101
            && requestCode != 6709
            && requestCode != Constants.START_INTERVIEW_REQUEST_CODE) {
            AuthHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows progress dialog if it is possible
     */
    public synchronized void showProgress() {
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Dismisses any earlier dialog before the reference is replaced, so it is not left on
            // screen untracked.
            hideProgress();
            mProgressDialog = ProgressDialogFragment.newInstance();
            // The tag must match the one isProgress searches for.
            mProgressDialog.show(ft, "progressDialog");
        }
    }

    public boolean isProgress(){
        boolean progressShowing = false;
        if (!isFinishing()) {
            // Looks the dialog up by tag rather than through mProgressDialog, so it reports false
            // while the dialog is not yet visible or while the activity is finishing.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("progressDialog");
            if (prev != null && prev.isVisible()) {
                progressShowing = true;
            }
        }
        return progressShowing;
    }
    /**
     * Hides progress dialog
     */
    public synchronized void hideProgress() {
        if (mProgressDialog != null) {
            // dismissAllowingStateLoss avoids the exception dismiss throws after the activity
            // state is saved; older versions fall back to dismiss and only log a failure.
            if(Build.VERSION.SDK_INT >= 12){
                mProgressDialog.dismissAllowingStateLoss();
            } else {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Change visibility of progress dialog
     *
     * @param visibility true if dialog should be shown, false if hidden
     * @return BaseActivity instance
     */
    public BaseActivity progress(boolean visibility) {
        if (this != null) {
            if (visibility) {
                this.showProgress();
            } else {
                this.hideProgress();
            }
        }
        return this;
    }

    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Set correct background to the current Activity
     *
     * @param activity Activity
     * @param gender   Baby gender
     */
    public void changeBackground(BaseActivity activity, String gender) {
        // Only the exact string "Male" gives the boy background; "Female" and any other value give
        // the girl one, and a null gender throws NullPointerException.
        @DrawableRes int background = gender.equals("Male") ?  R.drawable.bg_main_boy : R.drawable.bg_main_girl;
        activity.getWindow().getDecorView().setBackgroundResource(background);
    }

    /**
     * Sweet class to auto apply values useful for this Activity
     */
    protected class ActivitySettings extends ViewSettings {
        /**
         * Read by initActionBar during onCreate, so it must be set in init().
         */
        boolean hasActionBar = false;

        @Override
        public void applyTheme(@StyleRes int theme, BaseActivity activity) {
            super.applyTheme(theme, activity);
            // Runs after the base theme is applied; screens without babySurfaceView skip the
            // gender update.
            ParticleBackgroundView backgroundView = (ParticleBackgroundView) BaseActivity.this.findViewById(R.id.babySurfaceView);
            if(backgroundView != null){
                // "Male" maps to MALE and every other stored value to FEMALE, the same rule as
                // changeBackground.
                Gender gender = (mAppSettings.getString("gender").equals("Male")) ? Gender.MALE : Gender.FEMALE;
                backgroundView.setGender(gender);
            }
        }
    }

    public View getToolbarContainer() {
        return mToolbarContainer;
    }

    public Toolbar getToolbar() {
        return mToolBar;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the session started in onStart.
        FlurryAgent.onEndSession(this);
        ParseHelper.sendPendingVotes(BaseActivity.this);
        // The stored timestamp is passed in, and on completion it is replaced by the backup's
        // update time in milliseconds, so the next stop passes the newer value.
        ParseHelper.backupUserDB(mAppSettings.getLong("user_database_timestamp"), new ParseHelperDatabaseCallback() {
            @Override
            public void onComplete(ParseObject db) {
                mAppSettings.putLong("user_database_timestamp", db.getUpdatedAt().getTime());
            }

            @Override
            public void internetConnectionError() {
                DialogHelper.showOkDialog(BaseActivity.this, R.string.internet_error_title, R.string.internet_error_msg);
            }
        });
    }
}
