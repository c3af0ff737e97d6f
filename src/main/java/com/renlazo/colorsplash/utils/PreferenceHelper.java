/*
 * Keeps integers in the app's default shared preferences, keyed by caller-chosen strings. Both
 * methods open the same store, so a value set under a key is read back under that key.
 */
package com.renlazo.colorsplash.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Integers kept in the app's default shared preferences.
 */
public class PreferenceHelper {

    public static int getInt(Context context, String key) {
        // An unset key reads as 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        // commit() writes synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }
}
