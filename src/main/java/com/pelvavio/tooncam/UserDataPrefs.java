/*
 * Persists user flags and session data in a private SharedPreferences store. The flags record
 * whether full access is owned, whether past purchases were restored and whether a rating was
 * requested; the session data is a count plus first and last times. Writes use apply, which saves
 * in the background, and missing keys read as false or zero.
 */
package com.pelvavio.tooncam;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDataPrefs {
    SharedPreferences prefs;

    UserDataPrefs(Context context) {
        prefs = context.getSharedPreferences("com.pelvavio.tooncam.userdata",
                Context.MODE_PRIVATE);
    }

    void setFull(boolean full) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("full", full);
        e.apply();
    }

    boolean isFull() {
        return prefs.getBoolean("full", false);
    }


    void setPurchaseChecked(boolean checked) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("purchaseChecked", checked);
        e.apply();
    }

    boolean isPurchaseChecked() {
        return prefs.getBoolean("purchaseChecked", false);
    }


    void setRatingRequested(boolean requested) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("ratingRequested", requested);
        e.apply();
    }

    boolean isRatingRequested() {
        return prefs.getBoolean("ratingRequested", false);
    }


    /**
     * Increments and returns the session count, so the first call returns 1. "first" is written
     * only while it still reads 0, and "last" is updated on every call.
     */
    public int recordSession() {
        int session = prefs.getInt("session", 0);
        long first = prefs.getLong("first", 0L);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("session", ++session);
        long now = System.currentTimeMillis();
        if (first == 0L) {
            e.putLong("first", now);
        }
        e.putLong("last", now);
        e.apply();
        return session;
    }
}
