/*
 * Runs after scheduleStopPreview; with no open camera it does nothing, and it never touches the
 * view's state.
 */
package com.galnovik.camera.views;

import android.hardware.Camera;

import com.galnovik.camera.util.CameraManager;

/**
 * Runs on the GL thread: stops the open camera's preview. scheduleStopPreview has already saved
 * the view's state and set it to -1.
 */
final class PreviewStopTask implements Runnable {
    final GLCameraPreview view;

    PreviewStopTask(GLCameraPreview view) {
        this.view = view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void run() {
        Camera camera = CameraManager.getCamera();
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
