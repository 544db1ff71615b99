/*
 * Tests the camera preview and its GL renderer, with the test itself standing in for the GL
 * thread. start builds a Device, stores the mode and starts MainActivity, then gives the renderer
 * a 300x500 surface and draws one frame. frame draws and then idles the main looper, so UI work
 * the renderer posts runs before the next check. gl.getState() returns numeric state codes that
 * the tests compare exactly as given; drawing frames moves the renderer from one state to the
 * next. Fields such as viewWidth, offsetX and the texture coordinate buffers are the renderer's
 * own layout results.
 */
package com.galnovik.camera.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galnovik.camera.Device;
import com.galnovik.camera.DrawableIds;
import com.galnovik.camera.IdIds;
import com.galnovik.camera.MainActivity;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.PreferenceStore;

import java.nio.FloatBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Plays the GL thread: the tests call the renderer's surface and frame callbacks themselves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    private MainActivity main;
    private CameraPreview preview;
    private GLCameraPreview gl;

    /**
     * Overwrites main, preview and gl, so a test can start again with another mode or camera
     * count.
     */
    private ActivityController<MainActivity> start(int cameras, int mode) {
        Device device = new Device(cameras);
        PreferenceStore.put("lastPosition", mode);
        ActivityController<MainActivity> controller = device.start(null);
        main = controller.get();
        preview = (CameraPreview) main.findViewById(IdIds.cameraPreview);
        gl = preview.glView;
        // The surface callbacks get null GL objects; these calls alone drive the renderer.
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, 300, 500);
        frame();
        return controller;
    }

    private void frame() {
        gl.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
    }

    private static boolean previewing() {
        // Reads whether the preview is running from the shadow of the camera that is currently
        // open.
        return shadowOf(CameraManager.getCamera()).isPreviewing();
    }

    /**
     * Returns the resource id an ImageView's drawable was created from, to tell icons apart.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void previewRunsAndSurvivesPauseAndResume() {
        ActivityController<MainActivity> controller = start(1, 0);
        assertTrue(previewing());
        assertTrue(preview.isReady());
        // Pausing stops the preview and makes the view not ready. After resume, the next frame
        // restarts the preview and leaves video mode in state 1001.
        controller.pause();
        frame();
        assertFalse(previewing());
        assertFalse(preview.isReady());
        controller.resume();
        frame();
        assertTrue(previewing());
        assertEquals(1001, gl.getState());
        assertTrue(preview.isReady());
    }

    /** A chosen cell is touched where drawFrame draws its thumbnail, 5 px above its lower edge. */
    private void openAndChoose(int cell, int open, int grid, int closing, int closed) {
        // Resizes the surface to the preview view's laid-out size, so touch and GL coordinates
        // match.
        gl.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
        main.findViewById(IdIds.filterButton).performClick();
        // The click sets the opening state at once. One frame later the grid state is reached, and
        // the choice view replaces the record button.
        assertEquals(open, gl.getState());
        frame();
        assertEquals(grid, gl.getState());
        View choices = main.findViewById(IdIds.filterChoiceView);
        assertEquals(View.VISIBLE, choices.getVisibility());
        assertEquals(View.GONE, main.findViewById(IdIds.recordButton).getVisibility());
        if (cell < 0) {
            main.onBackPressed();
        } else {
            // The default screen has density 1: 10 px gaps, 100 px wide cells, 133 px high (100 in square mode).
            int cellHeight = grid == 2 ? 133 : 100;
            // The grid is 3 * 100 + 2 * 10 = 320 px wide, centred across viewWidth. Vertically,
            // three cells and two 10 px gaps are centred in a 4:3 area of height viewWidth * 4 /
            // 3.
            int baseX = Math.round((gl.viewWidth - 320) / 2f);
            int baseY = Math.round((gl.viewWidth * 4 / 3f - cellHeight * 3 - 20) / 2f);
            // Column cell % 3, touched at its centre, 50 px into the cell.
            float x = gl.offsetX + baseX + cell % 3 * 110 + 50;
            // GL rows count up from the bottom, so 2 - cell / 3 rows lie below this one;
            // subtracting from surfaceHeight turns that into a touch y measured from the top. For
            // example, cell 5 has one row below it.
            float y = gl.surfaceHeight - gl.squareOffsetY - baseY - (cellHeight + 10) * (2 - cell / 3) - 5;
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            // Choosing a cell stores its index as "filterType".
            assertEquals(cell, PreferenceStore.getInt("filterType"));
        }
        // A choice and back both close the panel through the same closing state, then reach the
        // closed state after a frame.
        assertEquals(closing, gl.getState());
        frame();
        assertEquals(closed, gl.getState());
        assertEquals(View.GONE, choices.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(IdIds.recordButton).getVisibility());
    }

    @Test
    public void filterPanelOpensGridAndChoiceOrBackClosesIt() {
        start(1, 1);
        // Photo mode goes through 4, 2, 5 and 1; square mode goes through 104, 102, 103 and 101
        // and uses its shorter cells.
        openAndChoose(5, 4, 2, 5, 1);
        assertEquals(5, gl.getFilterIndex());
        openAndChoose(-1, 4, 2, 5, 1);
        start(1, 2);
        openAndChoose(0, 104, 102, 103, 101);
    }

    private void swipe(float fromX, float toX, int blurState, int endState) throws Exception {
        // Lets looper work left from the previous swipe finish first.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        long now = SystemClock.uptimeMillis();
        // A horizontal drag at y = 200: 250 to 100 swipes left, and 100 to 250 swipes right.
        main.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        main.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 200, 0));
        main.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 200, 0));
        frame();
        assertEquals(blurState, gl.getState());
        if (blurState != 101) {
            // Each blurred frame's bitmap is freed once the next one is drawn.
            frame();
            Bitmap blurred = gl.processedBitmap;
            frame();
            assertTrue(blurred.isRecycled());
        }
        // Waits in real time, not looper time, before the frame that should end the transition.
        Thread.sleep(550);
        frame();
        assertEquals(endState, gl.getState());
    }

    @Test
    public void swipesMoveOneModeThroughBlurredTransitions() throws Exception {
        ActivityController<MainActivity> controller = start(1, 1);
        CameraScroller scroller = (CameraScroller) main.findViewById(IdIds.modeScroller);
        // From photo mode, a left swipe moves to square mode, the scroller's third item.
        swipe(250, 100, 3, 101);
        assertTrue(scroller.getChildAt(2).isSelected());
        assertEquals(DrawableIds.shutterPhoto, icon(IdIds.recordButton));
        // Another left swipe from square mode stays at 101, with no move.
        swipe(250, 100, 101, 101);
        // Right swipes step back to photo mode, where filter and flash come back, and then to
        // video mode, the first item, which shows its timer indicator.
        swipe(100, 250, 105, 1);
        assertEquals(View.VISIBLE, main.findViewById(IdIds.filterButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(IdIds.flashButton).getVisibility());
        swipe(100, 250, 8, 1001);
        assertTrue(scroller.getChildAt(0).isSelected());
        assertEquals(DrawableIds.shutterVideo, icon(IdIds.recordButton));
        assertEquals(View.VISIBLE, main.findViewById(IdIds.blinkTimer).getVisibility());
        // Pausing stores the current mode, 0, as "lastPosition"; after resuming, a left swipe goes
        // from video to photo.
        controller.pause();
        assertEquals(0, PreferenceStore.getInt("lastPosition"));
        controller.resume();
        frame();
        swipe(250, 100, 1004, 1);
    }

    @Test
    public void switchOpensTheOtherCameraAndRestartsPreview() {
        start(2, 1);
        // The switch opens camera 1, stores it under "lastCameralId" and restarts the preview.
        // Flash is disabled on camera 1 and enabled again back on camera 0.
        main.findViewById(IdIds.switchCameraButton).performClick();
        frame();
        assertEquals(1, CameraManager.cameraId);
        assertEquals(1, PreferenceStore.getInt("lastCameralId"));
        assertFalse(main.findViewById(IdIds.flashButton).isEnabled());
        assertTrue(previewing());
        main.findViewById(IdIds.switchCameraButton).performClick();
        frame();
        assertEquals(0, CameraManager.cameraId);
        assertTrue(main.findViewById(IdIds.flashButton).isEnabled());

        // With one camera, the switch button is disabled.
        start(1, 1);
        assertFalse(main.findViewById(IdIds.switchCameraButton).isEnabled());
    }

    private static float[] floats(FloatBuffer buffer) {
        // Copies the whole buffer, then rewinds it so the renderer still reads it from the start.
        float[] values = new float[buffer.capacity()];
        buffer.get(values);
        buffer.position(0);
        return values;
    }

    @Test
    public void viewportAndTextureCoordinatesFor3To4And16To9Previews() {
        start(1, 1);
        // A 640x480 preview on the 300x500 surface fills the width and is 300 * 4 / 3 = 400 high.
        // The rectangle keeps the texture's middle band from 0.125 to 0.875, and the square uses
        // the whole texture.
        assertEquals(300, gl.viewWidth);
        assertEquals(400, gl.viewHeight);
        assertEquals(4, gl.offsetY);
        assertArrayEquals(new float[] {1, 0.125f, 0, 0.125f, 1, 0.875f, 0, 0.875f}, floats(gl.rectTexCoords), 1e-4f);
        assertArrayEquals(new float[] {1, 0, 1, 1, 0, 0, 0, 1}, floats(gl.squareTexCoords), 1e-4f);

        Camera camera = CameraManager.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        // Offering only 640x360 makes the preview 16:9. The height now fills 500, the width is 500
        // * 9 / 16 = 281.25, stored as 281, and offsetX centres it at (300 - 281) / 2 = 9.
        parameters.set("preview-size-values", "640x360");
        camera.setParameters(parameters);
        gl.onSurfaceChanged(null, 300, 500);
        assertEquals(281, gl.viewWidth);
        assertEquals(500, gl.viewHeight);
        assertEquals(9, gl.offsetX);
        assertEquals(29, gl.squareOffsetY);
        assertArrayEquals(new int[] {264, 470}, main.getPreviewSize());
        // The rectangle band starts below the 96 px bar plus a sixth of the view width and spans
        // 0.5625 = 9 / 16 of the texture. The square now keeps the middle 0.125 to 0.875 of the
        // other axis.
        float low = 1 - (96 + 281 / 6f) / 500 - 0.5625f;
        float high = 1 - (96 + 281 / 6f) / 500;
        assertArrayEquals(new float[] {1, low, 0, low, 1, high, 0, high}, floats(gl.rectTexCoords), 1e-4f);
        assertArrayEquals(new float[] {0.875f, 0, 0.875f, 1, 0.125f, 0, 0.125f, 1}, floats(gl.squareTexCoords), 1e-4f);
    }
}
