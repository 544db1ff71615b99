/*
 * A single callback that receives a text message for display.
 */
package com.galnovik.camera.util;

public interface ToastListener {
    void showMessage(String message);
}
