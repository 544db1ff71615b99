/*
 * Hands each capture to a PhotoSaveTask, passing the task this service; the task and the service
 * share taskCount and bound, which are package-private so that the task can read and change them.
 */
package com.galnovik.camera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galnovik.camera.capture.CaptureRequest;
import com.galnovik.camera.listener.CaptureListener;

/**
 * Saves captured pictures in the background. PhotoSaveTask counts its tasks here and stops the
 * service when the last one ends while nothing is bound.
 */
public final class MediaSaveService extends Service {
    int taskCount = 0;
    boolean bound = false;
    private final CameraService binder = new CameraService(this);

    public final void submit(CaptureRequest request, CaptureListener listener) {
        // Every submit starts a new task holding only this one request, so several captures can be
        // in flight at once.
        new PhotoSaveTask(this, listener).execute(new CaptureRequest[] {
                request
        });
    }

    @Override
    public final IBinder onBind(Intent intent) {
        bound = true;
        return binder;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        bound = false;
        return false;
    }
}
