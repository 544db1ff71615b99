/*
 * Holds the arithmetic for the blur of the camera switch animation as a static helper with no
 * state.
 */
package com.galnovik.camera.util;

public final class AnimationUtil {

    /**
     * Blur radius for one step of the switch animation: steps 1..7 give 2..8, and the radius
     * stays within 1..8 so blurBitmap always gets a usable value.
     */
    public static int getBlurRadius(int step) {
        return Math.max(1, Math.min(8, step + 1));
    }
}
