/*
 * A full flash runs from alpha 1 and scale 1.2 down to alpha 0 and scale 1 over FLASH_MS; a new
 * capture restarts it from the beginning.
 */
package com.galnovik.camera.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The shutter flash: transparent until a capture, then shown and shrunk while it fades away.
 * It is made VISIBLE here and left at alpha 0, so the layout may start it invisible.
 */
public final class AnimationFocusImageView extends ImageView {
    static final int FLASH_MS = 300;

    ObjectAnimator flashAnimator;

    public AnimationFocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starting at alpha 0 hides the image even when the layout makes it visible.
        setAlpha(0f);
    }

    public void startFocusAnimation() {
        if (flashAnimator != null) {
            // Cancelling the running flash keeps two animators from writing the same properties at
            // once.
            flashAnimator.cancel();
        }
        setVisibility(VISIBLE);
        flashAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f, 1f));
        flashAnimator.setDuration(FLASH_MS);
        flashAnimator.start();
    }
}
