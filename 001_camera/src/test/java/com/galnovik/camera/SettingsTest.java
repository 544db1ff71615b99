/*
 * Opens the settings screen the way a user reaches it: from MainActivity in square mode, through
 * the composition button and then the done button of the panel it shows. SettingActivity is then
 * built from the started intent, and its SettingsFragment is taken from the content container.
 * Each test changes a preference through the fragment or a chooser, then starts the camera screen
 * again to see the setting affect the next photo. The camera returns a blank 40x30 JPEG, since
 * these tests check paths, sizes and sounds rather than pixels.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.widget.ListView;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.FileUtil;
import com.galnovik.camera.util.PreferenceStore;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.Picture.class)
public class SettingsTest {
    private Device device;
    /**
     * Kept so a test can drive the same activity back through its lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private SettingsFragment settings;

    @Before
    public void openSettingsFromCameraScreen() {
        device = new Device(1);
        Device.Picture.jpeg = Device.jpeg(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        PreferenceStore.put("lastPosition", 2);
        controller = device.start(null);
        main = controller.get();
        main.compositionButton.performClick();
        main.findViewById(IdIds.settingsDoneButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void switchesAreReadOnNextStart() throws Exception {
        ((CheckBoxPreference) settings.findPreference("touchTakePicture")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("isShutterEnable")).setChecked(true);
        // Photo mode: its tap area is laid out without a GL surface.
        PreferenceStore.put("lastPosition", 1);
        // A fresh start reads both switches: touching the screen takes a picture, and the shutter
        // plays a sound.
        main = device.start();
        ShadowSoundPool sounds = shadowOf(main.soundPool);
        // The sound must be reported as loaded before it can be played.
        sounds.notifyResourceLoaded(LayoutIdHolder.shutterSound, true);
        // The tap at (160, 200) starts autofocus. Success from the shadowed callback then takes
        // the picture, which plays the shutter sound and saves the file.
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 200, 0));
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 200, 0));
        Camera camera = CameraManager.getCamera();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Device.waitFor(() -> sounds.wasResourcePlayed(LayoutIdHolder.shutterSound));
        Device.waitFor(() -> PreferenceStore.getString("lastSaveFilePath") != null);
    }

    @Test
    public void chosenPictureSizeIsTheNextPhotoSize() {
        ListPreference sizes = (ListPreference) settings.findPreference("pictureSize");
        // Exactly these three sizes are offered; 800x600 is the default, as UtilRulesTest shows.
        assertEquals("[800x600, 640x480, 320x240]", Arrays.toString(sizes.getEntryValues()));
        sizes.setValue("640x480");
        // Back from settings to the same camera screen, which reopens the camera in onStart.
        controller.pause().stop().restart().start().resume();
        // The chosen size reaches the camera's parameters.
        Camera.Size size = CameraManager.getCamera().getParameters().getPictureSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);
    }

    @Test
    public void chosenWritableFolderReceivesTheNextPhoto() throws Exception {
        Preference folder = settings.findPreference("storagePath");
        folder.getOnPreferenceClickListener().onPreferenceClick(folder);
        Intent next = shadowOf(settings.getActivity()).getNextStartedActivity();
        // The storage directory's parent holds the candidates: the storage folder itself, named
        // Camera, one new folder and one plain file.
        File dcim = FileUtil.getStorageDir().getParentFile();
        File mine = new File(dcim, "Mine");
        assertTrue(mine.mkdir());
        assertTrue(new File(dcim, "note.txt").createNewFile());
        PathChoiceActivity chooser = Robolectric.buildActivity(PathChoiceActivity.class, next).setup().get();
        // Only folders are listed, so note.txt is left out.
        assertArrayEquals(new String[] {"Camera", "Mine"}, chooser.folders);
        ListView list = (ListView) chooser.findViewById(IdIds.pathList);
        // Position 1 is "Mine"; the choose button saves it and closes the chooser.
        list.performItemClick(null, 1, 1);
        chooser.findViewById(IdIds.pathChooseButton).performClick();
        assertTrue(chooser.isFinishing());

        main = device.start();
        main.recordButton.performClick();
        Device.waitFor(() -> PreferenceStore.getString("lastSaveFilePath") != null);
        // The next photo lands in the chosen folder.
        assertEquals(mine, new File(PreferenceStore.getString("lastSaveFilePath")).getParentFile());
    }
}
