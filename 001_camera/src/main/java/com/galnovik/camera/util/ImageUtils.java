/*
 * Turns a filter number into a 4x5 colour matrix and applies it to a bitmap on the CPU.
 * getColorMatrix returns either a literal matrix or one built by saturation.
 * GeakCameraImageFilters multiplies every pixel's r, g, b and a by that matrix one row at a time,
 * clamping each channel to 0..255 before it writes the row back.
 */
package com.galnovik.camera.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

/**
 * The nine filters of the 3x3 filter grid as colour matrices. Type 4, the centre cell, is no
 * filter. FrameRenderer draws the preview with the same matrices, so the saved photo matches it.
 */
public final class ImageUtils {
    // Luminance weights for red, green and blue.
    private static final float LUM_R = 0.299f;
    private static final float LUM_G = 0.587f;
    private static final float LUM_B = 0.114f;

    /**
     * 20 floats in android.graphics.ColorMatrix layout (4 rows of r, g, b, a, offset), offsets
     * in 0..255 units. Type 4 and types outside 0..8 give the identity.
     */
    public static float[] getColorMatrix(int type) {
        switch (type) {
            // Each output channel is 1.25 times the pixel's luminance minus 16, so mid-grey 128
            // becomes 144.
            case 0:
                // Black and white, a little brighter and punchier than plain grey.
                return saturation(0f, 1.25f, -16f);
            // The rows sum to more than 1, so bright pixels clip: white becomes 255, 255, 239
            // after clamping.
            case 1:
                // Sepia.
                return new float[] {
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0
                };
            case 2:
                // Warm: more red, less blue.
                return new float[] {
                        1.1f, 0, 0, 0, 15,
                        0, 1, 0, 0, 5,
                        0, 0, 0.85f, 0, 0,
                        0, 0, 0, 1, 0
                };
            case 3:
                // Cool: more blue, less red.
                return new float[] {
                        0.85f, 0, 0, 0, 0,
                        0, 1, 0, 0, 5,
                        0, 0, 1.1f, 0, 15,
                        0, 0, 0, 1, 0
                };
            case 5:
                // Vivid: strong saturation, slightly brighter.
                return saturation(1.6f, 1.1f, 0f);
            // Black lifts to 55 and white falls to 246 (255 * 0.75 + 55 = 246.25).
            case 6:
                // Faded: washed-out colours with lifted blacks.
                return saturation(0.6f, 0.75f, 55f);
            // A grey value v maps to 1.4v - 70, which equals v at v = 175; 128 becomes 109 and 200
            // becomes 210.
            case 7:
                // High contrast around a bright pivot, so mid tones darken.
                return saturation(1f, 1.4f, -70f);
            case 8:
                // Lomo: more contrast with a yellow-green cast.
                return new float[] {
                        1.2f, 0, 0, 0, -20,
                        0, 1.2f, 0, 0, -10,
                        0, 0, 0.9f, 0, 5,
                        0, 0, 0, 1, 0
                };
            default:
                return new float[] {
                        1, 0, 0, 0, 0,
                        0, 1, 0, 0, 0,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0
                };
        }
    }

    /**
     * Applies filter type to every pixel of the (mutable) bitmap in place. The asset manager is
     * part of the caller's form; these filters need no assets.
     */
    public static void GeakCameraImageFilters(AssetManager assets, Bitmap bitmap, int type) {
        // Returns before any pixel is read, so the identity filter costs no work.
        if (type == 4 || type < 0 || type > 8) {
            return;
        }
        float[] m = getColorMatrix(type);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One row at a time: a full-size photo as one int array would need tens of megabytes.
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int color = row[x];
                // Alpha uses the unsigned shift, so an opaque pixel gives 255 rather than a
                // negative value; the other channels are masked instead.
                int a = color >>> 24;
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                // The offsets m[4], m[9] and m[14] are added in 0..255 units. clamp rounds to the
                // nearest integer and then limits it, so 344.5 is stored as 255.
                int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
                int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
                int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
                int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
                row[x] = (na << 24) | (nr << 16) | (ng << 8) | nb;
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
    }

    /**
     * Saturation s (0 grey, 1 unchanged), then every colour channel times scale plus offset.
     */
    private static float[] saturation(float s, float scale, float offset) {
        // The weights sum to 1, so every colour row sums to scale and a grey v maps to v * scale +
        // offset for any s. An s above 1 makes the off-diagonal terms negative and pushes colours
        // apart.
        float r = (1 - s) * LUM_R * scale;
        float g = (1 - s) * LUM_G * scale;
        float b = (1 - s) * LUM_B * scale;
        return new float[] {
                r + s * scale, g, b, 0, offset,
                r, g + s * scale, b, 0, offset,
                r, g, b + s * scale, 0, offset,
                0, 0, 0, 1, 0
        };
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
