/*
 * Turns a touch on the preview into a camera area rectangle through a view-to-camera matrix that
 * the caller supplies.
 */
package com.galnovik.camera.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public final class TouchFocusUtil {

    /**
     * A square around the touch point, width / 8 * scale view pixels a side and kept inside the
     * view, mapped through matrix (view pixels to camera area coordinates). The camera rejects
     * areas outside -1000..1000, so the result is clamped to that range.
     */
    public static Rect calculateFocusRect(int x, int y, float scale, int height, int width,
            Matrix matrix) {
        // width / 8 is integer division done before the scale: width 1080 and scale 1.5 give 135 *
        // 1.5 = 202. A touch at x 50 then gives left = clamp(-51, 0, 878) = 0.
        int side = (int) (width / 8 * scale);
        int left = clamp(x - side / 2, 0, width - side);
        int top = clamp(y - side / 2, 0, height - side);
        RectF area = new RectF(left, top, left + side, top + side);
        matrix.mapRect(area);
        Rect rect = new Rect();
        // Each edge is rounded to the nearest integer before the range clamp.
        area.round(rect);
        rect.set(clamp(rect.left, -1000, 1000), clamp(rect.top, -1000, 1000),
                clamp(rect.right, -1000, 1000), clamp(rect.bottom, -1000, 1000));
        return rect;
    }

    // min wins when max < min (a square larger than the view starts at 0).
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
