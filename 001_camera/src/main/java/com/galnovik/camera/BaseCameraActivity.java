package com.galnovik.camera;

import android.app.Activity;

/**
 * MainActivity's superclass; it adds nothing to Activity.
 */
public class BaseCameraActivity extends Activity {
}
