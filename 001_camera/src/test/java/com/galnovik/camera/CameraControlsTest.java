/*
 * Robolectric tests of the camera controls on a shadow camera: the flash cycle and its saved
 * setting, pinch zoom, and a tap that focuses and can shoot. Device starts MainActivity, and
 * Device.Picture is installed as a shadow whose jpeg the last test sets. The helpers event and
 * pinch build multi-pointer touch events and feed them straight to MainActivity.onTouchEvent.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Picture.class)
public class CameraControlsTest {

    @Test
    public void flashCyclesOnOffAutoAndIsRestored() {
        Device device = new Device(1);
        ActivityController<MainActivity> controller = device.start(null);
        MainActivity main = controller.get();
        // Five clicks from the start give on, off, auto, on, off; the cycle wraps after three,
        // hence icons[i % 3].
        String[] modes = {"on", "off", "auto", "on", "off"};
        int[] icons = {DrawableIds.flashOnIcon, DrawableIds.flashOffIcon, DrawableIds.flashAutoIcon};
        for (int i = 0; i < modes.length; i++) {
            main.flashButton.performClick();
            assertEquals(modes[i], CameraManager.getCamera().getParameters().getFlashMode());
            assertEquals(modes[i], PreferenceStore.getString("flashLightSate"));
            assertEquals(icons[i % 3], shadowOf(main.flashButton.getDrawable()).getCreatedFromResId());
        }
        controller.pause().stop().destroy();
        // Set to a value other than the stored one, so the check below shows that the restart
        // reads the saved "off".
        CameraManager.flashMode = "auto";
        main = device.start();
        assertEquals("off", CameraManager.flashMode);
        assertEquals(DrawableIds.flashOffIcon, shadowOf(main.flashButton.getDrawable()).getCreatedFromResId());
    }

    /**
     * Every pointer sits at y 200, with ids 0..n-1 and x taken from xs in order.
     */
    private static MotionEvent event(int action, float... xs) {
        int count = xs.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Precision 1 for x and y; meta and button state, device, edge flags, source and flags are
        // all 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers land the given distance apart, then move to each next distance. */
    private static void pinch(MainActivity main, int... distances) {
        // The first finger stays at x 100, and the second is placed at 100 plus each distance; no
        // lift is sent, so each pinch begins with a new ACTION_DOWN.
        main.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
        // Pointer index 1, shifted into the action, marks the second finger going down.
        main.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100 + distances[0]));
        for (int i = 1; i < distances.length; i++) {
            main.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100 + distances[i]));
        }
    }

    @Test
    public void spreadZoomsInPinchZoomsOutAndMissingZoomIsReported() {
        MainActivity main = new Device(1).start();
        Camera camera = CameraManager.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        // Zoom support is written into the shadow camera's parameters, and CameraManager.maxZoom
        // is set to match.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        camera.setParameters(parameters);
        CameraManager.maxZoom = 30;
        // A spread from 100 to 200 px is expected to give zoom 9 of 30.
        pinch(main, 100, 200);
        assertEquals(9, camera.getParameters().getZoom());
        // Spreading to 500 and then pinching back to 350 is expected to end at 15.
        pinch(main, 200, 500, 350);
        assertEquals(15, camera.getParameters().getZoom());

        parameters = camera.getParameters();
        // With zoom turned off, the same spread must only show the toast.
        parameters.set("zoom-supported", "false");
        camera.setParameters(parameters);
        pinch(main, 100, 200);
        assertEquals(main.getString(StringIds.zoomUnsupported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapSetsFocusAndMeteringAreasAndFocusedTapShoots() {
        // Saved before start so the activity reads them: lastPosition 1, and taking a picture on a
        // focused tap.
        PreferenceStore.put("lastPosition", 1);
        PreferenceStore.put("touchTakePicture", true);
        Device.Picture.jpeg = Device.jpeg(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        MainActivity main = new Device(1).start();
        Camera camera = CameraManager.getCamera();
        // A tap at (160, 200).
        main.onTouchEvent(event(MotionEvent.ACTION_DOWN, 160));
        main.onTouchEvent(event(MotionEvent.ACTION_UP, 160));
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.hasRequestedAutoFocus());
        Camera.Parameters parameters = camera.getParameters();
        assertEquals(1, parameters.getFocusAreas().size());
        assertEquals(1, parameters.getMeteringAreas().size());
        // The metering area must enclose the focus area.
        assertTrue(parameters.getMeteringAreas().get(0).rect.contains(parameters.getFocusAreas().get(0).rect));
        // The picture arrives on the main looper, which the test does not idle: still capturing.
        shadow.invokeAutoFocusCallback(true, camera);
        assertTrue(main.capturing);
    }
}
