/*
 * CameraPreview.setModeSwitchListener hands this to GLCameraPreview; implementers must move any
 * view work to the UI thread.
 */
package com.galnovik.camera.views;

/**
 * Told when the preview has opened the next camera and when its preview runs again. Called from
 * the GL thread.
 */
public interface ModeChangeListener {
    void onCameraSwitched();
    void onSwitchFinished();
}
