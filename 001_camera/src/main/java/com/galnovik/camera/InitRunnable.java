/*
 * Refreshes the activity's flash icon; ModeSwitchListener posts it to the UI thread after a camera
 * switch.
 */
package com.galnovik.camera;

final class InitRunnable implements Runnable {
    final ModeSwitchListener listener;

	InitRunnable(ModeSwitchListener modeswitchlistener) {
		listener = modeswitchlistener;
	}

	@Override
	public final void run() {
		listener.activity.updateFlashIcon();
    }
}
