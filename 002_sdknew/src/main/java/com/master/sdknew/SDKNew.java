/*
 * Static entry points either show a long toast of the given text or start the SDK by constructing
 * StartClass, with the second start overload registering a UnitySDKListener first.
 */
package com.master.sdknew;

import android.app.Activity;
import android.widget.Toast;

import com.master.sdknew.helper.UnitySDKListener;

public final class SDKNew {

    public static void showTest(Activity activity, String text) {
        Toast.makeText(activity, "test: " + text, Toast.LENGTH_LONG).show();
    }

    public static void start(Activity activity) {
        // The constructor starts the SDK; the instance itself is not kept
        new StartClass(activity);
    }

    public static void start(Activity activity, final UnitySDKListener listener) {
        // This is set before StartClass is constructed, so the listener is already registered
        // while the constructor runs.
        StartClass.setUnityCleanLoadListener(listener);
        new StartClass(activity);
    }
    
}
