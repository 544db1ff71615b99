package com.galnovik.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.FileUtil;
import com.galnovik.camera.util.PreferenceStore;

import java.util.Arrays;
import java.util.List;

/**
 * The preferences live in the default SharedPreferences, the same file PreferenceStore reads, so
 * the camera sees a change the next time it reads the key.
 */
public final class SettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    ListPreference pictureSizePreference;
    Preference storagePathPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return value is unused; the call comes before any preference is read.
        PreferenceStore.getInstance(getActivity());
        addPreferencesFromResource(LayoutIds.settingsPreferences);

        // findPreference returns null when the XML lacks the key, so both keys here must match the
        // preference XML or the next line throws.
        pictureSizePreference = (ListPreference) findPreference("pictureSize");
        pictureSizePreference.setOnPreferenceChangeListener(this);
        loadPictureSizes();

        storagePathPreference = findPreference("storagePath");
        storagePathPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The folder may have just been chosen in PathChoiceActivity.
        storagePathPreference.setSummary(FileUtil.getStorageDir().getAbsolutePath());
    }

    /**
     * Fills the list with the camera's picture sizes as "WxH". The camera MainActivity holds is
     * used while it is still open; otherwise one is opened just to read its sizes.
     */
    @SuppressWarnings("unchecked") // ReverseStringComparator is a raw Comparator
    private void loadPictureSizes() {
        Camera camera = CameraManager.getCamera();
        // Records whether this method opened the camera, so that finally releases only that camera
        // and never the one MainActivity holds.
        boolean opened = false;
        List<Camera.Size> sizes = null;
        try {
            if (camera == null) {
                // Camera.open throws RuntimeException when the camera is busy or unavailable; the
                // catch then leaves sizes null.
                camera = Camera.open(CameraManager.cameraId);
                opened = true;
            }
            sizes = camera.getParameters().getSupportedPictureSizes();
        } catch (RuntimeException e) {
            com.bluefay.b.i.a(e);
        } finally {
            // If Camera.open threw, opened is still false and nothing is released.
            if (opened && camera != null) {
                camera.release();
            }
        }
        // A ListPreference without entries cannot open its dialog.
        if (sizes == null || sizes.isEmpty()) {
            pictureSizePreference.setEnabled(false);
            return;
        }
        String[] values = new String[sizes.size()];
        for (int i = 0; i < values.length; i++) {
            Camera.Size size = sizes.get(i);
            // The same "WxH" text that CameraManager.pictureSize compares against, e.g. 4000x3000,
            // so a stored choice matches a supported size by string equality.
            values[i] = size.width + "x" + size.height;
        }
        // The values are compared as text, so character order decides and not pixel area; e.g.
        // 800x600 and 4000x3000 are ordered by '8' against '4'.
        Arrays.sort(values, new ReverseStringComparator(this));
        // Entries and values are the same strings, so the stored value is also the visible label.
        pictureSizePreference.setEntries(values);
        pictureSizePreference.setEntryValues(values);
        // getValue is null until a size has been chosen; the summary then keeps what the XML gave
        // it.
        if (pictureSizePreference.getValue() != null) {
            pictureSizePreference.setSummary(pictureSizePreference.getValue());
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // For a ListPreference newValue is the chosen entry value, a String; returning true lets
        // the preference store it.
        preference.setSummary((String) newValue);
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as handled; the folder is saved by PathChoiceActivity,
        // not through this preference.
        startActivity(new Intent(getActivity(), PathChoiceActivity.class));
        return true;
    }
}
