/*
 * After a camera switch it saves the camera id, refreshes parameters outside mode 0, re-registers
 * the autofocus callback with the countdown time, and posts a flash icon update to the UI thread.
 * When a switch finishes, it posts the filter view check.
 */
package com.galnovik.camera;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.PreferenceStore;
import com.galnovik.camera.views.ModeChangeListener;

final class ModeSwitchListener implements ModeChangeListener {
    final MainActivity activity;

	ModeSwitchListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onCameraSwitched() {
		PreferenceStore.put("lastCameralId", CameraManager.cameraId);
		if (activity.captureMode != 0) {
			CameraManager.refreshParameters();
		}
        MainActivity.refreshAutoFocusCallback(activity, activity.countDownTime);
		activity.runOnUiThread(new InitRunnable(this));
    }

	@Override
	public final void onSwitchFinished() {
	    activity.runOnUiThread(new CompositionVisibilityRunnable(this));
    }
}
