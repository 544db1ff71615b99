/*
 * Forwards filter panel changes to the UI handler as message 4. When the panel opens, it marks it
 * open and, outside mode 0, shows the choices for the current mode.
 */
package com.galnovik.camera;

import com.galnovik.camera.views.PreviewCallback;

final class PreviewListener implements PreviewCallback {
    final MainActivity activity;
	PreviewListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onFilterPanelChanged() {
		activity.uiHandler.sendEmptyMessage(4);
	}

	@Override
	public final void onFilterPanelOpened() {
		activity.filterPanelOpen = true;
		if (activity.captureMode != 0)
			activity.filterChoiceView.showForMode(activity.captureMode);
    }
}
