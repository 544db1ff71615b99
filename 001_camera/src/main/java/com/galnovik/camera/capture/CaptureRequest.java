/*
 * Carries one shot from capture to saving. The capture facts are fixed at construction, while the
 * output Uri and the latitude and longitude strings can be filled in later by whoever handles the
 * request.
 */
package com.galnovik.camera.capture;

import android.net.Uri;

/**
 * One captured JPEG and how to save it: rotation is the device orientation (0, 90, 180, 270),
 * cropMode 1 crops a square.
 */
public final class CaptureRequest {
    private final int rotation;
    private final int cameraId;
    private final int filterType;
    /**
     * Held as given, not copied: changing the array after construction changes what is saved.
     */
    private final byte[] data;
    private final int cropMode;
    /**
     * Null until setOutputUri is called; unlike the final fields it can be replaced at any time.
     */
    private Uri outputUri;
    /**
     * Public and never set by the constructor, so both stay null unless a caller fills them.
     */
    public String latitude;
    public String longitude;

    public CaptureRequest(int rotation, int cameraId, int filterType, byte[] data, int cropMode) {
        this.rotation = rotation;
        this.cameraId = cameraId;
        this.filterType = filterType;
        this.data = data;
        this.cropMode = cropMode;
    }

    public final void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    public final Uri getOutputUri() {
        return outputUri;
    }

    public final int getRotation() {
        return rotation;
    }

    public final int getCameraId() {
        return cameraId;
    }

    public final int getFilterType() {
        return filterType;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getCropMode() {
        return cropMode;
    }
}
