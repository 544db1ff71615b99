/*
 * Shows elapsed recording time through a Tick that reposts itself on the main looper. start stamps
 * the start time and runs the first tick at once. stop removes the pending tick and resets the
 * text and alpha.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Recording time as "mm:ss". The text dims for the second half of every second.
 */
public final class BlinkTimerView extends TextView {
    static final int BLINK_MS = 500;

    // Its own main-thread handler, so the ticks run even while the view is detached.
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable tick = new Tick();
    long startTime;

    public BlinkTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(format(0));
    }

    public void start() {
        // Removing a pending tick first keeps a second start from running two tick chains.
        handler.removeCallbacks(tick);
        startTime = SystemClock.uptimeMillis();
        tick.run();
    }

    public void stop() {
        handler.removeCallbacks(tick);
        setAlpha(1f);
        setText(format(0));
    }

    static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private final class Tick implements Runnable {
        @Override
        public void run() {
            // Read from the clock rather than counted, so late ticks do not add up to drift.
            long elapsed = SystemClock.uptimeMillis() - startTime;
            setText(format(elapsed / 1000));
            setAlpha(elapsed % 1000 < BLINK_MS ? 1f : 0.4f);
            // The delay puts the next tick on the next half-second mark: at 1230 ms it shows
            // "00:01" at full alpha and waits 270 ms, so the tick at 1500 ms dims it.
            handler.postDelayed(this, BLINK_MS - elapsed % BLINK_MS);
        }
    }
}
