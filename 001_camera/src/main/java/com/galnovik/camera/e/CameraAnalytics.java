/*
 * init takes a Context and has an empty body, so calling it any number of times changes nothing.
 */
package com.galnovik.camera.e;

import android.content.Context;

/**
 * Stand-in for the analytics service the app starts from MainActivity. It sends nothing and
 * keeps nothing.
 */
public final class CameraAnalytics {

    public static void init(Context context) {
    }
}
