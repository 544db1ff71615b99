package com.galnovik.camera;

final class ActivityStringRunnable implements Runnable {
    final MainActivity activity;
    final String text;

    ActivityStringRunnable(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        activity.showMessage(text);
    }
}
