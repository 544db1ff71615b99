/*
 * Builds the simulated phone that every test starts from. It resets shared camera state, registers
 * the given number of cameras with a 640x480 high-quality profile each, marks external storage as
 * mounted and makes background tasks run inline. It then creates a MediaSaveService and registers
 * its binder, so an activity that binds to the service gets this same instance and tests can also
 * submit to it directly. start builds MainActivity on this setup, waitFor polls for work finished
 * on other threads, and Picture supplies the camera's JPEG.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.galnovik.camera.util.CameraManager;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The device for the tests: cameras, mounted storage, the save service, and MainActivity built on them. */
public final class Device {
    public final MediaSaveService service;

    public Device(int cameras) {
        // CameraManager keeps the open camera in static state, which would otherwise carry over
        // from the previous test.
        CameraManager.release();
        ShadowCamera.clearCameraInfo();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Facing follows the id, using Camera.CameraInfo's constants: camera 0 faces back and
            // camera 1 faces front.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH,
                    ShadowCamcorderProfile.createProfile(0, 1, 2, 2, 2000000, 30, 640, 480, 1, 12200, 8000, 1));
        }
        // Background tasks (saving, thumbnails) run inline; their results post to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // Must exist before any activity starts, because bindService is answered from the
        // component registered next.
        service = Robolectric.buildService(MediaSaveService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaSaveService.class),
                service.onBind(null));
    }

    public ActivityController<MainActivity> start(Intent intent) {
        // setup takes the activity through create, start, resume and visible; idling afterwards
        // runs anything those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public MainActivity start() {
        return start(null).get();
    }

    /** Idles the main looper until the condition holds, for work handed to other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms, about five seconds; the final assert reports a timeout as
        // an ordinary test failure.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the decoded colours close to the bitmap's, so pixel checks stay
        // reliable.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * The camera delivers Picture.jpeg on the main looper, as a device does for a camera opened
     * there; with no jpeg set, takePicture fails as a busy camera's does.
     */
    @Implements(Camera.class)
    public static class Picture extends ShadowCamera {
        public static byte[] jpeg;

        @Implementation
        protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                final Camera.PictureCallback callback) {
            // Throwing before anything is posted means a failed shot never produces a callback.
            if (jpeg == null) {
                throw new RuntimeException("takePicture failed");
            }
            // Posting means the picture arrives only when a test idles the main looper. The raw
            // callback is never called.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (shutter != null) {
                    shutter.onShutter();
                }
                callback.onPictureTaken(jpeg, CameraManager.getCamera());
            });
        }
    }
}
