/*
 * CountDownView calls onShutterRequested on the UI thread, once its count runs out.
 */
package com.galnovik.camera.views;

/**
 * Told by the count-down view when it reaches zero.
 */
public interface VisibilityListener {
    void onShutterRequested();
}
