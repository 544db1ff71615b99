/*
 * Checks the camera utilities directly, without an activity: size choice in CameraManager, the
 * touch-focus rectangle, the colour filters and thumbnail loading.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.FileUtil;
import com.galnovik.camera.util.ImageUtils;
import com.galnovik.camera.util.PreferenceStore;
import com.galnovik.camera.util.TouchFocusUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilRulesTest {

    @Test
    public void sizesFollowScreenSettingAndFailedRecording() {
        new Device(1);
        // The camera must be open before sizes are chosen; with a 300x400 screen the preview is
        // 640x480.
        CameraManager.open(RuntimeEnvironment.getApplication());
        CameraManager.setScreenSize(300, 400);
        assertArrayEquals(new int[] {640, 480}, CameraManager.getBestPreviewSize());
        assertArrayEquals(new int[] {800, 600}, CameraManager.getPictureSize());
        // A stored picture size is used only when the camera offers it; 4000x3000 is not offered,
        // so 800x600 comes back.
        PreferenceStore.put("pictureSize", "320x240");
        assertArrayEquals(new int[] {320, 240}, CameraManager.getPictureSize());
        PreferenceStore.put("pictureSize", "4000x3000");
        assertArrayEquals(new int[] {800, 600}, CameraManager.getPictureSize());
        // With "shouldSetVideoSize" false, no video size is chosen at all.
        PreferenceStore.put("shouldSetVideoSize", false);
        assertNull(CameraManager.getVideoSize());
    }

    @Test
    public void focusRectStaysInsideTheCameraRange() {
        Matrix viewToCamera = new Matrix();
        // Maps the 320x480 view onto the camera's -1000 to 1000 range on both axes.
        viewToCamera.setRectToRect(new RectF(0, 0, 320, 480), new RectF(-1000, -1000, 1000, 1000),
                Matrix.ScaleToFit.FILL);
        // At the centre with factor 1, the area is 250 by 166 units, a 40 px square in view terms
        // (40 * 2000 / 320 = 250 and 40 * 2000 / 480 ≈ 166). In a corner, the area keeps its size
        // and is shifted inside the range rather than cut. Factor 1.5 makes it 375 by 250, placed
        // against the opposite corner.
        assertEquals(new Rect(-1000, -1000, -750, -833), TouchFocusUtil.calculateFocusRect(0, 0, 1, 480, 320, viewToCamera));
        assertEquals(new Rect(625, 750, 1000, 1000), TouchFocusUtil.calculateFocusRect(320, 480, 1.5f, 480, 320, viewToCamera));
        assertEquals(new Rect(-125, -83, 125, 83), TouchFocusUtil.calculateFocusRect(160, 240, 1, 480, 320, viewToCamera));
    }

    @Test
    public void filtersChangePixelsExceptTypeFour() {
        int colour = Color.rgb(200, 120, 40);
        // Nine filter types, 0 to 8: type 4 leaves the colour unchanged and every other type
        // changes it.
        for (int type = 0; type < 9; type++) {
            Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            ImageUtils.GeakCameraImageFilters(null, bitmap, type);
            if (type == 4) {
                assertEquals(colour, bitmap.getPixel(1, 1));
            } else {
                assertNotEquals(colour, bitmap.getPixel(1, 1));
            }
        }
    }

    @Test
    public void thumbnailOfMissingOrUndecodableFileIsNull() throws Exception {
        Bitmap mask = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Three bytes that do not form an image.
            out.write(new byte[] {1, 2, 3});
        }
        // Both an undecodable file and a missing one give null rather than an exception.
        assertNull(FileUtil.loadThumbnail(broken.getPath(), mask));
        assertNull(FileUtil.loadThumbnail(new File(broken.getParent(), "missing.jpg").getPath(), mask));
    }
}
