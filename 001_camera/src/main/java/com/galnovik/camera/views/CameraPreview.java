/*
 * Wraps GLCameraPreview and moves its state numbers from the UI thread, while the GL thread
 * finishes each change. Opening or closing the filter panel changes states through moveState under
 * the glView monitor. The GL thread then freezes a frame and calls onPictureCaptured, which
 * settles the state and posts the panel callbacks back to the UI thread. The focus methods turn
 * the GL viewport, counted from the bottom, into this view's top-based coordinates.
 * setPreviewListener and setForwardingListener must come before the panel is used, because those
 * listeners are called unchecked.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnovik.camera.DimensionIds;
import com.galnovik.camera.IdIds;
import com.galnovik.camera.util.PreferenceStore;

/**
 * The layout's preview: holds the GLCameraPreview and drives its states. Filter panel open
 * 1 -> 4 -> 2 (square 101 -> 104 -> 102), a chosen cell 2 -> 5 -> 1 (102 -> 103 -> 101); mode
 * switches go through setMode + requestCapture and GLCameraPreview's blurred transitions.
 * MainActivity's listeners are told on the UI thread.
 */
public final class CameraPreview extends FrameLayout implements CaptureListener {
    final GLCameraPreview glView;
    /**
     * Told on the UI thread, through post, when a panel change finishes.
     */
    PreviewCallback previewCallback;
    ActionListener actionListener;
    /**
     * Found in onFinishInflate and shared with the GL side, which uses the same instance for the
     * square mode's lines.
     */
    ConfactorView confactorView;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs stay with this view; passed on, the child would also take this view's id.
        glView = new GLCameraPreview(context, null);
        glView.setCaptureListener(this);
        // Index 0 puts the GL view first in drawing order, beneath the children the layout
        // inflates into this view.
        addView(glView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout places the composition lines inside this view; the GL side shows and hides
        // the same instance MainActivity toggles.
        confactorView = (ConfactorView) findViewById(IdIds.confactorView);
        glView.setCompositionLine(confactorView);
    }

    public void setMode(int mode) {
        glView.setMode(mode);
    }

    public void setFilterType(int type) {
        // Changes the filter without touching the panel state, unlike setFilterPosition.
        glView.setFilterIndex(type);
    }

    /**
     * A cell of the filter grid was chosen: it becomes the filter and the open panel closes.
     */
    public void setFilterPosition(int position) {
        glView.setFilterIndex(position);
        closeFilterPanel();
    }

    public void setPreviewListener(PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public void setModeSwitchListener(ModeChangeListener listener) {
        glView.setPreviewCallback(listener);
    }

    public void setForwardingListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * True only in a steady state with no capture pending, so no transition is cut short.
     */
    public boolean isReady() {
        int state = glView.getState();
        // States 1, 2, 101, 102 and 1001 are the resting states; a pending capture means a
        // transition's first frame is still to come.
        return (state == 1 || state == 2 || state == 101 || state == 102 || state == 1001)
                && !glView.isCapturePending();
    }

    public void showFilterPanel(int mode, boolean open) {
        // Modes other than 1 and 2 change no state, but they still start the action and render.
        if (open) {
            if (mode == 1) {
                // Does nothing when the preview is not in state 1, for instance mid transition,
                // and the state stays as it was.
                moveState(1, 4);
            } else if (mode == 2) {
                moveState(101, 104);
            }
            actionListener.onActionStart();
            glView.requestRender();
        } else {
            closeFilterPanel();
        }
    }

    private void closeFilterPanel() {
        // At most one of the two moves can succeed, since the preview is in only one state; if
        // neither state is current, only a frame is rendered.
        if (!moveState(2, 5)) {
            moveState(102, 103);
        }
        glView.requestRender();
    }

    /**
     * Moves from one state to another only while the preview is still in the first; the GL thread
     * changes states under the same monitor.
     */
    private boolean moveState(int from, int to) {
        // The check and the set form one step against the GL thread; without the lock, the GL
        // thread could move the state between them and this call would overwrite its change.
        synchronized (glView) {
            if (glView.getState() != from) {
                return false;
            }
            glView.setState(to);
            return true;
        }
    }

    /**
     * GL thread: states 4/104/5/103 froze a frame and the panel change can finish.
     */
    @Override
    public void onPictureCaptured() {
        // Freed and nulled so the next panel change captures a fresh frame.
        if (glView.pictureBitmap != null) {
            glView.pictureBitmap.recycle();
            glView.pictureBitmap = null;
        }
        int state = glView.getState();
        // States 4 and 104 open the panel and 5 and 103 close it; in any other state only the
        // bitmap is freed.
        if (state == 4 || state == 104) {
            glView.setState(state == 4 ? 2 : 102);
            // Posted because this runs on the GL thread and the listeners touch views.
            post(new Runnable() {
                @Override
                public void run() {
                    previewCallback.onFilterPanelOpened();
                }
            });
        } else if (state == 5 || state == 103) {
            glView.setState(state == 5 ? 1 : 101);
            post(new Runnable() {
                @Override
                public void run() {
                    previewCallback.onFilterPanelChanged();
                    actionListener.onActionEnd();
                }
            });
        }
    }

    /**
     * GL thread: the switch to square mode has ended.
     */
    @Override
    public void onSquareModeEntered() {
        // The lines show only when the preference is on; ConfactorView posts both calls to the UI
        // thread, so they can be made from the GL thread.
        if (PreferenceStore.getBoolean("hasCompositionLine")) {
            confactorView.setRatio(1f);
            confactorView.show();
        }
    }

    public void switchCamera() {
        // GLCameraPreview.switchCamera uses the SurfaceTexture, so it runs on the GL thread.
        glView.queueTask(new Runnable() {
            @Override
            public void run() {
                glView.switchCamera();
            }
        });
    }

    public void switchModeForward(int mode) {
        // Forward and back differ in nothing here; drawFrame decides which transition plays.
        switchMode(mode);
    }

    public void switchModeBack(int mode) {
        switchMode(mode);
    }

    /**
     * The next frame freezes the picture and drawFrame picks the blurred transition from the old
     * state and the new mode: 1 -> 3 -> 101, 101 -> 105 -> 1, 1 -> 8 -> 1001, 1001 -> 1004 -> 1.
     */
    private void switchMode(int mode) {
        glView.setMode(mode);
        glView.requestCapture();
        glView.requestRender();
    }

    public void release() {
        // The stop is queued before the GL thread pauses; resume clears it if it has not run yet.
        glView.scheduleStopPreview();
        glView.onPause();
    }

    public void resume() {
        glView.onResume();
        // A stop queued by release() may not have run while the GL thread was paused; dropped
        // here, it can neither block the start request nor stop the restarted preview.
        glView.pendingTasks.clear();
        glView.scheduleStartPreview();
    }

    /**
     * The square preview of mode 2 in this view's coordinates. Its lower edge in GL coordinates
     * is the one drawFrame uses for states 101 and 104.
     */
    public Rect getFocusArea() {
        int viewWidth = glView.viewWidth;
        // customY is the square's lower edge counted from the surface bottom. Example: surface
        // 1920 high, viewWidth 1080, bar 200 gives customY = 1920 - 1260 - 200 = 460 and top =
        // 1920 - 1540 = 380, so the square spans 380 to 1460.
        int customY = (int) (glView.surfaceHeight - viewWidth * 7.0f / 6.0f - getResources()
                .getDimension(DimensionIds.bottomBarHeight));
        int left = glView.getOffsetX();
        int top = glView.surfaceHeight - (customY + viewWidth);
        return new Rect(left, top, left + viewWidth, top + viewWidth);
    }

    // The focus box is centred in the current preview and a third of its width on each side.
    public int getFocusLeft() {
        Rect viewport = getViewport();
        // Example: a 1080-wide viewport centred at (540, 960) gives 360..720 across and 780..1140
        // down, a 360 px square.
        return viewport.centerX() - viewport.width() / 6;
    }

    public int getFocusTop() {
        Rect viewport = getViewport();
        return viewport.centerY() - viewport.width() / 6;
    }

    public int getFocusRight() {
        Rect viewport = getViewport();
        return viewport.centerX() + viewport.width() / 6;
    }

    public int getFocusBottom() {
        Rect viewport = getViewport();
        return viewport.centerY() + viewport.width() / 6;
    }

    /**
     * The preview's rectangle in this view's coordinates: the square in mode 2, else the full
     * preview. GL viewports count y from the bottom, views from the top.
     */
    private Rect getViewport() {
        if (glView.getMode() == 2) {
            // The square's sides equal viewWidth, so the focus box here is a third of the square.
            return getFocusArea();
        }
        int left = glView.getOffsetX();
        // Example: surface 1920, offsetY 200 and viewHeight 1440 give bottom = 1720 and top = 280.
        int bottom = glView.surfaceHeight - glView.getOffsetY();
        return new Rect(left, bottom - glView.viewHeight, left + glView.viewWidth, bottom);
    }
}
