/*
 * Names the layouts that each activity passes to setContentView, plus the preference XML that
 * SettingsFragment inflates through addPreferencesFromResource.
 */
package com.galnovik.camera;

/**
 * Layout ids from the aapt-generated R. settingsPreferences is the settings screen's preference
 * layout, which lives in res/xml.
 */
public final class LayoutIds {
    public static final int activityCamera = R.layout.activity_camera;
    public static final int bottomSheetDialog = R.layout.bottom_sheet_dialog;
    public static final int activitySplash = R.layout.activity_splash;
    public static final int activityAppSleep = R.layout.activity_app_sleep;
    public static final int activityPathChoice = R.layout.activity_path_choice;
    /**
     * Not a layout id: an R.xml id, valid only where a preference XML is expected.
     */
    public static final int settingsPreferences = R.xml.settings_preferences;
}
