package com.galnovik.camera;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener {
    final MainActivity activity;
    int lastOrientation;

    public OrientationListener(MainActivity mainactivity, Context ctx) {
		super(ctx);
		lastOrientation = -1;
		activity = mainactivity;
	}

	@Override
	public final void onOrientationChanged(int i1) {
		// -1 is ORIENTATION_UNKNOWN and is ignored.
		if (i1 != -1) {
			int k1 = activity.orientation;
			boolean flag = true;
			if (k1 != -1) {
				int i = Math.abs(i1 - k1);
				int l = Math.min(i, 360 - i);
				// Hysteresis keeps the current orientation within 50 degrees. E.g. current 90 with
				// a reading of 130 stays 90, while 140 snaps to (140+45)/90*90 = 180. 350 against
				// 0 is a 10-degree gap, so it stays.
				if (l < 50)
					flag = false;
			}
			MainActivity mainactivity = activity;
			// Snap to the nearest multiple of 90 unless still close to the current orientation
			mainactivity.orientation = flag ? (i1 + 45) / 90 * 90 % 360 : k1;
			// lastOrientation starts at -1, so the first known reading always rotates the buttons.
			if (lastOrientation != activity.orientation) {
				activity.captureButton.rotateTo(activity.orientation);
				activity.recordButton.rotateTo(activity.orientation);
				activity.filterButton.rotateTo(activity.orientation);
				activity.flashButton.rotateTo(activity.orientation);
				activity.switchCameraButton.rotateTo(activity.orientation);
				activity.compositionButton.rotateTo(activity.orientation);
				activity.countDownButton.rotateTo(activity.orientation);
				mainactivity = activity;
				k1 = lastOrientation;
				MainActivity.updateOrientationLayout(mainactivity);
				lastOrientation = activity.orientation;
			}
		}
    }
}
