/*
 * Keeps an icon upright by animating its rotation to the opposite of the device angle, cancelling
 * any running turn first.
 */
package com.galnovik.camera.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An icon that turns against the device orientation so it stays upright.
 */
public class RotateImageView extends ImageView {
    static final int ROTATE_MS = 200;

    ObjectAnimator rotateAnimator;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The target is -degrees in (-180, 180] (0 -> 0, 90 -> -90, 180 -> 180, 270 -> 90). The
     * animation starts from the current angle seen from the target's side, so it takes the
     * short way round.
     */
    public void rotateTo(int degrees) {
        float target = normalize(-degrees);
        // Example: at 170 degrees, rotateTo(90) gives target -90 and normalize(-260) = 100, so
        // start = -190: the same pose as 170, turned 100 degrees to reach -90.
        float start = target - normalize(target - getRotation());
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, start, target);
        rotateAnimator.setDuration(ROTATE_MS);
        rotateAnimator.start();
    }

    static float normalize(float degrees) {
        // Java's % keeps the sign of the dividend, for example -450 % 360 = -90, hence both
        // corrections.
        float d = degrees % 360;
        if (d <= -180) {
            d += 360;
        } else if (d > 180) {
            d -= 360;
        }
        return d;
    }
}
