package com.galnovik.camera;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener {
    final MainActivity activity;
    int lastOrientation;

    public OrientationListener(MainActivity mainactivity, Context ctx) {
		super(ctx);
		lastOrientation = ORIENTATION_UNKNOWN;
		activity = mainactivity;
	}

	@Override
	public final void onOrientationChanged(int degrees) {
		// An unknown orientation is ignored.
		if (degrees != ORIENTATION_UNKNOWN) {
			int current = activity.orientation;
			boolean snap = true;
			if (current != ORIENTATION_UNKNOWN) {
				int difference = Math.abs(degrees - current);
				int distance = Math.min(difference, 360 - difference);
				// Hysteresis keeps the current orientation within 50 degrees. E.g. current 90 with
				// a reading of 130 stays 90, while 140 snaps to (140+45)/90*90 = 180. 350 against
				// 0 is a 10-degree gap, so it stays.
				if (distance < 50)
					snap = false;
			}
			// Snap to the nearest multiple of 90 unless still close to the current orientation
			activity.orientation = snap ? (degrees + 45) / 90 * 90 % 360 : current;
			// lastOrientation starts unknown, so the first known reading always rotates the buttons.
			if (lastOrientation != activity.orientation) {
				activity.captureButton.rotateTo(activity.orientation);
				activity.recordButton.rotateTo(activity.orientation);
				activity.filterButton.rotateTo(activity.orientation);
				activity.flashButton.rotateTo(activity.orientation);
				activity.switchCameraButton.rotateTo(activity.orientation);
				activity.compositionButton.rotateTo(activity.orientation);
				activity.countDownButton.rotateTo(activity.orientation);
				MainActivity.updateOrientationLayout(activity);
				lastOrientation = activity.orientation;
			}
		}
    }
}
