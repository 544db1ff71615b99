/*
 * All three overloads log under the fixed tag "camera": messages at debug level, and throwables at
 * error level with their own message.
 */
package com.bluefay.b;

import android.util.Log;

/**
 * Stand-in for the logging class of an outside framework that the app calls as i.a(...). It
 * writes to android.util.Log under one tag.
 */
public final class i {
    private static final String TAG = "camera";

    public static void a(String message) {
        Log.d(TAG, message);
    }

    public static void a(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void a(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
