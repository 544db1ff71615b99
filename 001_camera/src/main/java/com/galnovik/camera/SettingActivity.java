/*
 * Shows SettingsFragment as the whole content of an otherwise empty activity; it has no layout of
 * its own.
 */
package com.galnovik.camera;

import android.app.Activity;
import android.os.Bundle;

public final class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
