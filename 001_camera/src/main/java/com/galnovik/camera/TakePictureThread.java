package com.galnovik.camera;

import com.galnovik.camera.util.CameraManager;

final class TakePictureThread extends Thread {
    final MainActivity activity;
	TakePictureThread(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void run() {
		// Any exception is swallowed, so a failed capture produces no callback.
		try {
			CameraManager.getCamera().takePicture(activity, null, activity);
		} catch (Exception e) {
		}
    }
}
