/*
 * Pauses the activity's hide timer while an action is in progress and restarts it when the action
 * ends.
 */
package com.galnovik.camera;

import com.galnovik.camera.views.ActionListener;

final class ForwardingListener implements ActionListener {
    final MainActivity activity;
    
    ForwardingListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onActionStart() {
		activity.cancelHideTimer();
	}

	@Override
	public final void onActionEnd() {
		activity.resetHideTimer();
    }
}
