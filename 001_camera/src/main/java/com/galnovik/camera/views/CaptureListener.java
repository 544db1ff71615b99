/*
 * CameraPreview implements these callbacks and hands itself to GLCameraPreview through
 * setCaptureListener.
 */
package com.galnovik.camera.views;

/**
 * Told from the GL thread when the preview froze a frame and when a switch to square mode ended.
 */
public interface CaptureListener {
    void onPictureCaptured();
    void onSquareModeEntered();
}
