/*
 * Saves the composition-line switch state to preferences on every change, but shows or hides the
 * lines right away only outside mode 0 with the filter panel closed.
 */
package com.galnovik.camera;

import android.widget.CompoundButton;

import com.galnovik.camera.util.PreferenceStore;

final class CompositionLineListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

	CompositionLineListener(MainActivity mainactivity) {
		activity = mainactivity;
    }

	@Override
	public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
		PreferenceStore.put("hasCompositionLine", isChecked);
		if (activity.captureMode != 0 && !activity.filterPanelOpen)
			activity.setConfactorVisible(isChecked);
    }
}
