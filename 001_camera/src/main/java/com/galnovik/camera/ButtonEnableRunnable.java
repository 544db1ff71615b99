package com.galnovik.camera;

final class ButtonEnableRunnable implements Runnable {
    final MainActivity activity;
    final String label;
    final String mode;
    
	ButtonEnableRunnable(MainActivity mainactivity, String s, String s1) {
		activity = mainactivity;
		label = s;
		mode = s1;
	}

	@Override
	public final void run() {
		// With a nonzero recordStartTime in mode 0, this only re-enables capture. Otherwise it
		// stores the MIME type and shows the thumbnail.
		if (activity.recordStartTime != 0L && activity.captureMode == 0)
			activity.captureButton.setEnabled(true);
		else {
			activity.lastMediaMimeType = label;
			com.bluefay.b.i.a("buttonEnabled");
			activity.showThumbnail(mode);
		}
    }
}
