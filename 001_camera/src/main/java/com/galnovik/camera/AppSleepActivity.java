/*
 * Any context can launch this screen through start, which adds no extras or flags. It consumes
 * every touch and ends on the first lifted finger, which uncovers the activity that started it.
 */
package com.galnovik.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * The dark screen shown after a long time without input; the camera behind it is paused. A touch
 * returns to it.
 */
public final class AppSleepActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppSleepActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAppSleep);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The whole gesture is taken here; the screen closes when the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        // Returning true even for ACTION_DOWN keeps the rest of the gesture coming here; otherwise
        // ACTION_UP would never arrive and the screen could not close.
        return true;
    }
}
