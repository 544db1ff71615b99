/*
 * Names the string resources behind user-facing text: the camera error dialog, notices for
 * unsupported focus or zoom, failed captures, storage running out, the recording limit, the exit
 * prompt and the mode labels. The fields are ids only and are resolved through the resources where
 * they are shown.
 */
package com.galnovik.camera;

/**
 * String ids from the aapt-generated R.
 */
public final class StringIds {
    /**
     * Title and message are separate ids so a dialog can set each of them on its own view.
     */
    public static final int cameraErrorTitle = R.string.camera_error_title;
    public static final int cameraErrorMessage = R.string.camera_error_message;
    public static final int exitConfirmMessage = R.string.exit_confirm_message;
    public static final int focusUnsupported = R.string.focus_unsupported;
    public static final int maxDurationReached = R.string.max_duration_reached;
    public static final int recordFailed = R.string.record_failed;
    public static final int storageFull = R.string.storage_full;
    public static final int storageFullMessage = R.string.storage_full_message;
    public static final int takePictureFailed = R.string.take_picture_failed;
    public static final int zoomUnsupported = R.string.zoom_unsupported;

    // The mode scroller's labels, in mode order 0, 1, 2.
    public static final int modeVideo = R.string.mode_video;
    public static final int modePhoto = R.string.mode_photo;
    public static final int modeSquare = R.string.mode_square;
}
