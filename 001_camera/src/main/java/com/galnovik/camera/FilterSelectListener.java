/*
 * When a filter is picked, marks the panel closed, passes type and position to the preview, and
 * keeps the type on the activity and in preferences so it persists.
 */
package com.galnovik.camera;

import com.galnovik.camera.util.PreferenceStore;
import com.galnovik.camera.views.FilterCallback;

final class FilterSelectListener implements FilterCallback {
    final MainActivity activity;

	FilterSelectListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onFilterSelected(int type, int position) {
		activity.filterPanelOpen = false;
		activity.cameraPreview.setFilterType(type);
		activity.cameraPreview.setFilterPosition(position);
		activity.filterType = type;
		PreferenceStore.put("filterType", type);
    }
}
