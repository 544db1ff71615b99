/*
 * Turns finger lifts over a transparent 3x3 grid into filter choices. The view's pixel size comes
 * from the cell sizes alone, and showForMode switches cellHeight before each showing. cellAt maps
 * a point to a cell by finding its column and row separately, and onTouchEvent hands that cell to
 * the FilterCallback.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent 3x3 touch cells laid over the filter grid that GLCameraPreview draws, with the same
 * geometry: cells 100 dp wide, 133.33333 dp high in mode 1 and 100 dp in mode 2, 10 dp apart.
 */
public final class CameraFilterChoiceGrideView extends View {
    /**
     * Gap and cell width in pixels, fixed at construction; only cellHeight depends on the mode.
     */
    final int space;
    final int cellWidth;
    int cellHeight;
    FilterCallback filterCallback;

    public CameraFilterChoiceGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        space = dpToPx(10);
        cellWidth = dpToPx(100);
        cellHeight = dpToPx(133.33333f);
    }

    // Rounded like GLCameraPreview's cells, so both grids land on the same pixels.
    private int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void setFilterCallback(FilterCallback callback) {
        filterCallback = callback;
    }

    public void showForMode(int mode) {
        // Any mode but 2 gets the taller cells; requestLayout makes onMeasure size the view for
        // the new height.
        cellHeight = mode == 2 ? dpToPx(100) : dpToPx(133.33333f);
        setVisibility(VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: at density 1, mode 1 gives 320 x 419 px (133.33333 rounds
        // to 133) and mode 2 gives 320 x 320.
        setMeasuredDimension(cellWidth * 3 + space * 2, cellHeight * 3 + space * 2);
    }

    /**
     * The cell under (x, y), 0..8 row by row from the top left, or -1 in a gap or outside.
     */
    int cellAt(float x, float y) {
        int column = indexAt(x, cellWidth);
        int row = indexAt(y, cellHeight);
        // Example: row 2, column 1 gives cell 7.
        return column < 0 || row < 0 ? -1 : row * 3 + column;
    }

    private int indexAt(float position, int cellSize) {
        // Needed because the int cast truncates toward zero, so -5 / 110 would become 0 and count
        // as the first cell.
        if (position < 0) {
            return -1;
        }
        int index = (int) (position / (cellSize + space));
        // With 100 px cells and 10 px gaps, 120 lands in cell 1 (120 - 110 = 10 < 100), 215 in the
        // gap after it (105 is not below 100), and 335 past the third cell.
        return index < 3 && position - index * (cellSize + space) < cellSize ? index : -1;
    }

    // Every touch is taken, so taps in the gaps do not reach the preview behind the grid.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift picks a cell, so a press that slides chooses the cell where the finger
        // leaves; with no callback set, the tap is dropped.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int cell = cellAt(event.getX(), event.getY());
            if (cell >= 0 && filterCallback != null) {
                filterCallback.onFilterSelected(cell, cell);
            }
        }
        return true;
    }
}
