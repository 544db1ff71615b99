/*
 * Checks that the splash screen starts MainActivity within two seconds. The camera screen then
 * opens in the mode stored under "lastPosition": video with its shutter icon when nothing is
 * stored, and photo with its own icon after 1 is stored.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galnovik.camera.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensCameraScreenInSavedMode() {
        Device device = new Device(2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The same intent is reused, so only the stored preference differs between the two starts.
        MainActivity main = device.start(next).get();
        assertEquals(0, main.captureMode);
        assertEquals(DrawableIds.shutterVideo, shadowOf(main.recordButton.getDrawable()).getCreatedFromResId());

        PreferenceStore.put("lastPosition", 1);
        main = device.start(next).get();
        assertEquals(1, main.captureMode);
        assertEquals(DrawableIds.shutterPhoto, shadowOf(main.recordButton.getDrawable()).getCreatedFromResId());
    }
}
