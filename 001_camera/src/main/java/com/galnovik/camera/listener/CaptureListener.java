/*
 * Callback contract for the saving code; by extending ToastListener, one object implements both.
 */
package com.galnovik.camera.listener;

import com.galnovik.camera.util.ToastListener;

import java.io.File;

/**
 * Told where saved media landed: onSaved for the newest file found in the storage folder,
 * onMediaSaved for a capture that was just written.
 */
public interface CaptureListener extends ToastListener {
    void onSaved(File file, String mime);
    /**
     * Its arguments come in the opposite order to onSaved: mime first, then the path as a String.
     */
    void onMediaSaved(String mime, String path);
}
