/*
 * Stand-in for the analytics SDK's Tracker, which can't be had here: it logs each event.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(EasyTracker.TAG, String.format("event %s %s %s %s", category, action, label, value));
    }
}
