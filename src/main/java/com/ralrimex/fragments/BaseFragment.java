/*
 * Base for the app's fragments: a subclass sets mSettings, mTitleId and mAnalyticsScreen in init
 * or its constructor, and the lifecycle methods here apply them. onCreate sets the title, loads
 * app preferences into mAppSettings and configures the action bar; onCreateView inflates
 * mSettings.layoutId, decides retention from the nested flag and themes the view by the stored
 * gender. onResume recolors the shared navigation panel and reports the analytics screen. The up
 * arrow is routed to onHomeClicked, which subclasses override.
 */
package com.ralrimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralrimex.AnalyticsHelper;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.Settings;
import com.ralrimex.components.ViewSettings;
import com.ralrimex.utils.LogUtil;

/**
 * Base class for all fragments for the project.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Key read from saved state or arguments; a true value marks a nested fragment.
     */
    protected static final String NESTED_ARG = "nested";
    protected FragmentSettings mSettings = new FragmentSettings();

    protected AnalyticsEvent mAnalyticsScreen = null;

    protected int mTitleId = 0;

    protected Handler mHandler = new Handler();

    protected Settings mAppSettings;

    public BaseFragment() {
        // Runs before subclass field initializers, so a value set in init on a subclass field can
        // be overwritten by that field's initializer.
        init();
    }

    protected abstract void init();
    public abstract String getFragmentTag();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set here and again in onViewCreated, so it is restored when the view is
        // recreated.
        if (mTitleId != 0) {
            ((BaseActivity) getActivity()).setTitle(getString(mTitleId));
        }

        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

        // The preferences file is named after the app and opened in private mode; onCreateView
        // reads the gender from it, which works because onCreate runs first.
        mAppSettings = new Settings(getActivity().getApplicationContext().getSharedPreferences(getString(R.string.app_name), 0));

        if (actionBar != null) {
            initActionBar(actionBar);
        }
    }

    protected void initActionBar(ActionBar actionBar) {

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(getClass(), "Resume fragment");

        //set navigation panel background and other colors
        checkNavigationBarFill();

        if (mAnalyticsScreen != null) {
            AnalyticsHelper.sendScreen((BaseActivity) getActivity(), mAnalyticsScreen);
        }
    }

    //check if navigation bar should be transparent or not and set colors and background
    private void checkNavigationBarFill() {
        BaseActivity activity = (BaseActivity)getActivity();
        //if settings and activity exist
        if(mSettings != null && activity != null) {

            // The flag is set to true on each resume, so the panel gets the white 60 fill and gray
            // labels.
            mSettings.needToFillNavigationBar = true;

            if(mSettings.needToFillNavigationBar) {
                // Recoloring is skipped when the activity has no navigation panel or genius
                // button.
                if(activity.findViewById(R.id.navigation_panel) != null && activity.findViewById(R.id.genius_btn) != null) {
                    activity.findViewById(R.id.navigation_panel).setBackgroundResource(R.color.white_60);
                    ((TextView) activity.findViewById(R.id.genius_btn)).setTextColor(getResources().getColor(R.color.gray_base));
                    ((TextView) activity.findViewById(R.id.today_btn)).setTextColor(getResources().getColor(R.color.gray_base));
                    ((TextView) activity.findViewById(R.id.genius_favorite_btn)).setTextColor(getResources().getColor(R.color.gray_base));
                    ((TextView) activity.findViewById(R.id.browse_btn)).setTextColor(getResources().getColor(R.color.gray_base));
                    ((TextView) activity.findViewById(R.id.more_btn)).setTextColor(getResources().getColor(R.color.gray_base));
                }
            }
            else {
                if(activity.findViewById(R.id.navigation_panel) != null && activity.findViewById(R.id.genius_btn) != null) {
                    activity.findViewById(R.id.navigation_panel).setBackgroundResource(android.R.color.transparent);
                    ((TextView) activity.findViewById(R.id.genius_btn)).setTextColor(getResources().getColor(R.color.white));
                    ((TextView) activity.findViewById(R.id.today_btn)).setTextColor(getResources().getColor(R.color.white));
                    ((TextView) activity.findViewById(R.id.genius_favorite_btn)).setTextColor(getResources().getColor(R.color.white));
                    ((TextView) activity.findViewById(R.id.browse_btn)).setTextColor(getResources().getColor(R.color.white));
                    ((TextView) activity.findViewById(R.id.more_btn)).setTextColor(getResources().getColor(R.color.white));
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(mSettings.layoutId, container, false);

        Bundle args = null;
        // Saved state is checked before arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey(NESTED_ARG)) {
            args = savedInstanceState;
        } else if (getArguments() != null && getArguments().containsKey(NESTED_ARG)) {
            args = getArguments();
        }

        // Restore the mSettings
        if (args != null) {
            mSettings.retainInstance = !args.getBoolean(NESTED_ARG); // a nested
            // fragment doesn't retain its instance
        }
        // Without the nested key, retainInstance keeps its default of true; with nested=true the
        // fragment is not retained and gets no options menu.
        setRetainInstance(mSettings.retainInstance);
        setHasOptionsMenu(mSettings.retainInstance ? mSettings.hasOptionMenu
                : false);

        mSettings.setView(view);
        // Applies theme colors to the view from the stored gender preference.
        mSettings.onUpdateThemedView(mAppSettings.getString("gender"), (BaseActivity)getActivity());

        // Subclasses return false to keep the particle background; only a RootActivity host can
        // disable it.
        if(shouldDisableParticleBackground()) {
            Activity activity = getActivity();
            if(activity instanceof RootActivity) {
                ((RootActivity)activity).disableParticleBackground();
            }
        }

        return view;
    }

    protected boolean shouldDisableParticleBackground() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained fragment does not get onCreate again after the activity is recreated, so
        // restored state triggers the action bar setup here.
        if (savedInstanceState != null) {
            ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                initActionBar(actionBar);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mTitleId != 0) {
            ((BaseActivity) getActivity()).setTitle(getString(mTitleId));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the result before passing it on; data and its URI may each be null.
        LogUtil.d(getClass(),
                "RequestCode: " + requestCode + ", ResultCode: " + resultCode
                        + ", Intent: " + (data != null ? data.toString() : "null") +
                        " Data: " + (data != null && data.getData() != null ? data.getData().toString() : null));

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void hideKeyboard() {
        // Skipped when detached; flag 0 hides the keyboard for the decor view's window without
        // further conditions.
        if (getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getWindow()
                    .getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The up arrow is consumed here and handed to onHomeClicked; other items go to the
            // framework.
            case android.R.id.home:
                LogUtil.d(GeniusFragment.class, "Home clicked...");
                onHomeClicked();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Empty by default, so subclasses can add their own up behavior.
     */
    protected void onHomeClicked() {

    }

    protected void hideNavigationBar(final Activity activity) {
        // Runs after 200 ms; clearing the animation first cancels any running one before the panel
        // is made invisible.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    View panel = activity.findViewById(R.id.navigation_panel);
                    if (panel != null) {
                        panel.clearAnimation();
                        panel.setVisibility(View.INVISIBLE);
                        panel.requestLayout();
                        panel.invalidate();
                    }
                }
            }
        }, 200);
    }

    /**
     * Fragment-specific flags on top of the shared view settings.
     */
    protected static class FragmentSettings extends ViewSettings {
        /**
         * Indicate that the fragment should retain its instance in activity's
         * lifecycle.
         */
        public boolean retainInstance = true;

        /** Should the fragment to build menu? */
        protected boolean hasOptionMenu = false;
    }
}
