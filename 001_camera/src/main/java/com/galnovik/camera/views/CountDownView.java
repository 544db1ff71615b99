/*
 * Counts down whole seconds on a main-thread handler and ends by asking the listener for the
 * shutter. time holds the chosen length, remaining the seconds still to show, and running guards
 * start and setTime. The hide task serves the short preview of a new value and is removed whenever
 * a count starts or is cancelled.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The self-timer: shows the seconds left and asks for the shutter at zero. Hidden otherwise.
 */
public final class CountDownView extends TextView {
    static final int SECOND_MS = 1000;
    static final int PREVIEW_MS = 1000;

    // Its own main-thread handler, so the count runs even while the view is detached.
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable tick = new Tick();
    final Runnable hide = new Hide();
    VisibilityListener listener;
    int time;
    /**
     * Seconds left on screen; cancel leaves it as it was, and start resets it.
     */
    int remaining;
    boolean running;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * gap is true when the value comes from a click on the count-down button: the new value
     * is shown briefly. A running count keeps going with its old value.
     */
    public void setTime(int seconds, boolean gap) {
        time = seconds;
        // While a count runs, only time changes; the next start uses it.
        if (gap && !running) {
            handler.removeCallbacks(hide);
            setText(String.valueOf(seconds));
            setVisibility(VISIBLE);
            // Any earlier hide was removed above, so a second click shows its value for a full
            // second.
            handler.postDelayed(hide, PREVIEW_MS);
        }
    }

    public void start() {
        // A time of zero or less does nothing, and a second start while counting is ignored.
        if (time <= 0 || running) {
            return;
        }
        // Drops a preview's pending hide, which would otherwise hide the running count.
        handler.removeCallbacks(hide);
        running = true;
        remaining = time;
        setText(String.valueOf(remaining));
        setVisibility(VISIBLE);
        handler.postDelayed(tick, SECOND_MS);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
        handler.removeCallbacks(hide);
        setVisibility(GONE);
    }

    private final class Tick implements Runnable {
        @Override
        public void run() {
            // Example: time 3 shows 3, then 2 and 1 a second apart; the third tick reaches 0 and
            // asks for the shutter, 3 s after start.
            remaining--;
            if (remaining > 0) {
                setText(String.valueOf(remaining));
                handler.postDelayed(this, SECOND_MS);
                return;
            }
            running = false;
            setVisibility(GONE);
            // With no listener the count just ends.
            if (listener != null) {
                listener.onShutterRequested();
            }
        }
    }

    private final class Hide implements Runnable {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    }
}
