/*
 * Draws two vertical and two horizontal third lines inside a frame that onDraw sizes from the
 * ratio and the preview size. setPreviewRatio writes the fields directly and redraws. setRatio,
 * show and hide post tasks instead, so they can be called off the UI thread; posted tasks run in
 * order, so the last ratio posted wins.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rule-of-thirds lines over the picture frame. The frame has the ratio width / height, is the
 * largest that fits the preview size (the view's size until one is set), sits at the top of the
 * view and is centred across it.
 */
public final class ConfactorView extends View {
    // setRatio, show and hide come from the GL thread; they post to the UI thread.
    final Handler handler = new Handler(Looper.getMainLooper());
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Width over height; 0 or less draws over the whole preview size.
     */
    float ratio;
    /**
     * 0 means not set, and onDraw then uses the view's own size.
     */
    int previewWidth;
    int previewHeight;

    public ConfactorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Writes the fields and calls invalidate on the calling thread, so unlike setRatio it belongs
     * on the UI thread.
     */
    public void setPreviewRatio(float ratio, int width, int height) {
        this.ratio = ratio;
        previewWidth = width;
        previewHeight = height;
        invalidate();
    }

    public void setRatio(float ratio) {
        handler.post(new RatioTask(ratio));
    }

    public void show() {
        handler.post(new VisibilityTask(VISIBLE));
    }

    public void hide() {
        handler.post(new VisibilityTask(GONE));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = previewWidth > 0 ? previewWidth : getWidth();
        float height = previewHeight > 0 ? previewHeight : getHeight();
        if (ratio > 0) {
            // Example: 1080 x 1920 with ratio 0.75: 1080 is not more than 1440, so height becomes
            // 1440 and the lines sit at x 360 and 720 and at y 480 and 960.
            if (width > height * ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        // Centred across the view; the frame's top stays at y 0.
        float left = (getWidth() - width) / 2f;
        for (int i = 1; i < 3; i++) {
            float x = left + width * i / 3f;
            float y = height * i / 3f;
            canvas.drawLine(x, 0, x, height, paint);
            canvas.drawLine(left, y, left + width, y, paint);
        }
    }

    private final class RatioTask implements Runnable {
        /**
         * Copied at post time, so a later call cannot change a task that is still waiting.
         */
        final float ratio;

        RatioTask(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public void run() {
            ConfactorView.this.ratio = ratio;
            invalidate();
        }
    }

    private final class VisibilityTask implements Runnable {
        final int visibility;

        VisibilityTask(int visibility) {
            this.visibility = visibility;
        }

        @Override
        public void run() {
            setVisibility(visibility);
        }
    }
}
