/*
 * Wraps the app's default SharedPreferences in static getters and setters. getInstance must run
 * before any other call, because it is the only place where preferences is assigned. It reads
 * through the application context, so the static field holds no activity. Getters fall back to
 * false, 0 or null unless a default is passed.
 */
package com.galnovik.camera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the default preferences, so the settings screen's values are the same ones
 * the camera reads. getInstance binds them; the instance only exists for the callers' fields.
 */
public final class PreferenceStore {
    static final PreferenceStore instance = new PreferenceStore();
    static SharedPreferences preferences;

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance(Context context) {
        // Each call reassigns the field with the same application's default preferences, so
        // calling it again changes nothing for readers.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return instance;
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static String getString(String key) {
        return preferences.getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void put(String key, int value) {
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a following get already sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public static void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
