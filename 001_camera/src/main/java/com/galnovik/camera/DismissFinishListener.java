/*
 * On click, dismisses the dialog's inner shown dialog and then finishes the activity, so
 * confirming the sheet closes the screen.
 */
package com.galnovik.camera;

import android.view.View;

final class DismissFinishListener implements View.OnClickListener {
    final MainActivity activity;
    final BottomSheetDialog dialog;
    
	DismissFinishListener(MainActivity mainactivity, BottomSheetDialog bottomsheetdialog) {
		activity = mainactivity;
		dialog = bottomsheetdialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dialog.dismiss();
		activity.finish();
    }
}
