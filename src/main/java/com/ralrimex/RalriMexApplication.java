/*
 * Initialises the Parse backend and its Facebook and Twitter login helpers from resource strings,
 * once per process and before any activity starts, then initialises ParseHelper. Also hands out
 * one Google Analytics tracker per TrackerName.
 */
package com.ralrimex;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.ralrimex.utils.Constants;
import com.ralrimex.utils.ParseHelper;

import java.util.HashMap;

public class RalriMexApplication extends Application {

    public static final boolean DEFAULT_MODE = true;

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        ParseFacebookUtils.initialize(this);
        ParseTwitterUtils.initialize(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
        ParseHelper.init(this);
    }

    /**
     * Creates the tracker on first request; synchronized so that concurrent callers share one
     * instance.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(Constants.TRACKING_ID));
        }
        return mTrackers.get(trackerId);
    }
}
