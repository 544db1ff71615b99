/*
 * CameraFilterChoiceGrideView calls this on a lift over a cell and passes the cell index as both
 * arguments.
 */
package com.galnovik.camera.views;

/**
 * Told which cell of the filter grid was chosen.
 */
public interface FilterCallback {
    void onFilterSelected(int type, int position);
}
