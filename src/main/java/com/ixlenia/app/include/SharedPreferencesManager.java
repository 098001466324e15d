/*
 * Reads and writes string and int values in one app-private preferences file, keyed by name.
 * Writes go through apply(), which updates the in-memory values at once and saves to disk in the
 * background. The getters return the given default for keys not yet stored.
 */
package com.ixlenia.app.include;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every method reopens PREFERENCES_FILE in private mode and overwrites the shared static field
 * each time.
 */
public class SharedPreferencesManager {
    private static SharedPreferences preferences = null;
    private static final String PREFERENCES_FILE = "MyPreferences";

    public static boolean contains(Context applicationContext, String key) {
        preferences = applicationContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if(preferences.contains(key)) {
            return true;
        }else{
            return false;
        }
    }

    public static void putString(Context applicationContext, String key, String value) {
        preferences = applicationContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Language stores country_id through this method and reads it back with contains and getInt.
     */
    public static void putInt(Context applicationContext, String key, int value) {
        preferences = applicationContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Keys and values are paired by index in one editor and saved with a single apply. values must
     * be at least as long as keys, extra values are ignored, and a repeated key keeps its last
     * value.
     */
    public static void putStrings(Context applicationContext, String[] keys, String[] values) {
        preferences = applicationContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for(int i = 0; i < keys.length; ++i) {
            editor.putString(keys[i], values[i]);
        }

        editor.apply();
    }

    public static void putInts(Context applicationContext, String[] keys, int[] values) {
        preferences = applicationContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for(int i = 0; i < keys.length; ++i) {
            editor.putInt(keys[i], values[i]);
        }

        editor.apply();
    }

    /**
     * The contains check makes an absent key return defaultValue; in both getters, a key stored
     * under another type makes the read throw ClassCastException.
     */
    public static String getString(Context applicationContext, String key, String defaultValue) {
        preferences = applicationContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        return preferences.contains(key)?preferences.getString(key, defaultValue):defaultValue;
    }

    public static int getInt(Context applicationContext, String key, int defaultValue) {
        preferences = applicationContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        return preferences.contains(key)?preferences.getInt(key, defaultValue):defaultValue;
    }
}
