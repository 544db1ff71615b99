/*
 * Runs after a media save: while a recording is active in mode 0 it only re-enables the capture
 * button; otherwise it records the saved file's MIME type and shows its thumbnail.
 */
package com.galnovik.camera;

final class ButtonEnableRunnable implements Runnable {
    final MainActivity activity;
    final String mimeType;
    final String path;
    
	ButtonEnableRunnable(MainActivity mainactivity, String mimeType, String path) {
		activity = mainactivity;
		this.mimeType = mimeType;
		this.path = path;
	}

	@Override
	public final void run() {
		if (activity.recordStartTime != 0L && activity.captureMode == 0)
			activity.captureButton.setEnabled(true);
		else {
			activity.lastMediaMimeType = mimeType;
			com.bluefay.b.i.a("buttonEnabled");
			activity.showThumbnail(path);
		}
    }
}
