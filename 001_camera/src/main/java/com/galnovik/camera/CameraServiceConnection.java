/*
 * Stores the bound service's instance on the activity once the connection comes up, so saves can
 * go through mediaSaveService.
 */
package com.galnovik.camera;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CameraServiceConnection implements ServiceConnection {
    final MainActivity activity;

    CameraServiceConnection(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a CameraService, or this cast fails.
        activity.mediaSaveService = ((CameraService) binder).getService();
    }

    /**
     * A disconnect leaves the stored reference as it is.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
