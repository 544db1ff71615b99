/*
 * Drives MainActivity's capture paths end to end. Each test stores a mode and options in
 * PreferenceStore and starts the activity on a fresh Device. It then clicks or keys the shutter
 * and reads the result back from the saved file, its EXIF data, the media recorder's shadow or the
 * intents that were started. Photos come from Device.Picture, which returns an 80x60 JPEG whose
 * left eighth is red, so single pixels show how it was cropped or filtered. A finished save stores
 * its path under "lastSaveFilePath", which savedPath polls; the last four tests submit
 * CaptureRequest objects straight to the save service.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.galnovik.camera.capture.CaptureRequest;
import com.galnovik.camera.listener.CaptureListener;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.FileUtil;
import com.galnovik.camera.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.Picture.class)
public class CaptureTest {
    /**
     * Rebuilt before every test, so camera infos, storage state and the bound save service start
     * fresh.
     */
    private Device device;

    @Before
    public void setUp() {
        device = new Device(2);
        // Picture.jpeg is static and read by every shadowed camera, so a test that clears it must
        // put it back.
        Device.Picture.jpeg = Device.jpeg(picture(80, 60));
    }

    /** Red on the left eighth, blue elsewhere: a centred square crop keeps no red. */
    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The first width / 8 columns are red: 10 of 80 in the default picture, so red covers
        // columns 0 to 9.
        for (int x = 0; x < width / 8; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return bitmap;
    }

    /**
     * Modes as the tests use them: 0 records video, 1 takes a full photo and 2 a square one. The
     * activity reads the mode from "lastPosition" when it starts, so the value must be stored
     * first.
     */
    private MainActivity startInMode(int mode) {
        PreferenceStore.put("lastPosition", mode);
        return device.start();
    }

    private static String savedPath() throws Exception {
        // Waits until the save task has stored its path, and fails after about five seconds if it
        // never does.
        Device.waitFor(() -> PreferenceStore.getString("lastSaveFilePath") != null);
        return PreferenceStore.getString("lastSaveFilePath");
    }

    @Test
    public void photoIsSavedWithOrientationAndOpensInViewer() throws Exception {
        MainActivity main = startInMode(1);
        // Setting the field directly skips the orientation listener; the EXIF orientation 3
        // checked below follows from this value.
        main.orientation = 90;
        main.recordButton.performClick();
        String path = savedPath();
        // The file goes directly into the storage directory, with a .jpg name.
        assertEquals(FileUtil.getStorageDir(), new File(path).getParentFile());
        assertTrue(path.endsWith(".jpg"));
        assertEquals("3", new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION));
        // After the save, the capture button shows a bitmap thumbnail of the photo.
        assertTrue(main.captureButton.getDrawable() instanceof BitmapDrawable);

        // Clicking the thumbnail opens the saved file in an image viewer.
        main.captureButton.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(Uri.fromFile(new File(path)), view.getData());
    }

    @Test
    public void squarePhotoIsCroppedToTheCentre() throws Exception {
        // Square mode on the 80x60 picture gives a 60x60 crop starting at x = (80 - 60) / 2 = 10,
        // just past red columns 0 to 9, so the saved left edge is blue.
        startInMode(2).recordButton.performClick();
        Bitmap saved = BitmapFactory.decodeFile(savedPath());
        assertEquals(60, saved.getWidth());
        assertEquals(60, saved.getHeight());
        // Above 200 rather than exactly 255 allows for JPEG recompression.
        assertTrue(Color.blue(saved.getPixel(0, 30)) > 200);
    }

    @Test
    public void filteredPhotoDiffersFromThePicture() throws Exception {
        // With filter 0 chosen, a photo-mode shot goes through the filter, so the blue area at
        // (60, 30) no longer reads as full blue.
        PreferenceStore.put("filterType", 0);
        startInMode(1).recordButton.performClick();
        int pixel = BitmapFactory.decodeFile(savedPath()).getPixel(60, 30);
        assertTrue(Color.blue(pixel) < 200);
    }

    @Test
    public void videoRecordsStopsAndStillWhileRecording() throws Exception {
        PreferenceStore.put("filterType", 0);
        MainActivity main = startInMode(0);
        // Lets work that the activity posts in its first two seconds run before recording starts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        main.recordButton.performClick();
        MediaRecorder recorder = main.mediaRecorder;
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        String path = shadow.getOutputPath();
        assertEquals(FileUtil.getStorageDir(), new File(path).getParentFile());
        assertTrue(path.endsWith(".mp4"));
        // The control panel is hidden while recording.
        assertEquals(View.INVISIBLE, main.controlPanel.getVisibility());

        // The capture button takes a still during recording. Filter 0 is still set, yet the
        // still's pixel at (60, 30) stays blue, so no filter is applied to it.
        main.captureButton.performClick();
        String still = savedPath();
        assertTrue(Color.blue(BitmapFactory.decodeFile(still).getPixel(60, 30)) > 200);

        // A stop click right after starting leaves the recorder running. After 1.6 s of looper
        // time, the next click stops and releases it, clears the field, stores the video path and
        // broadcasts the file's URI.
        main.recordButton.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        main.recordButton.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertNull(main.mediaRecorder);
        assertEquals(path, PreferenceStore.getString("lastSaveFilePath"));
        assertEquals(View.VISIBLE, main.controlPanel.getVisibility());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(new File(path)), broadcasts.get(broadcasts.size() - 1).getData());

        // Waits again before a new recording. When the recorder reports its maximum duration,
        // recording stops and the recorder is released without any click.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        main.recordButton.performClick();
        MediaRecorder second = main.mediaRecorder;
        shadowOf(second).getInfoListener().onInfo(second, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertNull(main.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(second).getState());
    }

    @Test
    public void countDownCyclesAndShootsAtZero() throws Exception {
        MainActivity main = startInMode(1);
        // Each click moves the countdown one step through 3, 5 and 0 from the default. After four
        // clicks it is back at 3 and the button shows the 3-second icon.
        int[] expected = {3, 5, 0, 3};
        for (int seconds : expected) {
            main.countDownButton.performClick();
            assertEquals(seconds, PreferenceStore.getInt("countDownTime"));
        }
        assertEquals(DrawableIds.countDown3Icon, shadowOf(main.countDownButton.getDrawable()).getCreatedFromResId());
        main.recordButton.performClick();
        assertEquals(View.VISIBLE, main.countDownView.getVisibility());
        // Two seconds into the 3-second countdown nothing is captured yet; two more seconds take
        // it past zero and the photo is saved.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(main.capturing);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(savedPath().endsWith(".jpg"));
    }

    @Test
    public void keysTakePictureInPhotoModesAndNeverChangeVolume() throws Exception {
        // The same volume-up event object is passed for the camera key as well; only the key code
        // argument differs.
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        MainActivity video = startInMode(0);
        // Video mode consumes both volume key events, so the volume never changes, but no picture
        // is taken.
        assertTrue(video.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key));
        assertTrue(video.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, key));
        assertFalse(video.capturing);

        byte[] jpeg = Device.Picture.jpeg;
        // With no JPEG the shadowed takePicture throws. The key press still returns true and
        // capturing stays false, so a later key press works once the picture is restored.
        Device.Picture.jpeg = null;
        MainActivity photo = startInMode(1);
        assertTrue(photo.onKeyDown(KeyEvent.KEYCODE_CAMERA, key));
        assertFalse(photo.capturing);
        Device.Picture.jpeg = jpeg;
        assertTrue(photo.onKeyDown(KeyEvent.KEYCODE_CAMERA, key));
        assertTrue(savedPath().endsWith(".jpg"));
    }

    @Test
    public void imageCaptureRequestWritesToTheGivenUri() throws Exception {
        // With ACTION_IMAGE_CAPTURE and EXTRA_OUTPUT, the photo is written to the given URI and
        // the activity finishes with RESULT_OK and that URI. A height of 60 shows the full
        // photo-mode picture.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        Uri uri = Uri.fromFile(target);
        PreferenceStore.put("lastPosition", 1);
        ActivityController<MainActivity> controller = device.start(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri));
        MainActivity main = controller.get();
        main.recordButton.performClick();
        Device.waitFor(main::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(uri, shadowOf(main).getResultIntent().getData());
        assertEquals(60, BitmapFactory.decodeFile(target.getPath()).getHeight());
    }

    /** Records what the save task reports. */
    private static final class Saved implements CaptureListener {
        /**
         * Filled only by onMediaSaved; the other callbacks are ignored.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public void onSaved(File file, String mime) {
        }

        @Override
        public void onMediaSaved(String mime, String path) {
            paths.add(path);
        }

        @Override
        public void showMessage(String message) {
        }
    }

    /**
     * Submits straight to the service. Device runs background tasks inline, so one idle of the
     * main looper delivers the result. Returns the first reported path, or null if nothing was
     * reported.
     */
    private String save(CaptureRequest request, Saved listener) {
        device.service.submit(request, listener);
        ShadowLooper.idleMainLooper();
        return listener.paths.isEmpty() ? null : listener.paths.get(0);
    }

    @Test
    public void exifOrientationFollowsCameraAndRotation() throws Exception {
        // Each row is {camera, rotation, expected EXIF orientation}, but the constructor takes the
        // rotation first and the camera second. For example, rotation 90 on camera 1 gives 3, and
        // rotation 180 on camera 0 gives 8.
        int[][] cases = {{0, 0, 6}, {0, 180, 8}, {0, 270, 1}, {1, 0, 8}, {1, 90, 3}, {1, 180, 6}};
        for (int[] c : cases) {
            String path = save(new CaptureRequest(c[1], c[0], 4, Device.Picture.jpeg, 0), new Saved());
            assertEquals(String.valueOf(c[2]), new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION));
        }
    }

    @Test
    public void wideSquareCropOffsetFollowsTheCamera() throws Exception {
        // Red on the left 35 of 128 columns. Screen 320x470 with a 96 px top bar: camera 0 crops
        // from x = 128 * (320 / 6 + 96) / 470 = 40, camera 1 from 128 * (470 - 96 - 320 / 6 - 320) / 470 = 0.
        Bitmap wide = Bitmap.createBitmap(128, 72, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        for (int x = 0; x < 35; x++) {
            for (int y = 0; y < 72; y++) {
                wide.setPixel(x, y, Color.RED);
            }
        }
        CameraManager.setScreenSize(320, 470);
        // Camera 0's crop starts at column 40, past the 35 red columns, so its column 3 is blue
        // (red 0). Camera 1's crop starts at 0, so its column 3 is red. Column 40 is past the red
        // for both, and the tolerance of 40 allows for JPEG noise.
        int[] expectedRed = {0, 255};
        for (int camera = 0; camera < 2; camera++) {
            // The static camera id and the request's camera are set to the same value for each
            // round.
            CameraManager.cameraId = camera;
            Bitmap saved = BitmapFactory.decodeFile(save(new CaptureRequest(0, camera, 4, Device.jpeg(wide), 1), new Saved()));
            // The square's side is the picture's height, 72.
            assertEquals(72, saved.getWidth());
            assertEquals(expectedRed[camera], Color.red(saved.getPixel(3, 36)), 40);
            assertEquals(0, Color.red(saved.getPixel(40, 36)), 40);
        }
    }

    @Test
    public void failedSaveGivesNoCallback() {
        CaptureRequest request = new CaptureRequest(0, 0, 4, Device.Picture.jpeg, 0);
        // The folder does not exist, so the write fails. No path is reported, and the service's
        // task count returns to zero.
        request.setOutputUri(Uri.fromFile(new File("/no/such/folder/out.jpg")));
        Saved listener = new Saved();
        assertNull(save(request, listener));
        assertEquals(0, device.service.taskCount);
    }
}
