/*
 * Draws one stroked rectangle and clears it one second after a focus result. A new rectangle or
 * result removes any pending clear first, so an older timer never removes a newer marker. All
 * drawing state is focusRect and the paint colour.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus marker: a rectangle that turns green or red with the focus result, then goes.
 */
public final class DrawingView extends View {
    static final int RESULT_MS = 1000;
    static final int FOCUSING_COLOR = Color.WHITE;
    static final int SUCCESS_COLOR = Color.GREEN;
    static final int FAILURE_COLOR = Color.RED;

    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable clearTask = new ClearTask();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Rect focusRect;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(FOCUSING_COLOR);
    }

    public void showFocusRect(Rect rect) {
        handler.removeCallbacks(clearTask);
        // Copied so the caller can reuse its Rect.
        focusRect = new Rect(rect);
        paint.setColor(FOCUSING_COLOR);
        invalidate();
    }

    public void showFocusResult(boolean success) {
        // Only recolours; without an earlier showFocusRect nothing is drawn, but the clear is
        // still scheduled.
        paint.setColor(success ? SUCCESS_COLOR : FAILURE_COLOR);
        invalidate();
        handler.removeCallbacks(clearTask);
        handler.postDelayed(clearTask, RESULT_MS);
    }

    public void clear() {
        handler.removeCallbacks(clearTask);
        // null stops onDraw from drawing until the next showFocusRect.
        focusRect = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (focusRect != null) {
            canvas.drawRect(focusRect, paint);
        }
    }

    private final class ClearTask implements Runnable {
        @Override
        public void run() {
            clear();
        }
    }
}
