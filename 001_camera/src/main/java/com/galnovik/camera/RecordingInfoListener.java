/*
 * When the recorder reports its maximum duration, shows a message and asks the activity for a UI
 * update; other info codes are ignored.
 */
package com.galnovik.camera;

import android.media.MediaRecorder;

final class RecordingInfoListener implements MediaRecorder.OnInfoListener {
    final MainActivity activity;
    
	RecordingInfoListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onInfo(MediaRecorder mediarecorder, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			activity.showMessage(activity.getResources().getString(StringIds.maxDurationReached));
			MainActivity.postUiUpdate(activity);
		}
	}
}
