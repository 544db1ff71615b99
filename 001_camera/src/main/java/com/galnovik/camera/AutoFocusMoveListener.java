/*
 * Reacts to continuous autofocus moving, available from API 16, but only outside mode 0 and while
 * the filter panel is closed. A move that starts during a manual focus clears that focus, a plain
 * start draws the focus rectangle, and a stop shows a successful result.
 */
package com.galnovik.camera;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.Camera;

@TargetApi(16)
final class AutoFocusMoveListener implements Camera.AutoFocusMoveCallback {
    final MainActivity activity;
    
	AutoFocusMoveListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onAutoFocusMoving(boolean start, Camera camera) {
		if (activity.captureMode != 0 && !activity.filterPanelOpen)
			if (start && activity.focusing) {
				MainActivity.clearFocusing(activity);
			} else if (start) {
				if (activity.focusDrawingView != null) {
					int left = activity.cameraPreview.getFocusLeft();
					int top = activity.cameraPreview.getFocusTop();
					int right = activity.cameraPreview.getFocusRight();
					int bottom = activity.cameraPreview.getFocusBottom();
					// The rectangle is rebuilt from the preview's current focus bounds on each
					// start, so it follows any change to the focus area.
					Rect rect = new Rect(left, top, right, bottom);
					activity.focusDrawingView.showFocusRect(rect);
				}
			} else if (activity.focusDrawingView != null) {
				activity.focusDrawingView.showFocusResult(true);
			}
	}
}
