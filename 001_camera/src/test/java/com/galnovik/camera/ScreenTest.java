/*
 * Exercises how MainActivity reacts to the device turning, through its own orientation listener,
 * and to the back key, through the toast it shows.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    @Test
    public void turningRotatesButtonsPastHysteresisAndVideoBarReplacesModeBar() {
        MainActivity main = new Device(2).start();
        // Each row is {sensor reading, expected orientation}. 100 and 130 are nearer 90, 140 is
        // nearer 180, and both 10 and 350 give 0.
        int[][] readings = {{100, 90}, {130, 90}, {140, 180}, {300, 270}, {10, 0}, {350, 0}};
        for (int[] reading : readings) {
            main.orientationListener.onOrientationChanged(reading[0]);
            assertEquals(reading[1], main.orientation);
        }
        main.orientationListener.onOrientationChanged(80);
        // After a second of animation, every control is turned -90 degrees for orientation 90. In
        // video mode, the default here, the status slide bar replaces the mode bar until the phone
        // is upright again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View[] buttons = {main.captureButton, main.recordButton, main.filterButton, main.flashButton,
            main.switchCameraButton, main.compositionButton, main.countDownButton};
        for (View button : buttons) {
            assertEquals(-90f, button.getRotation(), 0.01f);
        }
        assertEquals(View.VISIBLE, main.statusSlideBar.getVisibility());
        assertEquals(View.GONE, main.modeBar.getVisibility());
        main.orientationListener.onOrientationChanged(0);
        assertEquals(View.VISIBLE, main.modeBar.getVisibility());
    }

    @Test
    public void secondBackWithinOneAndHalfSecondsLeaves() {
        MainActivity main = new Device(1).start();
        // The first press only shows the exit confirmation toast; a second press right after it
        // finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(StringIds.exitConfirmMessage), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
