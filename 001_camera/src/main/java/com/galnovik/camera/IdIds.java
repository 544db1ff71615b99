/*
 * Gives every view id looked up with findViewById a constant name. The values are plain ints from
 * R, so two layouts may share one id, and a lookup finds a view only in the hierarchy of the
 * layout that is currently shown. The groups below follow the layouts that contain them.
 */
package com.galnovik.camera;

/**
 * View ids from the aapt-generated R.
 */
public final class IdIds {
    public static final int blinkTimer = R.id.blink_timer;
    public static final int bottomBar = R.id.bottom_bar;
    public static final int bottomPanel = R.id.bottom_panel;
    public static final int cameraPreview = R.id.camera_preview;
    public static final int captureButton = R.id.capture_button;
    public static final int compositionButton = R.id.composition_button;
    public static final int confactorView = R.id.confactor_view;
    public static final int controlPanel = R.id.control_panel;
    public static final int countDownButton = R.id.count_down_button;
    public static final int countDownView = R.id.count_down_view;
    public static final int filterButton = R.id.filter_button;
    public static final int filterChoiceView = R.id.filter_choice_view;
    public static final int flashButton = R.id.flash_button;
    /**
     * The Alt ids are separate views from flashButton and switchCameraButton, so code that updates
     * one button must also look up the other if both are present.
     */
    public static final int flashButtonAlt = R.id.flash_button_alt;
    public static final int focusDrawing = R.id.focus_drawing;
    public static final int focusImageView = R.id.focus_image_view;
    public static final int modeBar = R.id.mode_bar;
    public static final int modeScroller = R.id.mode_scroller;
    public static final int recordButton = R.id.record_button;
    public static final int settingsCheckBox = R.id.settings_check_box;
    public static final int settingsDoneButton = R.id.settings_done_button;
    public static final int settingsPanel = R.id.settings_panel;
    public static final int statusSlideBar = R.id.status_slide_bar;
    public static final int stubView = R.id.stub_view;
    public static final int switchCameraButton = R.id.switch_camera_button;
    public static final int switchCameraButtonAlt = R.id.switch_camera_button_alt;

    /**
     * The title, message and confirm views of a dialog layout, looked up by id like the others.
     */
    public static final int dialogTitle = R.id.dialog_title;
    public static final int dialogMessage = R.id.dialog_message;
    public static final int dialogConfirm = R.id.dialog_confirm;

    /**
     * The views of the folder picker layout that PathChoiceActivity looks up in onCreate: the path
     * label, the folder list, and the up and choose buttons. Renaming any of them in that layout
     * breaks those lookups, because findViewById then returns null.
     */
    public static final int currentPath = R.id.current_path;
    public static final int pathList = R.id.path_list;
    public static final int pathUpButton = R.id.path_up_button;
    public static final int pathChooseButton = R.id.path_choose_button;
}
