/*
 * Stops the activity's video recording whenever it runs, from whatever thread or handler posts it.
 */
package com.galnovik.camera;

final class MainHandlerRunnable implements Runnable {
    final MainActivity activity;
	MainHandlerRunnable(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void run() {
		activity.stopVideoRecording();
	}
}
