/* Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, not served by any
 * registry). Analytics is an outside service: this Tracker only keeps the screen name last set and
 * counts the hits it is given, and writes each hit to the log. Only the members the app calls. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Collects the app's screen views and events. Not thread-safe, like the rest of the app's use of
 * it: hits come from the main thread.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    private String screenName;
    private int hitCount;

    /**
     * The screen that later hits belong to, e.g. an activity's simple class name.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Records one hit (its parameters, e.g. "&t" = "screenview" or "event") for the current
     * screen.
     */
    public void send(Map<String, String> params) {
        hitCount++;
        Log.d(TAG, "hit " + hitCount + " on screen " + screenName + ": " + params);
    }
}
