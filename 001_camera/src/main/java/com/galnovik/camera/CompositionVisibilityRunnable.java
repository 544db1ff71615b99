/*
 * Posted to the UI thread after a mode switch finishes, it makes the filter choice view visible
 * again if the filter panel is open.
 */
package com.galnovik.camera;

import android.view.View;

final class CompositionVisibilityRunnable implements Runnable {
    final ModeSwitchListener listener;

	CompositionVisibilityRunnable(ModeSwitchListener modeswitchlistener) {
		listener = modeswitchlistener;
	}

	@Override
	public final void run() {
		if (listener.activity.filterPanelOpen)
			listener.activity.filterChoiceView.setVisibility(View.VISIBLE);
    }
}
