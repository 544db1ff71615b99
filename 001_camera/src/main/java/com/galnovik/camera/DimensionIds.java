/*
 * Gives the app's dimension resource ids constant names; the fields hold ids only, so each size
 * must still be read through the resources.
 */
package com.galnovik.camera;

/**
 * Dimension ids from the aapt-generated R.
 */
public final class DimensionIds {
    public static final int bottomBarHeight = R.dimen.bottom_bar_height;
    public static final int filterChoiceWidth = R.dimen.filter_choice_width;
    public static final int filterOffsetRect = R.dimen.filter_offset_rect;
    public static final int filterOffsetSquare = R.dimen.filter_offset_square;
    public static final int topBarHeight = R.dimen.top_bar_height;
}
