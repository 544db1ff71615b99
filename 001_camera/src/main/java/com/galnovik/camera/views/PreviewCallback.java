/*
 * CameraPreview posts both calls to the UI thread once the GL thread has frozen a frame.
 */
package com.galnovik.camera.views;

/**
 * Told when the filter panel has opened, and when it has changed back to the single preview.
 */
public interface PreviewCallback {
    void onFilterPanelChanged();
    void onFilterPanelOpened();
}
