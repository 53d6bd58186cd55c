/*
 * Sends app events and screen views to Google Analytics through the application's app tracker. The
 * activity is used only to reach the application and its settings, and both methods send nothing
 * when it is null.
 */
package com.ralrimex;

import com.ralrimex.components.AnalyticsEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsHelper {
    public static void send(BaseActivity activity, AnalyticsEvent analyticsEvent) {
        if (activity != null) {
            Tracker tracker= ((RalriMexApplication) activity.getApplication()).getTracker(RalriMexApplication.TrackerName.APP_TRACKER);
            // The label is built from the activity's app settings, which BaseActivity creates in
            // onCreate, so an event sent before that gets null settings.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(analyticsEvent.getCategory())
                    .setAction(analyticsEvent.getAction())
                    .setLabel(analyticsEvent.getLabel(activity.getAppSettings()))
                    .build());
        }
    }

    /**
     * Sends screen name to Google analytics
     * */
    public static void sendScreen(BaseActivity activity, AnalyticsEvent analyticsEvent) {
        if (activity != null) {
            Tracker tracker = ((RalriMexApplication) activity.getApplication()).getTracker(RalriMexApplication.TrackerName.APP_TRACKER);
            tracker.setScreenName(analyticsEvent.getLabel());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            // The tracker is shared, so the screen name is cleared after the hit; otherwise later
            // event hits from the same tracker would carry this screen.
            tracker.setScreenName(null);
        }
    }
}
