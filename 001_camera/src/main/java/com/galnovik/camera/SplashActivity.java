/*
 * Shows the splash layout and posts message 1 to a SplashHandler holding this activity, delivered
 * after 1000 ms.
 */
package com.galnovik.camera;

import android.app.Activity;
import android.os.Bundle;

public final class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySplash);
        // SplashHandler opens MainActivity on message 1.
        new SplashHandler(this).sendEmptyMessageDelayed(1, 1000);
    }
}
