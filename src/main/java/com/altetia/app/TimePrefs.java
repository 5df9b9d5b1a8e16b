/*
 * Stores and reads one long time value in private shared preferences, under a fixed file name and
 * key.
 */
package com.altetia.app;

import android.content.Context;
import android.content.SharedPreferences;

public class TimePrefs {
    private static String prefsName = "botchangertimeprefs";
    private static String timeKey = "pref_time";

    public static long getSavedTime(Context c) {
        SharedPreferences prefs = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet.
        return prefs.getLong(timeKey, 0);
    }

    public static void saveTime(Context c, long time) {
        // Negative values are clamped to 0, so a time saved here is never below 0.
        if (time < 0)
            time = 0;
        SharedPreferences prefs = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(timeKey, time);
        // commit() writes synchronously before returning.
        editor.commit();
    }

}
