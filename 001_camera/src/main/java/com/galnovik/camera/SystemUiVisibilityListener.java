package com.galnovik.camera;

import android.view.View;

final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final MainActivity activity;
    
	SystemUiVisibilityListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
		// When SYSTEM_UI_FLAG_HIDE_NAVIGATION clears, the navigation bar is back, so full-screen
		// flags are reapplied.
		if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
			activity.fullScreenOnStart = true;
			activity.setFullScreenFlags();
		} else {
			activity.fullScreenOnStart = false;
		}
    }
}
