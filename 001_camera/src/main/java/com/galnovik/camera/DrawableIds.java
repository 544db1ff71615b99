/*
 * Maps drawable resource ids to constant names, grouped by the control that uses them: count-down,
 * filter, flash, recording, shutter and thumbnail. The fields are ids only, so every image is
 * still loaded through the resources. Renaming a drawable file means changing the matching line
 * here.
 */
package com.galnovik.camera;

/**
 * Drawable ids from the aapt-generated R.
 */
public final class DrawableIds {
    /**
     * The count-down icons form one set; adding or dropping a delay means changing these lines
     * together.
     */
    public static final int countDown3Icon = R.drawable.count_down_3;
    public static final int countDown5Icon = R.drawable.count_down_5;
    public static final int countDownOffIcon = R.drawable.count_down_off;
    public static final int filterOnIcon = R.drawable.filter_on;
    public static final int filterOffIcon = R.drawable.filter_off;
    public static final int flashAutoIcon = R.drawable.flash_auto;
    public static final int flashOffIcon = R.drawable.flash_off;
    public static final int flashOnIcon = R.drawable.flash_on;
    // Its opaque pixels are the shape the thumbnail is clipped to.
    public static final int maskImage = R.drawable.mask_image;
    public static final int recordActiveIcon = R.drawable.record_active;
    public static final int recordIdleIcon = R.drawable.record_idle;
    public static final int recordStartIcon = R.drawable.record_start;
    public static final int shutterPhoto = R.drawable.shutter_photo;
    public static final int shutterVideo = R.drawable.shutter_video;
    public static final int thumbnailPlaceholder = R.drawable.thumbnail_placeholder;
}
