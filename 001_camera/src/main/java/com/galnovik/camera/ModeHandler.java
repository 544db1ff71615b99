package com.galnovik.camera;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.galnovik.camera.util.CameraManager;

final class ModeHandler extends Handler {
    final MainActivity activity;

	ModeHandler(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Visibility values: 0 VISIBLE, 4 INVISIBLE, 8 GONE. 0 and 1 switch to video and photo
		// layouts, 2 to square, 4 lays out the filter panel, and 5 may start sleep.
		if (msg.what == 0) {
			com.bluefay.b.i.a("VIDEO_MODULE");
			// A ViewStub inflates once. Setting the inflated id to the stub's own id makes later
			// switches skip inflate and initVideoStub.
			if (activity.stubView.getInflatedId() == -1) {
				activity.stubView.inflate();
				activity.stubView.setInflatedId(activity.stubView.getId());
				MainActivity.initStatusSlideBar(activity);
			}
			// At 90 the slide bar shows and the mode bar hides. At 270 the slide bar is shown
			// rotated. Otherwise it is kept invisible, still occupying space, and the blink timer
			// shows.
			if (activity.orientation == 90) {
				activity.statusSlideBar.setVisibility(0);
				activity.modeBar.setVisibility(8);
			} else if (activity.orientation == 270) {
				activity.statusSlideBar.showRotated270();
				activity.modeBar.setVisibility(8);
			} else {
				activity.statusSlideBar.setVisibility(4);
				activity.blinkTimer.setVisibility(0);
			}
			activity.setControlsVisibility(4);
			activity.filterButton.setVisibility(4);
			activity.recordButton.setImageResource(DrawableIds.shutterVideo);
			MainActivity.refreshAutoFocusCallback(activity, 1);
		} else if (msg.what == 1) {
			com.bluefay.b.i.a("RECT_MODULE");
			if (activity.statusSlideBar != null && activity.statusSlideBar.getVisibility() == 0)
				activity.statusSlideBar.setVisibility(8);
			CameraManager.setupPhotoMode();
			activity.blinkTimer.setVisibility(8);
			activity.setControlsVisibility(0);
			activity.filterButton.setVisibility(0);
			activity.updateFilterIcon();
			activity.recordButton.setEnabled(true);
			activity.recordButton.setImageResource(DrawableIds.shutterPhoto);
			activity.flashButton.setVisibility(0);
		} else if (msg.what == 2) {
			com.bluefay.b.i.a("SQUARE_MODULE");
			if (activity.statusSlideBar != null && activity.statusSlideBar.getVisibility() == 0)
				activity.statusSlideBar.setVisibility(8);
			activity.recordButton.setImageResource(DrawableIds.shutterPhoto);
			activity.blinkTimer.setVisibility(8);
		} else if (msg.what == 4) {
			if (activity.filterPanelOpen) {
				// -2 is WRAP_CONTENT, so only the width is fixed.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) activity.getResources()
						.getDimension(DimensionIds.filterChoiceWidth), -2);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Worked example: a first element of 1080 gives 1080*4/3 = 1440. With
				// controlHeight 240 the top is (1440-240)/2 = 600, plus the top bar height. Mode 0
				// uses controlHeight 0.
				float previewHeight = activity.getPreviewSize()[0] * 4 / 3;
				float controlHeight = 0;
				if (activity.captureMode == 1) {
					controlHeight = activity.getResources()
							.getDimension(DimensionIds.filterOffsetRect);
				} else if (activity.captureMode == 2) {
					controlHeight = activity.getResources()
							.getDimension(DimensionIds.filterOffsetSquare);
				}
				float top = (previewHeight - controlHeight) / 2f;
				int margintop = (int) (top + (int) activity.getResources().getDimension(DimensionIds.topBarHeight));
				params.setMargins(0, margintop, 0, 0);
				activity.filterChoiceView.setLayoutParams(params);
				// While the panel is open, shutter buttons are removed and the control panel is
				// kept invisible but laid out.
				activity.bottomPanel.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
				activity.recordButton.setVisibility(8);
				activity.captureButton.setVisibility(8);
				activity.controlPanel.setVisibility(4);
			} else {
				activity.filterChoiceView.setVisibility(8);
				activity.recordButton.setVisibility(0);
				activity.captureButton.setVisibility(0);
				activity.controlPanel.setVisibility(0);
				activity.updateFilterIcon();
			}
		} else if (msg.what == 5) {
			com.bluefay.b.i.a("place to start camera sleep activity", new Object[0]);
			// Sleep requires window focus, and in mode 0 no active MediaRecorder.
			if (activity.hasWindowFocus() && (activity.captureMode != 0 || activity.captureMode == 0
					&& activity.mediaRecorder == null)) {
				AppSleepActivity.start(activity);
			}
		}
	}
}
