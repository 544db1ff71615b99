package com.galnovik.camera;

import com.galnovik.camera.util.CameraManager;

final class TakePictureThread extends Thread {
    final MainActivity activity;
	TakePictureThread(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void run() {
		// A failed capture produces no callback, so it ends here with a message.
		try {
			CameraManager.getCamera().takePicture(activity, null, activity);
		} catch (Exception e) {
			activity.capturing = false;
			activity.showMessage(activity.getResources().getString(StringIds.takePictureFailed));
		}
    }
}
