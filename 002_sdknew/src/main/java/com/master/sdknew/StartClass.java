/*
 * Each construction adds one to startCount and stores the time in the SDK's preferences, then
 * reports to the listener held in a static field. That listener must be set before construction
 * and stays for every later instance until it is replaced.
 */
package com.master.sdknew;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.master.sdknew.helper.AppConfig;
import com.master.sdknew.helper.UnitySDKListener;

/**
 * Stand-in for the ad network that SDKNew starts: it contacts no server and shows no ad. It
 * records each start in the SDK's preferences and reports the outcome to the listener.
 */
final class StartClass {
    private static UnitySDKListener listener;

    StartClass(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(AppConfig.sdkPrefsName,
                Context.MODE_PRIVATE);
        // apply() writes to disk later, but the new count can be read at once.
        prefs.edit().putInt("startCount", prefs.getInt("startCount", 0) + 1)
                .putLong("lastStart", System.currentTimeMillis()).apply();
        // With no listener set, the start is still recorded.
        if (listener != null) {
            if (AppConfig.enabled) {
                listener.OnFinishedListener();
                listener.OnFinishedExcuteListener();
            } else {
                listener.OnErrorListener();
            }
        }
    }

    static void setUnityCleanLoadListener(UnitySDKListener unityListener) {
        listener = unityListener;
    }
}
