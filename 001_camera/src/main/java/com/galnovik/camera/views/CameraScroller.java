/*
 * Centres one of three mode labels by scrolling the row itself. The current index lives in mode,
 * and the selection colours follow it through updateSelection. Scrolling either jumps (setMode,
 * onLayout) or animates scrollX over 300 ms (scrollLeft, scrollRight). A running animation is
 * cancelled before any new scroll starts, and isScrolling lets callers wait for one to end.
 */
package com.galnovik.camera.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovik.camera.StringIds;

/**
 * The mode labels (0 video, 1 photo, 2 square), scrolled so the current one is centred.
 */
public final class CameraScroller extends LinearLayout {
    static final int SCROLL_MS = 300;
    static final int SELECTED_COLOR = 0xFFFFC107;

    ObjectAnimator scrollAnimator;
    int mode;

    public CameraScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Selected labels are amber and all others white; the empty state set is the fallback and
        // must come last.
        ColorStateList colors = new ColorStateList(new int[][] {
                new int[] { android.R.attr.state_selected }, new int[0]
        }, new int[] { SELECTED_COLOR, Color.WHITE });
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        int[] labels = { StringIds.modeVideo, StringIds.modePhoto, StringIds.modeSquare };
        for (int label : labels) {
            TextView view = new TextView(context);
            view.setText(label);
            view.setTextColor(colors);
            view.setPadding(padding, 0, padding, 0);
            addView(view);
        }
        // mode starts at 0, so the video label is selected until setMode is called.
        updateSelection();
    }

    public void setMode(int mode) {
        // Taken as given, without the clamp that scrollToMode applies.
        this.mode = mode;
        updateSelection();
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollTo(centeredScrollX(), 0);
    }

    public void scrollLeft() {
        scrollToMode(mode - 1);
    }

    public void scrollRight() {
        scrollToMode(mode + 1);
    }

    public boolean isScrolling() {
        return scrollAnimator != null && scrollAnimator.isRunning();
    }

    private void scrollToMode(int newMode) {
        // Clamped to 0..2 for three labels, so scrollRight at 2 returns at the equality check
        // without animating.
        newMode = Math.max(0, Math.min(getChildCount() - 1, newMode));
        if (newMode == mode) {
            return;
        }
        mode = newMode;
        updateSelection();
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // The "scrollX" property goes through setScrollX, so the labels slide within the view's
        // fixed bounds.
        scrollAnimator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), centeredScrollX());
        scrollAnimator.setDuration(SCROLL_MS);
        scrollAnimator.start();
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == mode);
        }
    }

    private int centeredScrollX() {
        View label = getChildAt(mode);
        // Example: a label at 300 px, 120 wide, in a 400 px row gives 300 + 60 - 200 = 160; the
        // first label can give a negative scroll.
        return label.getLeft() + label.getWidth() / 2 - getWidth() / 2;
    }

    /**
     * setMode usually comes before the first layout, when the labels have no positions yet.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Skipped while animating, so a relayout does not jump to the end in mid scroll.
        if (!isScrolling()) {
            scrollTo(centeredScrollX(), 0);
        }
    }
}
