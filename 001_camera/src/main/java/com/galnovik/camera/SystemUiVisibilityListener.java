package com.galnovik.camera;

import android.view.View;

final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final MainActivity activity;
    
	SystemUiVisibilityListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
		// Bit 2 is SYSTEM_UI_FLAG_HIDE_NAVIGATION. When it clears, the navigation bar is back, so
		// full-screen flags are reapplied.
		if ((visibility & 2) == 0) {
			activity.fullScreenOnStart = true;
			activity.setFullScreenFlags();
		} else {
			activity.fullScreenOnStart = false;
		}
    }
}
