/*
 * Runs once per process before any activity; its only start-up work hands this context and the
 * PreferenceStore singleton to UpgradeApkCleanupThread.
 */
package com.galnovik.camera;

import android.app.Application;

import com.galnovik.camera.util.PreferenceStore;

public final class CameraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Deletes an upgrade package left over from an earlier update, off the main thread.
        new UpgradeApkCleanupThread(this, PreferenceStore.getInstance(this)).start();
    }
}
