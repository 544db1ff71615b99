package com.galnovik.camera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public final class SplashActivity extends Activity {
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySplash);
        // SplashHandler opens MainActivity on message 1.
        handler = new SplashHandler(this);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onDestroy() {
        // A splash left by Back or recreated must not open the camera a second time.
        handler.removeMessages(1);
        super.onDestroy();
    }
}
