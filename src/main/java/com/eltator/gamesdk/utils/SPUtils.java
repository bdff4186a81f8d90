/*
 * Reads and writes string values in the app-private preferences file eltator_sdk.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences.
 */
public class SPUtils {
    private static final String FILE_NAME = "eltator_sdk";

    public static Object get(Context context, String key, Object defaultObject) {
        // Only strings work here. A default that is not a String fails the cast, and a key stored
        // as another type makes getString throw ClassCastException.
        return prefs(context).getString(key, (String) defaultObject);
    }

    public static void put(Context context, String key, Object object) {
        // Every value is stored as its String.valueOf text, so 5 becomes "5" and null becomes
        // "null". apply updates memory at once and writes to disk in the background.
        prefs(context).edit().putString(key, String.valueOf(object)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
