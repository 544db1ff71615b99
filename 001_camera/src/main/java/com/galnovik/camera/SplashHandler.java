/*
 * Moves from the splash screen to the main screen on message 1 and finishes the splash activity,
 * so back does not return to it; other messages are ignored.
 */
package com.galnovik.camera;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler {
    final SplashActivity activity;

    SplashHandler(SplashActivity splashactivity) {
        activity = splashactivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
