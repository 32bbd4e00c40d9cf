/*
 * Stand-in for the analytics SDK's EasyTracker, which can't be had here: it logs activity starts
 * and stops, and its Tracker logs each event.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
    static final String TAG = "EasyTracker";
    static final EasyTracker instance = new EasyTracker();

    final Tracker tracker = new Tracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getSimpleName());
    }
}
