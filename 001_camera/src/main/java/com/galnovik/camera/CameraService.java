/*
 * Wraps a MediaSaveService in a Binder so that a client bound in the same process reaches the
 * service object itself through getService.
 */
package com.galnovik.camera;

import android.os.Binder;

/**
 * The in-process binder of MediaSaveService; CameraServiceConnection casts to it.
 */
final class CameraService extends Binder {
    private final MediaSaveService service;

    CameraService(MediaSaveService service) {
        this.service = service;
    }

    final MediaSaveService getService() {
        return service;
    }
}
