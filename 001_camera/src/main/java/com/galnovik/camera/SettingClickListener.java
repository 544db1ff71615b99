/*
 * Opens SettingActivity from the main activity on any click of the view it is attached to, logging
 * the step first.
 */
package com.galnovik.camera;

import android.content.Intent;
import android.view.View;

final class SettingClickListener implements View.OnClickListener {
    final MainActivity activity;
	SettingClickListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onClick(View view) {
		com.bluefay.b.i.a("stepIntoSetting");
		Intent intent = new Intent(activity, SettingActivity.class);
		activity.startActivity(intent);
    }
}
