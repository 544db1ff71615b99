/*
 * Robolectric tests of the app shell: the camera error dialog, the sleep screen after inactivity
 * and the removal of a downloaded upgrade package. Each test starts MainActivity through the
 * Device helper, or the application directly, and drives it on the shadow main looper.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galnovik.camera.util.PreferenceStore;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void cameraErrorDialogFinishesOnConfirmOrCancel() {
        // With Device(0), a flash click shows the camera error dialog.
        MainActivity main = new Device(0).start();
        main.flashButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(StringIds.cameraErrorTitle),
                ((TextView) dialog.findViewById(IdIds.dialogTitle)).getText().toString());
        assertEquals(main.getString(StringIds.cameraErrorMessage),
                ((TextView) dialog.findViewById(IdIds.dialogMessage)).getText().toString());
        dialog.findViewById(IdIds.dialogConfirm).performClick();
        assertTrue(main.isFinishing());

        // A fresh activity and its dialog: cancelling must also finish the activity, but the
        // cancel is handled through the main looper, so it is idled before the check.
        main = new Device(0).start();
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sleepScreenOpensAfterNinetySecondsWithoutInputAndTouchCloses() {
        ActivityController<MainActivity> controller = new Device(1).start(null);
        MainActivity main = controller.windowFocusChanged(true).get();
        // Inactivity counts from the last interaction: after 89 s plus 89 s, only 89 s have passed
        // since the second one, so nothing starts.
        main.onUserInteraction();
        ShadowLooper.idleMainLooper(89, TimeUnit.SECONDS);
        main.onUserInteraction();
        ShadowLooper.idleMainLooper(89, TimeUnit.SECONDS);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Now 91 s have passed since the last interaction, past 90, so the sleep screen is
        // started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent sleep = shadowOf(main).getNextStartedActivity();
        assertEquals(AppSleepActivity.class.getName(), sleep.getComponent().getClassName());

        AppSleepActivity screen = Robolectric.buildActivity(AppSleepActivity.class, sleep).setup().get();
        long now = SystemClock.uptimeMillis();
        // A down alone keeps the screen open; the lift closes it.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(screen.isFinishing());
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void upgradePackageIsDeletedAtStartAndMissingOneKeepsKey() throws Exception {
        CameraApplication app = (CameraApplication) RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "upgrade.apk");
        assertTrue(apk.createNewFile());
        PreferenceStore.put("upgradeApkPath", apk.getPath());
        // The cleanup finishes later, so the test polls until the key is cleared before checking
        // the file.
        app.onCreate();
        Device.waitFor(() -> PreferenceStore.getString("upgradeApkPath") == null);
        assertFalse(apk.exists());

        PreferenceStore.put("upgradeApkPath", apk.getPath());
        // Run directly with the file already gone, so the key must stay set.
        new UpgradeApkCleanupThread(app, PreferenceStore.getInstance(app)).run();
        assertEquals(apk.getPath(), PreferenceStore.getString("upgradeApkPath"));
    }
}
