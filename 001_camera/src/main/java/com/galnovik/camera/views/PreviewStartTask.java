/*
 * Runs after scheduleStartPreview, reconnects the camera to the view's SurfaceTexture and restarts
 * the preview.
 */
package com.galnovik.camera.views;

import android.hardware.Camera;

import com.galnovik.camera.util.CameraManager;

import java.io.IOException;

/**
 * Runs on the GL thread: points the open camera at the view's texture, starts its preview and
 * brings back the state that scheduleStopPreview saved.
 */
final class PreviewStartTask implements Runnable {
    final GLCameraPreview view;

    PreviewStartTask(GLCameraPreview view) {
        this.view = view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void run() {
        Camera camera = CameraManager.getCamera();
        if (camera != null) {
            try {
                camera.setPreviewTexture(view.surfaceTexture);
            } catch (IOException ioe) {
                // The failure is only printed; startPreview is still called.
                ioe.printStackTrace();
            }
            camera.startPreview();
        }
        // -1 marks a preview stopped by scheduleStopPreview.
        if (view.getState() == -1) {
            view.setState(view.getPreviousState());
        }
    }
}
