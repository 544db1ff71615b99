/*
 * A horizontal bar whose two buttons come from the inflated layout and whose timer is added in
 * code after them. expand hides both buttons and starts the timer, and collapse stops the timer
 * and brings the buttons back. The show methods make the bar visible, turned a quarter or three
 * quarters.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovik.camera.IdIds;

/**
 * The video-mode bar: flash and switch-camera buttons, swapped for a recording timer while
 * recording.
 */
public final class StatusSlideBarView extends LinearLayout {
    ImageView flashButton;
    ImageView switchCameraButton;
    BlinkTimerView timer;

    public StatusSlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        flashButton = (ImageView) findViewById(IdIds.flashButtonAlt);
        switchCameraButton = (ImageView) findViewById(IdIds.switchCameraButtonAlt);
        // Created in code rather than inflated, and added last, so it sits after the two buttons.
        timer = new BlinkTimerView(getContext(), null);
        timer.setTextColor(Color.WHITE);
        timer.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(timer, params);
    }

    /**
     * The bar itself takes no clicks: the listener goes to its two buttons, which the listener
     * tells apart by id.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Both buttons are found in onFinishInflate, so this must be called after inflation.
        flashButton.setOnClickListener(listener);
        switchCameraButton.setOnClickListener(listener);
    }

    public void setStatus(int iconId, boolean enabled) {
        flashButton.setImageResource(iconId);
        // A disabled flash button still shows the new icon.
        flashButton.setEnabled(enabled);
    }

    public void disableSwitchCamera() {
        switchCameraButton.setEnabled(false);
    }

    public void expand() {
        flashButton.setVisibility(GONE);
        switchCameraButton.setVisibility(GONE);
        timer.setVisibility(VISIBLE);
        timer.start();
    }

    public void collapse() {
        // The timer is stopped before it is hidden, the reverse of expand.
        timer.stop();
        timer.setVisibility(GONE);
        flashButton.setVisibility(VISIBLE);
        switchCameraButton.setVisibility(VISIBLE);
    }

    public void showRotated90() {
        setVisibility(VISIBLE);
        // Rotation turns about the view's pivot, which by default is its centre.
        setRotation(90f);
    }

    public void showRotated270() {
        setVisibility(VISIBLE);
        setRotation(270f);
    }
}
