/*
 * Hosts the app's main screen: a bottom bar of five tab buttons that swap fragments through
 * FragmentNavigator, an ad banner shown only while no purchase state is stored, and a particle
 * background started on the first layout pass. Tab clicks, back presses and notification intents
 * update the static sFragmentTag and mPressedMenuId, and onResume reapplies the bar selection from
 * mPressedMenuId, so these statics carry the current tab across instances. Preference flags in
 * mAppSettings link lifecycle steps: onStop sets one that the next onCreate consumes to open the
 * purchase screen. onResume registers the profile receiver and onPause unregisters it, so the two
 * must stay paired.
 */
package com.ralrimex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.ralrimex.GLRendering.FinderViewMode;
import com.ralrimex.GLRendering.ParticleBackgroundView;
import com.ralrimex.NameFinderAI.NameGenerator;
import com.ralrimex.components.PaintType;
import com.ralrimex.fragments.GeniusFragment;
import com.ralrimex.listeners.NavigationBarListener;
import com.ralrimex.listeners.NotificationPendingInfo;
import com.ralrimex.listeners.ProfileMainBroadcastReceiver;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.Constants;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.FragmentUtils;
import com.ralrimex.utils.Gender;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.NotificationsManager;
import com.ralrimex.utils.PromoteHelper;
import com.ralrimex.utils.ShareHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import icepick.State;

import java.util.Calendar;

public class RootActivity extends BaseActivity implements View.OnClickListener, NavigationBarListener {

    /**
     * Static, so the selected tab outlives this instance; onResume marks this id as selected
     * again.
     */
    public static int mPressedMenuId = R.id.genius_btn;
    /**
     * Tag of the fragment shown at startup when the fragment manager holds none; each tab handler
     * overwrites it.
     */
    public static String sFragmentTag = "genius_fragment";
    public static boolean VISIBILITY = false;

    public boolean changeThemeFromSettings = false;

    @State
    boolean notifyPurchase = false;

    private AdView adView;
    private ParticleBackgroundView _particleBackgroundView;
    private boolean _particleBackgroundEnabled;
    private LinearLayout mNavigationPanel;
    /**
     * Guards the one-time setup in the global layout listener; resetting it to false makes the
     * next layout pass redo that setup.
     */
    private boolean _layoutComplete;

    public ParticleBackgroundView getBackgroundView() {
        return _particleBackgroundView;
    }

    /**
     * The three theme arrays align by index: seven view ids, seven attributes, seven paint types.
     * For example, status_bar takes colorPrimary painted as STATUS_BAR, and tool_bar takes
     * colorAccent as BG_COLOR.
     */
    @Override
    protected void init() {
        mSettings.layoutId = R.layout.a_root;
        mSettings.setClickIdsFor(this, R.id.genius_btn, R.id.today_btn,
                R.id.genius_favorite_btn, R.id.browse_btn,
                R.id.more_btn);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.genius_btn,
                R.id.today_btn, R.id.genius_favorite_btn,
                R.id.browse_btn, R.id.more_btn);

        mSettings.hasActionBar = true;

        mSettings.buildTheme(new int[]{R.id.genius_btn, R.id.today_btn,
                        R.id.genius_favorite_btn, R.id.browse_btn,
                        R.id.more_btn,
                        R.id.status_bar, R.id.tool_bar},
                new int[]{R.attr.genius, R.attr.today, R.attr.favorite, R.attr.browse, R.attr.more,
                        R.attr.colorPrimary, R.attr.colorAccent},
                new PaintType[]{PaintType.TOP, PaintType.TOP, PaintType.TOP, PaintType.TOP, PaintType.TOP, PaintType.STATUS_BAR, PaintType.BG_COLOR});

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeBackground(this, mAppSettings.getString("gender"));

        mNavigationPanel = (LinearLayout) this.findViewById(R.id.navigation_panel);

        checkStartFromNotification();

        // A recreated activity gets its fragments restored by the fragment manager, so the initial
        // fragment is added only when there are none (null or empty), which avoids stacking a
        // duplicate.
        if (getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().size() == 0)
            FragmentNavigator.showMenuFragmentByTag(this, sFragmentTag, false);

        startTimerShowProfile();

        // schedule the sign-in reminder only once
        if (!mAppSettings.isLoggedIn()) {
            // The landing_reminder_set flag makes this a one-off even across many launches while
            // logged out.
            if (!mAppSettings.getBool("landing_reminder_set")) {
                NotificationsManager.scheduleNotification(this, NotificationPendingInfo.LANDING_SIGN_IN_DAY);
                mAppSettings.putBool("landing_reminder_set", true);
            }
        }

        final String gender = mAppSettings.getString("gender");

        // Global layout fires on every layout pass, so the _layoutComplete guard limits the setup
        // to the first pass after creation or after a reset. The view is looked up only here, once
        // the layout exists.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        LogUtil.d(RootActivity.class, "try is complete");
                        if (_layoutComplete) {
                            return;
                        }
                        LogUtil.d(RootActivity.class, "Success");

                        _particleBackgroundView = (ParticleBackgroundView) findViewById(R.id.babySurfaceView);
                        _particleBackgroundView.setVisibility(View.VISIBLE);
                        // Any stored gender other than exactly "Male" yields the female particle
                        // style.
                        _particleBackgroundView.setGender(gender.equals("Male") ? Gender.MALE : Gender.FEMALE);
                        _particleBackgroundView.startRendering();
                        _particleBackgroundEnabled = true;

                        _layoutComplete = true;
                    }
                });

        mSettings.onUpdateThemedView(gender, this);

        // Consumes the flag set in onStop, so the purchase screen opens once, on the launch after
        // a stop that came before "second_visit" was set.
        if (mAppSettings.getBool("ready_visit", false)) {
            mAppSettings.putBool("ready_visit", false);
            ActivityNavigator.showPurchase(this);
        }

    }

    private void checkStartFromNotification() {
        // Runs before the initial fragment is chosen, so a launch from the daily notification
        // opens the today tab instead of the stored one.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.ralrimex.notification.daily")) {
            sFragmentTag = "today_fragment";
            mPressedMenuId = R.id.today_btn;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            //share intent
            if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                mAppSettings.putString("share_msg", intent.getStringExtra(Intent.EXTRA_TEXT));
                intent.removeExtra(Intent.EXTRA_TEXT);
            } else {
                if (intent.getAction() != null && intent.getAction().equals("com.ralrimex.notification.daily")) {
                    sFragmentTag = "today_fragment";
                    mPressedMenuId = R.id.today_btn;
                    // For a daily notification delivered to a running instance, the statics are
                    // set to the today tab and this instance finishes with a fade.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, 0);
                    LogUtil.d(RootActivity.class, "New intent: finish activity");

                }
            }
        }
    }

    private void startTimerShowProfile() {
        // Schedules only when the profile has not been visited and timer_state still holds its
        // default. Switching it to "timer_running" stops later onCreate calls from scheduling the
        // alarm again.
        if (!mAppSettings.getBool("profile_visited", false) && mAppSettings.getString("timer_state",
                "timer_default").equals("timer_default")) {
            LogUtil.d(RootActivity.class, "Start alarm manager for profile");
            mAppSettings.putString("timer_state", "timer_running");

            Calendar calendar = Calendar.getInstance();
            // fire 15 minutes from now
            calendar.setTimeInMillis(calendar.getTimeInMillis() + (1000 * 60 * 15));

            // set alarm for profile
            Intent myIntent = new Intent(RootActivity.this, ProfileMainBroadcastReceiver.class);
            myIntent.setAction("main_profile_receiver");

            // With request code 0 and no flags, every call builds a PendingIntent for the same
            // receiver and action.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(RootActivity.this, 0, myIntent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // An RTC alarm does not wake the device; it goes off at the next wake after the time
            // has passed.
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    protected class ProfileBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the dialog only when the profile is still unvisited and the activity is
            // visible. The flag is read straight from the shared preferences named after the app.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("profile_receiver")) {
                LogUtil.d(RootActivity.class, "Receive intent from Main receiver");
                // show dialog
                SharedPreferences preferences = context.getSharedPreferences(
                        context.getString(R.string.app_name),
                        Context.MODE_PRIVATE);
                boolean visited = preferences.getBoolean("profile_visited", false);
                if (!visited && isVisible) {
                    showProfileDialog();
                }
            }

        }
    }

    private ProfileBroadcastReceiver mProfileReceiver = new ProfileBroadcastReceiver();

    @Override
    protected void onPause() {
        super.onPause();
        VISIBILITY = false;
        // Matches the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mProfileReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looked up on each resume. Without a stored purchase_state a new ad is requested; with
        // one, the banner is collapsed with GONE so it takes no space.
        adView = (AdView) findViewById(R.id.ad_view);

        if (mAppSettings.getString("purchase_state", null) == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        VISIBILITY = true;

        registerReceiver(mProfileReceiver, new IntentFilter("profile_receiver"));
        clearNavigationSelection();
        // Clears every tab and then marks the remembered one, so a tab changed by a notification
        // or a back press shows correctly.
        mSettings.aq().id(mPressedMenuId).getView().setSelected(true);
        // Resetting the click time here makes onClick ignore taps for the rest of the current
        // second after a resume.
        mLastTimeClicked = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void onStop() {
        // Arms the purchase prompt for the next onCreate until "second_visit" is set.
        if (!mAppSettings.getBool("second_visit", false)) {
            mAppSettings.putBool("ready_visit", true);
        }

        super.onStop();
        // The generator's cache is written to disk only when an instance exists and it reports
        // unsaved changes.
        if (NameGenerator.hasInstance()) {
            NameGenerator ai = NameGenerator.getInstance();
            if (ai.NeedsSaving()) {
                ai.saveCacheData(GeniusFragment.getNameFinderCachePath(this));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile starts the interview (request 102) from this activity, so its result is handed on.
        Fragment profile = FragmentUtils.getFragmentByTag(this, "profile_fragment");
        if (requestCode == Constants.START_INTERVIEW_REQUEST_CODE && profile != null) {
            profile.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == ShareHelper.SHARE_RESULT) {
            // increase share counter
            PromoteHelper.incrementCounter(mAppSettings, "share_counter");
            PromoteHelper.showTellFriend(this);
        }

        // After request 10101 succeeds, the stored button parameters are cleared, the ad is
        // hidden, and _layoutComplete is reset so the next layout pass sets up the particle
        // background again.
        if (requestCode == 10101 && resultCode == Activity.RESULT_OK) {
            mAppSettings.putString("genius_button_params", "");
            adView = (AdView) findViewById(R.id.ad_view);
            adView.setVisibility(View.GONE);
            _layoutComplete = false;
        }
    }

    /**
     * Time in whole seconds, used to throttle tab clicks.
     */
    long mLastTimeClicked = System.currentTimeMillis() / 1000;

    @Override
    public void onClick(View v) {
        // Clicks are ignored during a search, or while the second has not moved on since the last
        // accepted click. Example: last = 100 and now = 100 gives 0 > 0, so the click is dropped;
        // now = 101 lets it through.
        if (!mAppSettings.isSearchInProgress() && ((System.currentTimeMillis() / 1000) - mLastTimeClicked) > 0) {
            mLastTimeClicked = System.currentTimeMillis() / 1000;
            if (v.getId() == R.id.genius_btn || v.getId() == R.id.today_btn || v.getId() == R.id.genius_favorite_btn || v.getId() == R.id.browse_btn || v.getId() == R.id.more_btn) {
                // The back stack is cleared before switching tabs, so the new tab starts from its
                // root fragment.
                FragmentUtils.clearBackStack(this);
            }

            switch (v.getId()) {
                case R.id.genius_btn:
                    onGeniusClicked();
                    break;

                case R.id.genius_favorite_btn:
                    onFavoriteClicked();
                    break;

                case R.id.browse_btn:
                    onBrowseClicked();
                    break;

                case R.id.today_btn:
                    onTodayClicked();
                    break;

                case R.id.more_btn:
                    onMoreClicked();
                    break;

                default:
                    break;
            }

            hideKeyboard();
            clearNavigationSelection();

            mPressedMenuId = v.getId();
            v.setSelected(true);
        }
    }

    /**
     * Returns 0 when the banner has not been looked up yet or a purchase state is stored.
     */
    public int getAdHeight() {
        //the ad banner is only shown when nothing was purchased
        if (adView != null && mAppSettings.getString("purchase_state", null) == null) {
            return adView.getHeight();
        }

        return 0;
    }

    private void clearNavigationSelection() {
        findViewById(R.id.genius_btn).setSelected(false);
        findViewById(R.id.today_btn).setSelected(false);
        findViewById(R.id.genius_favorite_btn).setSelected(false);
        findViewById(R.id.browse_btn).setSelected(false);
        findViewById(R.id.more_btn).setSelected(false);
    }

    public void disableParticleBackground() {
        // Both toggles check the flag, so repeated calls neither pause nor resume twice, and they
        // do nothing before the first layout pass has assigned the view.
        if (_particleBackgroundView != null && _particleBackgroundEnabled) {
            _particleBackgroundView.setVisibility(View.INVISIBLE);
            _particleBackgroundView.pauseRendering();
            _particleBackgroundEnabled = false;
        }
    }

    public void enableParticleBackground() {
        if (_particleBackgroundView != null && !_particleBackgroundEnabled) {
            _particleBackgroundView.setVisibility(View.VISIBLE);
            _particleBackgroundView.resumeRendering();
            _particleBackgroundEnabled = true;
        }
    }

    public void setParticleModeBackgroundMode(FinderViewMode mode) {
        if (_particleBackgroundView != null) {
            _particleBackgroundView.setMode(mode);
            // Changing the mode also turns the background back on if it was disabled.
            enableParticleBackground();
        }
    }

    private void onGeniusClicked() {
        postDelayCustomTransition();
        FragmentNavigator.showGenius(this, false);
        sFragmentTag = "genius_fragment";
    }

    private void onTodayClicked() {
        postDelayCustomTransition();
        FragmentNavigator.showToday(this, false);
        sFragmentTag = "today_fragment";
    }

    private void onFavoriteClicked() {
        postDelayCustomTransition();
        FragmentNavigator.showFavorites(this, false);
        sFragmentTag = "favorites_fragment";
    }

    private void onBrowseClicked() {
        postDelayCustomTransition();
        FragmentNavigator.showBrowse(this, false);
        sFragmentTag = "browse_fragment";
    }

    private void onMoreClicked() {
        postDelayCustomTransition();
        FragmentNavigator.showMore(this, false);
        sFragmentTag = "more_fragment";
    }

    /**
     * Sets the static transition flag for 500 ms, then clears it on mHandler. Navigation started
     * within that window sees it as true.
     */
    private void postDelayCustomTransition() {
        FragmentNavigator.sCustomTransition = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentNavigator.sCustomTransition = false;
            }
        }, 500);
    }

    public void showActionBar() {
        getSupportActionBar().show();
        mSettings.aq().id(R.id.actionbar_title).visible();
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
        mSettings.aq().id(R.id.actionbar_title).invisible();
    }

    public void hideNavigationPanel(boolean isAnimation) {
        if (isAnimation) {
            // With animation, the panel becomes invisible and unclickable only when the hide
            // animation ends, so it still takes taps while the animation runs.
            mSettings.aq().id(mNavigationPanel).animate(R.anim.bottom_hide, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSettings.aq().id(mNavigationPanel).invisible().clickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            mSettings.aq().id(mNavigationPanel).invisible().clickable(false);
        }
    }

    public void showNavigationPanel(boolean isAnimation) {
        if (isAnimation) {
            // The panel becomes clickable only when the show animation ends.
            mSettings.aq().id(mNavigationPanel).animate(R.anim.bottom_show, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSettings.aq().id(mNavigationPanel).visible().clickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            mSettings.aq().id(mNavigationPanel).visible().clickable(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isNavigationVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both return false.
        return mSettings.aq().id(mNavigationPanel).getView().getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideBar() {
        // Cancels any running panel animation before hiding at once. Clickability is left as it
        // was, and requestLayout and invalidate force a redraw.
        mNavigationPanel.clearAnimation();
        mNavigationPanel.setVisibility(View.INVISIBLE);
        mNavigationPanel.requestLayout();
        mNavigationPanel.invalidate();
    }

    /**
     * Used when a fragment is switched outside the tab bar, so the bar shows the given view as
     * selected.
     */
    public void registerChangedFragment(View v) {
        hideKeyboard();
        clearNavigationSelection();
        mPressedMenuId = v.getId();
        v.setSelected(true);

    }

    public void showProfileDialog() {
        DialogHelper.showOkCancelDialog(this, R.string.profile, R.string.update_profile_to_help, R.string.maybe_later, R.string.ok, new DialogHelper.Callback() {

            @Override
            public void onSelect(String result) {
                // Only the "ok" result opens the profile; a null result or any other value does
                // nothing.
                if (result != null && result.equals("ok")) {
                    FragmentNavigator.showProfile(RootActivity.this, false);
                }
            }
        });
    }

    public void onGenderChangeClicked(String gender) {
        String currentGender;
        // Toggles the stored gender: "Male" becomes "Female", and any other value becomes "Male".
        // The theme and background follow the new value.
        if (mAppSettings.getString("gender").equals("Male")) {
            currentGender = "Female";
        } else {
            currentGender = "Male";
        }

        mAppSettings.putString("gender", currentGender);
        mSettings.applyTheme(currentGender.equals("Male") ? R.style.MaleTheme : R.style.FemaleTheme, this);
        changeBackground(this, mAppSettings.getString("gender"));
    }

    public void todayNotificationVisibility(int visibility) {
        mSettings.aq().id(R.id.today_notification_circle).visibility(visibility);
        mSettings.aq().id(R.id.today_option_index).visibility(visibility);
    }

    @Override
    public void onBackPressed() {
        // Resets the remembered tab to genius before branching, including when a back-stack entry
        // is simply popped.
        mPressedMenuId = R.id.genius_btn;

        // With an empty back stack, a back press on any tab other than genius moves to genius. On
        // genius, exit is confirmed by a dialog first.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (!sFragmentTag.equalsIgnoreCase("genius_fragment")) {
                onGeniusClicked();
                registerChangedFragment(findViewById(R.id.genius_btn));
            } else {
                DialogHelper.showOkCancelDialog(this, R.string.app_name, R.string.are_you_sure_exit_the_app, R.string.cancel_, R.string.ok, new DialogHelper.Callback() {

                    @Override
                    public void onSelect(String result) {
                        if (result != null && result.equals("ok")) {
                            RootActivity.this.finish();
                        }
                    }
                });
            }

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key, so the base class never handles it.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }


}
