/*
 * Swaps the image shown with a cross-fade driven by one ValueAnimator lasting FADE_MS. animateIcon
 * takes a drawable resource and showBitmap a bitmap, and both go through swapImage. The first half
 * of the fade takes the old image out, the new image is set once at the midpoint, and the second
 * half brings it up to full opacity.
 */
package com.galnovik.camera.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The capture button's thumbnail: a new image fades out the old one, then fades in.
 */
public final class AnimationInOutImageView extends RotateImageView {
    static final int FADE_MS = 300;

    ValueAnimator fadeAnimator;

    public AnimationInOutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateIcon(int resId) {
        swapImage(resId, null);
    }

    public void showBitmap(Bitmap bitmap) {
        swapImage(0, bitmap);
    }

    private void swapImage(int resId, Bitmap bitmap) {
        if (fadeAnimator != null) {
            // Cancelling stops updates to the earlier ImageSwap, so only the newest request drives
            // the alpha and the image.
            fadeAnimator.cancel();
        }
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(FADE_MS);
        // The current alpha is captured so that a swap which interrupts a half-finished fade
        // carries on down from where it is, instead of jumping to 1.
        fadeAnimator.addUpdateListener(new ImageSwap(resId, bitmap, getAlpha()));
        fadeAnimator.start();
    }

    /**
     * One animator for both halves: the image is swapped at the midpoint, so a swap cancelled
     * by a newer one never sets its image after the newer one.
     */
    private final class ImageSwap implements ValueAnimator.AnimatorUpdateListener {
        final int resId;
        final Bitmap bitmap;
        final float startAlpha;
        boolean swapped;

        ImageSwap(int resId, Bitmap bitmap, float startAlpha) {
            this.resId = resId;
            this.bitmap = bitmap;
            this.startAlpha = startAlpha;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float fraction = animator.getAnimatedFraction();
            if (fraction < 0.5f) {
                // Example with startAlpha 1: fraction 0.25 gives alpha 0.5; after the midpoint,
                // fraction 0.75 gives 0.5 and fraction 1 gives 1.
                setAlpha(startAlpha * (1f - 2f * fraction));
                return;
            }
            if (!swapped) {
                swapped = true;
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                } else {
                    setImageResource(resId);
                }
            }
            setAlpha(2f * fraction - 1f);
        }
    }
}
