/*
 * Handles the end of an autofocus pass: it cancels the focus, shows success or failure on the
 * focus overlay when there is one, and for touch capture either saves a picture at once or starts
 * the countdown. The picture is saved at once when the countdown time is 0 or there is no
 * countdown view.
 */
package com.galnovik.camera;

import android.hardware.Camera;

final class AutoFocusListener implements Camera.AutoFocusCallback {
    final MainActivity activity;
    
	AutoFocusListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		camera.cancelAutoFocus();
		if (activity.focusDrawingView != null)
			activity.focusDrawingView.showFocusResult(success);
		if (activity.touchTakePicture)
			if (activity.countDownTime == 0 || activity.countDownView == null) {
				activity.startPictureSave();
			} else {
				activity.countDownView.start();
			}
    }
}
