/*
 * Deletes a stored upgrade package path's file on a background thread and then clears its
 * preference key. The key stays if the file is already gone, and it is removed whether or not the
 * delete succeeds.
 */
package com.galnovik.camera;

import android.text.TextUtils;

import com.galnovik.camera.util.PreferenceStore;

import java.io.File;

final class UpgradeApkCleanupThread extends Thread {
    final CameraApplication application;
    final PreferenceStore preferences;

    UpgradeApkCleanupThread(CameraApplication cameraapplication,
            PreferenceStore preferencestore) {
        application = cameraapplication;
        preferences = preferencestore;
    }

    @Override
    public final void run() {
        String apk = PreferenceStore.getString("upgradeApkPath");
        if (!TextUtils.isEmpty(apk)) {
            File file = new File(apk);
            if (file.exists()) {
                file.delete();
                PreferenceStore.remove("upgradeApkPath");
            }
        }
    }
}
