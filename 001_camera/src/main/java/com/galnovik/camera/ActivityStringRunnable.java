package com.galnovik.camera;

import android.widget.Toast;

final class ActivityStringRunnable implements Runnable {
    final MainActivity activity;
    final String text;

    ActivityStringRunnable(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        // showMessage posts this runnable, so it shows the toast itself rather than calling back.
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
