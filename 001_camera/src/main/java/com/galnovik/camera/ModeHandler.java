/*
 * Makes the UI layout changes for capture modes on the handler's thread, chosen by the message
 * code. Video setup inflates the status slide bar's stub once and places it by orientation, while
 * photo and square setup hide that bar and the blink timer. The filter message either places the
 * filter choice panel and hides the shutter controls, or restores those controls. Codes other than
 * the five handled do nothing.
 */
package com.galnovik.camera;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnovik.camera.util.CameraManager;

final class ModeHandler extends Handler {
    final MainActivity activity;

	ModeHandler(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 0 and 1 switch to video and photo layouts, 2 to square, 4 lays out the filter panel, and
		// 5 may start sleep.
		if (msg.what == 0) {
			com.bluefay.b.i.a("VIDEO_MODULE");
			// NO_ID means the stub has not been inflated yet; setting the inflated id afterwards
			// marks it, so later video switches skip inflating and initialising again.
			if (activity.stubView.getInflatedId() == View.NO_ID) {
				activity.stubView.inflate();
				activity.stubView.setInflatedId(activity.stubView.getId());
				MainActivity.initStatusSlideBar(activity);
			}
			// At 90 and 270 degrees the slide bar replaces the mode bar; in any other orientation
			// it stays invisible and the blink timer shows instead.
			if (activity.orientation == 90) {
				activity.statusSlideBar.setVisibility(View.VISIBLE);
				activity.modeBar.setVisibility(View.GONE);
			} else if (activity.orientation == 270) {
				activity.statusSlideBar.showRotated270();
				activity.modeBar.setVisibility(View.GONE);
			} else {
				activity.statusSlideBar.setVisibility(View.INVISIBLE);
				activity.blinkTimer.setVisibility(View.VISIBLE);
			}
			activity.setControlsVisibility(View.INVISIBLE);
			activity.filterButton.setVisibility(View.INVISIBLE);
			activity.recordButton.setImageResource(DrawableIds.shutterVideo);
			MainActivity.refreshAutoFocusCallback(activity, 1);
		} else if (msg.what == 1) {
			com.bluefay.b.i.a("RECT_MODULE");
			if (activity.statusSlideBar != null && activity.statusSlideBar.getVisibility() == View.VISIBLE)
				activity.statusSlideBar.setVisibility(View.GONE);
			CameraManager.setupPhotoMode();
			activity.blinkTimer.setVisibility(View.GONE);
			activity.setControlsVisibility(View.VISIBLE);
			activity.filterButton.setVisibility(View.VISIBLE);
			activity.updateFilterIcon();
			activity.recordButton.setEnabled(true);
			activity.recordButton.setImageResource(DrawableIds.shutterPhoto);
			activity.flashButton.setVisibility(View.VISIBLE);
		} else if (msg.what == 2) {
			com.bluefay.b.i.a("SQUARE_MODULE");
			if (activity.statusSlideBar != null && activity.statusSlideBar.getVisibility() == View.VISIBLE)
				activity.statusSlideBar.setVisibility(View.GONE);
			activity.recordButton.setImageResource(DrawableIds.shutterPhoto);
			activity.blinkTimer.setVisibility(View.GONE);
		} else if (msg.what == 4) {
			if (activity.filterPanelOpen) {
				// Only the width is fixed.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) activity.getResources()
						.getDimension(DimensionIds.filterChoiceWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// The height is four thirds of the first preview size value. Example: 1080 gives
				// 1440, and with an offset of 120 the panel's top is (1440 - 120) / 2 = 660 plus
				// the top bar height.
				float previewHeight = activity.getPreviewSize()[0] * 4 / 3;
				float controlHeight = 0;
				// Modes 1 and 2 have their own offsets; any other mode keeps 0, which centres the
				// panel in the full preview height.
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
				// With the panel open, the bottom panel turns transparent and the shutter buttons
				// leave the layout, while the control panel keeps its space but is invisible.
				activity.bottomPanel.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
				activity.recordButton.setVisibility(View.GONE);
				activity.captureButton.setVisibility(View.GONE);
				activity.controlPanel.setVisibility(View.INVISIBLE);
			} else {
				activity.filterChoiceView.setVisibility(View.GONE);
				activity.recordButton.setVisibility(View.VISIBLE);
				activity.captureButton.setVisibility(View.VISIBLE);
				activity.controlPanel.setVisibility(View.VISIBLE);
				activity.updateFilterIcon();
			}
		} else if (msg.what == 5) {
			com.bluefay.b.i.a("place to start camera sleep activity");
			// Sleep starts only while the window has focus and, in mode 0, only when no media
			// recorder exists.
			if (activity.hasWindowFocus() && (activity.captureMode != 0 || activity.captureMode == 0
					&& activity.mediaRecorder == null)) {
				AppSleepActivity.start(activity);
			}
		}
	}
}
