/*
 * All callers work on one shared static camera. open and openNextCamera always release the
 * previous camera first, then refresh cameraId, cameraFacing, flashMode and maxZoom from the new
 * device. The size helpers read the current camera's Parameters and so need one to be open, while
 * getCamera may return null. setScreenSize must run before getBestPreviewSize, whose ratio is
 * built from those fields. Nothing here is synchronized, so callers on different threads share
 * these fields without locking.
 */
package com.galnovik.camera.util;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.MotionEvent;

import java.io.File;
import java.util.List;

/**
 * Static holder of the open camera and its state, shared by the activity and the GL preview.
 * Camera sizes are landscape (width > height); the screen is portrait.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    public static int cameraId;
    public static int cameraFacing;
    public static int maxZoom;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The value before any camera has been opened; openCamera replaces it with the saved
     * flashLightSate value.
     */
    public static String flashMode = "auto";
    /**
     * Null while no camera is open; in this file only openCamera and release write it.
     */
    static Camera camera;

    public static Camera getCamera() {
        return camera;
    }

    /**
     * Opens the camera saved as lastCameralId, or camera 0 when that id no longer exists.
     * Throws RuntimeException when there is no camera or it cannot be opened.
     */
    public static void open(Context context) {
        PreferenceStore.getInstance(context);
        int count = cameraCount();
        // An out-of-range id falls back to 0, e.g. a stored 1 on a device that now reports a
        // single camera.
        int id = PreferenceStore.getInt("lastCameralId");
        if (id < 0 || id >= count) {
            id = 0;
        }
        openCamera(id);
    }

    public static Camera openNextCamera() {
        // Cycles through the ids: with 2 cameras, 0 goes to 1 and 1 goes back to 0, since (1 + 1)
        // % 2 = 0.
        openCamera((cameraId + 1) % cameraCount());
        return camera;
    }

    private static int cameraCount() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            throw new RuntimeException("No camera");
        }
        return count;
    }

    private static void openCamera(int id) {
        // Only one camera can be open at a time.
        release();
        // If open throws, the old camera has already been released and camera stays null, while
        // cameraId still names the previous device.
        camera = Camera.open(id);
        cameraId = id;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        cameraFacing = info.facing;
        flashMode = PreferenceStore.getString("flashLightSate", Camera.Parameters.FLASH_MODE_AUTO);
        Camera.Parameters parameters = camera.getParameters();
        // 0 also stands for no zoom support.
        maxZoom = parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    /**
     * The supported preview size whose height/width is closest to the screen's width/height.
     */
    public static int[] getBestPreviewSize() {
        // The ratio is the screen's width over its height because camera sizes are landscape; a
        // 1080x1920 screen gives 0.5625, which a 1920x1080 preview matches exactly (1080/1920).
        return closestSize(camera.getParameters().getSupportedPreviewSizes(),
                (float) screenWidth / screenHeight);
    }

    /**
     * The size chosen in settings ("pictureSize", "WxH") when this camera has it, else the
     * largest supported picture size.
     */
    public static int[] getPictureSize() {
        return pictureSize(camera.getParameters());
    }

    private static int[] pictureSize(Camera.Parameters parameters) {
        String chosen = PreferenceStore.getString("pictureSize");
        Camera.Size largest = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            // A stored choice wins at once, even over a larger size; the match is on the "WxH"
            // text.
            if ((size.width + "x" + size.height).equals(chosen)) {
                return new int[] { size.width, size.height };
            }
            // Areas are compared as ints: 4000*3000 = 12,000,000, far below Integer.MAX_VALUE.
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        return new int[] { largest.width, largest.height };
    }

    /**
     * Null once a recording failed with a set size (shouldSetVideoSize false), so MediaRecorder
     * keeps its own; else the video size closest to the preview's ratio.
     */
    public static int[] getVideoSize() {
        // Reads SharedPreferences directly with a default of true, so a size is set until
        // something stores false.
        if (!PreferenceStore.preferences.getBoolean("shouldSetVideoSize", true)) {
            return null;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        // Null means the camera records at its preview sizes.
        if (sizes == null) {
            sizes = parameters.getSupportedPreviewSizes();
        }
        Camera.Size preview = parameters.getPreviewSize();
        // The preview size is landscape too, so height/width is its ratio; 1920x1080 gives 0.5625,
        // and a 1280x720 video size matches it with a difference of 0.
        return closestSize(sizes, (float) preview.height / preview.width);
    }

    /**
     * {width, height} of the size whose height/width is closest to ratio, the largest among
     * equally close ones (all of them tie when ratio is NaN, e.g. an unknown screen size).
     */
    private static int[] closestSize(List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null;
        float bestDiff = 0;
        for (Camera.Size size : sizes) {
            // E.g. for ratio 0.5625, 1280x720 differs by 0 and 640x480 by 0.75 - 0.5625 = 0.1875.
            float diff = Math.abs((float) size.height / size.width - ratio);
            // order is -1 for the first size, so it is always taken; Float.compare counts NaN as
            // equal to NaN, which is why every size ties when the ratio is NaN.
            int order = best == null ? -1 : Float.compare(diff, bestDiff);
            // && binds tighter than ||: a smaller difference wins, or an equal one with more
            // pixels.
            if (order < 0 || order == 0 && size.width * size.height > best.width * best.height) {
                best = size;
                bestDiff = diff;
            }
        }
        return new int[] { best.width, best.height };
    }

    public static String newVideoFilePath() {
        File file = FileUtil.newMediaFile("VID_", ".mp4");
        return file.getAbsolutePath();
    }

    public static int getFingerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        // Requires a second pointer in the event. E.g. fingers at (100,100) and (400,500) give
        // sqrt(300² + 400²) = 500.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public static boolean isZoomSupported(Camera camera) {
        // Reads fresh parameters from the camera passed in, not from the static one.
        return camera != null && camera.getParameters().isZoomSupported();
    }

    public static boolean hasAutoFocus(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static void setFocusMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFocusModes();
        // An unsupported mode is ignored, and the camera keeps its current focus mode.
        if (modes != null && modes.contains(mode)) {
            parameters.setFocusMode(mode);
            camera.setParameters(parameters);
        }
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Picture size, flash mode and focus mode for taking photos. Does nothing while no camera is
     * open (it failed to open; the activity shows an error instead).
     */
    public static void setupPhotoMode() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int[] size = pictureSize(parameters);
        parameters.setPictureSize(size[0], size[1]);
        List<String> flashModes = parameters.getSupportedFlashModes();
        // flashMode is applied only when this camera lists it; a camera that reports no flash
        // modes (a null list) keeps its own.
        if (flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            // Continuous picture focus is preferred and plain auto is the fallback; with neither,
            // the focus mode is left unchanged.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        camera.setParameters(parameters);
    }

    /**
     * Called after a camera switch: the new camera gets the same photo settings.
     */
    public static void refreshParameters() {
        setupPhotoMode();
    }

    public static void release() {
        if (camera != null) {
            // Preview is stopped before release. Setting camera to null makes getCamera report no
            // camera and turns a second release into a no-op.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * After a failed recording start: frees the recorder and gives the camera back to the app
     * (it was unlocked for MediaRecorder).
     */
    public static void releaseRecorder(MediaRecorder recorder, Camera camera) {
        recorder.reset();
        recorder.release();
        camera.lock();
    }
}
