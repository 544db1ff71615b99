/*
 * Wraps a separate inner Dialog built from a bottom-sheet layout and theme, anchored to the bottom
 * of the window and cancelable by touching outside. Callers set texts, width and a confirm
 * listener, then call show, which shows the inner dialog instead of this one. The same listener
 * runs on the confirm button and, through CancelClickListener, when the dialog is canceled.
 */
package com.galnovik.camera;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public final class BottomSheetDialog extends Dialog {

    /**
     * The dialog that is actually displayed, so dismissing must go through this field, as
     * DismissFinishListener does.
     */
    Dialog dialog;

    private TextView messageView;

    private TextView titleView;

    Button confirmButton;

    public BottomSheetDialog(Context context) {
        super(context);
        dialog = new Dialog(context, DialogThemeIds.themeId);
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.bottomSheetDialog, null);
        dialog.setContentView(contentView);
        titleView = (TextView) contentView.findViewById(IdIds.dialogTitle);
        messageView = (TextView) contentView.findViewById(IdIds.dialogMessage);
        confirmButton = (Button) contentView.findViewById(IdIds.dialogConfirm);
        dialog.setCanceledOnTouchOutside(true);
        android.view.Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

	/**
	 * Changes only the inner dialog's window width and leaves its other window attributes as they
	 * were.
	 */
	public final void setWidth(int width) {
		android.view.Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = width;
		dialogWindow.setAttributes(lp);
	}
    
    public final void setConfirmListener(android.view.View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
        dialog.setOnCancelListener(new CancelClickListener(this, listener));
    }

    public final void setTexts(String title, String message) {
        // A null or empty title or message leaves the layout's existing text unchanged.
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        if (!TextUtils.isEmpty(message))
            messageView.setText(message);
    }

    @Override
    public final void show() {
        dialog.show();
    }
}
