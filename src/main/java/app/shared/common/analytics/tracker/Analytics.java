/*
 * Logs the event's name at info level under the tag "Analytics" and does nothing else.
 */
package app.shared.common.analytics.tracker;

import android.util.Log;

import app.shared.common.analytics.AnalyticsEvent;

/**
 * Writes each event to the platform log; no analytics service is part of the app.
 */
public class Analytics {
    public static void logEvent(AnalyticsEvent event) {
        Log.i("Analytics", event.name());
    }
}
