/*
 * Robolectric tests that launch MainActivity in a chosen mode and drive its views by clicks,
 * checkbox changes and touches, letting the main looper run timed work between steps. The
 * countdown and filter-grid tests build their views directly on the application context instead.
 */
package com.galnovik.camera.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnovik.camera.Device;
import com.galnovik.camera.IdIds;
import com.galnovik.camera.MainActivity;
import com.galnovik.camera.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * The mode is stored under lastPosition before device.start(), so it is already there when the
     * activity comes up; the 2-second idle runs work posted during startup before any view is
     * touched.
     */
    private static MainActivity start(int mode) {
        Device device = new Device(1);
        PreferenceStore.put("lastPosition", mode);
        MainActivity main = device.start();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return main;
    }

    @Test
    public void compositionLinesFollowCheckBoxAndPictureRatio() {
        MainActivity main = start(1);
        main.findViewById(IdIds.compositionButton).performClick();
        View panel = main.findViewById(IdIds.settingsPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((CheckBox) main.findViewById(IdIds.settingsCheckBox)).setChecked(true);
        assertTrue(PreferenceStore.getBoolean("hasCompositionLine"));
        ConfactorView lines = (ConfactorView) main.findViewById(IdIds.confactorView);
        assertEquals(View.VISIBLE, lines.getVisibility());
        // Mode 1 is expected to give the overlay a ratio of 0.75; the 0.001 delta absorbs float
        // rounding.
        assertEquals(0.75f, lines.ratio, 0.001f);
        ((CheckBox) main.findViewById(IdIds.settingsCheckBox)).setChecked(false);
        assertEquals(View.GONE, lines.getVisibility());

        // A down event at x=10, y=300 on the activity is expected to close the settings panel.
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        assertEquals(View.GONE, panel.getVisibility());

        main = start(2);
        main.findViewById(IdIds.compositionButton).performClick();
        ((CheckBox) main.findViewById(IdIds.settingsCheckBox)).setChecked(true);
        lines = (ConfactorView) main.findViewById(IdIds.confactorView);
        // Mode 2 is expected to give a square preview, with ratio 1 and equal width and height.
        assertEquals(1f, lines.ratio, 0.001f);
        assertEquals(lines.previewWidth, lines.previewHeight);
    }

    @Test
    public void recordingTimerCountsAndResets() {
        MainActivity main = start(0);
        View record = main.findViewById(IdIds.recordButton);
        TextView blink = (TextView) main.findViewById(IdIds.blinkTimer);
        record.performClick();
        // 2100 ms rather than 2000 lets the second one-second tick fire with margin, so the text
        // reads 00:02.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("00:02", blink.getText().toString());
        record.performClick();
        assertEquals("00:00", blink.getText().toString());

        ((StatusSlideBarView) main.findViewById(IdIds.statusSlideBar)).showRotated90();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        record.performClick();
        StatusSlideBarView bar = (StatusSlideBarView) main.findViewById(IdIds.statusSlideBar);
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals("00:03", bar.timer.getText().toString());
        assertEquals(View.GONE, bar.flashButton.getVisibility());
        record.performClick();
        assertEquals("00:00", bar.timer.getText().toString());
        assertEquals(View.VISIBLE, bar.flashButton.getVisibility());
    }

    @Test
    public void countDownAsksForTheShutterOnce() {
        CountDownView view = new CountDownView(RuntimeEnvironment.getApplication(), null);
        List<String> shots = new ArrayList<>();
        view.setListener(() -> shots.add("shot"));
        view.setTime(3, false);
        view.start();
        // A second start while counting must not begin another countdown; 10 seconds covers the
        // 3-second count, yet only one shot is allowed.
        view.start();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, shots.size());
        view.start();
        // Cancelling right after start must stop the shutter call, so the count stays at 1.
        view.cancel();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, shots.size());
    }

    @Test
    public void gridCellHitOrGap() {
        CameraFilterChoiceGrideView grid = new CameraFilterChoiceGrideView(RuntimeEnvironment.getApplication(), null);
        grid.showForMode(1);
        // With three cells per row, index = row * 3 + column: one pixel into row 1, column 1 gives
        // 4, and the last pixel of row 2, column 2 gives 8.
        int step = grid.cellWidth + grid.space;
        int rowStep = grid.cellHeight + grid.space;
        assertEquals(0, grid.cellAt(1, 1));
        assertEquals(4, grid.cellAt(step + 1, rowStep + 1));
        assertEquals(8, grid.cellAt(2 * step + grid.cellWidth - 1, 2 * rowStep + grid.cellHeight - 1));
        // x = cellWidth + 1 falls in the gap after column 0, and 3 * step lies past column 2, so
        // both give -1.
        assertEquals(-1, grid.cellAt(grid.cellWidth + 1, 1));
        assertEquals(-1, grid.cellAt(3 * step, 1));
        grid.showForMode(2);
        assertEquals(3, grid.cellAt(1, grid.cellHeight + grid.space + 1));
    }
}
