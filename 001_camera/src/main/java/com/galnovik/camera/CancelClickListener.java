/*
 * Turns a dialog cancel into a click on the confirm button, passing that button to the listener,
 * so canceling and confirming run the same action.
 */
package com.galnovik.camera;

import android.content.DialogInterface;
import android.view.View;

final class CancelClickListener implements DialogInterface.OnCancelListener {
    final BottomSheetDialog dialog;
    final View.OnClickListener listener;

    CancelClickListener(BottomSheetDialog bottomsheetdialog,
            View.OnClickListener onclick) {
        dialog = bottomsheetdialog;
        listener = onclick;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        listener.onClick(dialog.confirmButton);
    }
}
