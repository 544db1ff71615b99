package com.galnovik.camera;

import android.media.MediaRecorder;

final class RecordingInfoListener implements MediaRecorder.OnInfoListener {
    final MainActivity activity;
    
	RecordingInfoListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onInfo(MediaRecorder mediarecorder, int what, int extra) {
		// 800: maximum recording duration reached
		if (what == 800) {
			activity.showMessage(activity.getResources().getString(StringIds.maxDurationReached));
			MainActivity.postUiUpdate(activity);
		}
	}
}
