/*
 * Implementers are told onActionStart before an action and onActionEnd once it finishes.
 */
package com.galnovik.camera.views;

/**
 * Brackets an action of the preview, such as choosing a filter in the panel.
 */
public interface ActionListener {
    void onActionStart();
    void onActionEnd();
}
