/*
 * Runs a camera screen with three capture modes held in captureMode: 0 records video and can also
 * take stills while recording, 1 takes photos, and 2 takes photos with a square composition ratio
 * and pictureRotation 1. The open Camera is static state in CameraManager. initCamera opens it in
 * onCreate and onStart, and onStop releases it. Captures start from a click, a hardware key, a
 * finished countdown or TakePictureThread. onPictureTaken then hands the JPEG bytes to
 * mediaSaveService as a CaptureRequest, and onSaved or onMediaSaved update the thumbnail and the
 * stored last path, or return a result to an image-capture caller. Touches drive tap-to-focus,
 * pinch zoom and horizontal swipes that change mode, and uiHandler carries mode and timer
 * messages.
 */
package com.galnovik.camera;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bluefay.b.i;
import com.galnovik.camera.capture.CaptureRequest;
import com.galnovik.camera.listener.CaptureListener;
import com.galnovik.camera.e.CameraAnalytics;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.FileUtil;
import com.galnovik.camera.util.PreferenceStore;
import com.galnovik.camera.util.ThumbnailLoader;
import com.galnovik.camera.util.TouchFocusUtil;
import com.galnovik.camera.util.ToastListener;
import com.galnovik.camera.views.AnimationFocusImageView;
import com.galnovik.camera.views.AnimationInOutImageView;
import com.galnovik.camera.views.BlinkTimerView;
import com.galnovik.camera.views.CameraFilterChoiceGrideView;
import com.galnovik.camera.views.CameraPreview;
import com.galnovik.camera.views.CameraScroller;
import com.galnovik.camera.views.ConfactorView;
import com.galnovik.camera.views.CountDownView;
import com.galnovik.camera.views.DrawingView;
import com.galnovik.camera.views.RotateImageView;
import com.galnovik.camera.views.StatusSlideBarView;
import com.galnovik.camera.views.VisibilityListener;
import com.master.sdknew.SDKNew;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseCameraActivity implements Camera.PictureCallback, Camera.ShutterCallback, SoundPool.OnLoadCompleteListener, View.OnClickListener,  CaptureListener, ToastListener, VisibilityListener {

    /**
     * Only its null check in onDestroy uses this reference. Every read and write goes through the
     * static PreferenceStore methods.
     */
    PreferenceStore preferences;
    /**
     * Cached in PreferenceStore under "screenHeight" and "screenWidth" after the first measurement
     * in onCreate. Later launches reuse the stored values unless either one is 0.
     */
    private int screenHeight;
    private int screenWidth;
    OrientationListener orientationListener;
    ViewStub stubView;
    /**
     * Default filter index. onDestroy writes it back to "filterType", so each launch begins with
     * it whatever the user picked.
     */
    final int initialFilter = 4;
    RelativeLayout bottomPanel;
    /**
     * Stays the identity matrix unless onCreate fills it. It maps view touch coordinates into the
     * camera's -1000..1000 focus-area space for TouchFocusUtil.
     */
    Matrix focusMatrix = new Matrix();
    DrawingView focusDrawingView;
    /**
     * Toggled only by toggleFilterPanel and cleared in onPause. While it is true, Back closes the
     * panel and ACTION_UP skips both tap-focus and mode swipes.
     */
    boolean filterPanelOpen = false;
    /**
     * Filter applied to saved photos outside video mode. Value 4 shows the "on" filter icon; any
     * other value shows the "off" icon.
     */
    int filterType = 4;
    /**
     * True only between onResume and onPause. onPictureTaken and onMediaSaved drop their results
     * while it is false.
     */
    boolean resumed = false;

    LinearLayout bottomBar;
    BlinkTimerView blinkTimer;
    AnimationInOutImageView captureButton;
    RotateImageView compositionButton;
    RotateImageView countDownButton;
    RotateImageView filterButton;
    RotateImageView flashButton;
    RotateImageView recordButton;
    StatusSlideBarView statusSlideBar;
    RotateImageView switchCameraButton;
    AnimationFocusImageView focusImageView;
    RelativeLayout controlPanel;
    RelativeLayout modeBar;
    CameraFilterChoiceGrideView filterChoiceView;
    CameraPreview cameraPreview;
    CameraScroller modeScroller;
    /**
     * uptimeMillis of the last handled record-button press. A press within 1500 ms of it is
     * ignored, so a double tap cannot start and then stop a recording at once.
     */
    long lastClickTime = 0;
    /**
     * Fades the bottom bar from the recording color to transparent when recording starts.
     * stopVideoRecording sets the color back directly rather than reversing the animation.
     */
    ValueAnimator recordTintAnimator;
    private ConfactorView confactorView;
    private LinearLayout settingsPanel;
    /**
     * Set by startVideoRecording and cleared by stopVideoRecording after the file is handed to the
     * media scanner.
     */
    String videoFilePath;
    CountDownView countDownView;
    /**
     * Countdown seconds, held at 0, 3 or 5 by the countdown button cycle. 0 means shoot
     * immediately.
     */
    int countDownTime;
    boolean touchTakePicture = false;
    final int maxCountDown = 5;
    /**
     * The last saved media opened by the capture button. A null or empty mime type makes that
     * click do nothing.
     */
    String lastMediaMimeType = "image/*";
    Uri lastMediaUri;
    MediaRecorder mediaRecorder;

    /**
     * Passed into each CaptureRequest. updateOrientationLayout reads it, and only the values 90
     * and 270 change the video-mode layout.
     */
    int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * 0 is video, 1 and 2 are photo modes. onPause persists it as "lastPosition" and onCreate
     * restores it.
     */
    int captureMode = 0;
    /**
     * uptimeMillis when the current recording started, and 0 whenever no recording is running.
     * Many guards test it for non-zero to mean "recording".
     */
    long recordStartTime = 0;
    /**
     * EXTRA_OUTPUT of an ACTION_IMAGE_CAPTURE intent. When it is non-null, the first completed
     * save returns it to the caller and finishes the activity.
     */
    Uri outputUri;
    ServiceConnection serviceConnection = new CameraServiceConnection(this);
    MediaSaveService mediaSaveService;
    SoundPool soundPool;
    /**
     * SoundPool id of the shutter sound. onShutter plays it only after onLoadComplete has set
     * soundLoaded.
     */
    int shutterSoundId = -1;
    boolean soundLoaded = false;
    boolean shutterEnabled;
    boolean fullScreenOnStart = false;
    
    /**
     * Where the current single-finger gesture began. Swipe detection and mode switching measure
     * from it.
     */
    PointF touchDownPoint;
    boolean focusing;
    boolean focusInProgress = false;
    /**
     * Number of fingers down, counted from the touch actions in onTouchEvent.
     */
    int pointerCount = 0;
    /**
     * Finger spacing at the previous zoom step. The next pinch step is measured against it.
     */
    int lastPointerDistance = 0;
    /**
     * Kept as a float so small pinch steps add up across events; it is truncated to an int only
     * when handed to setZoom.
     */
    private float zoomLevel;
    /**
     * Largest finger count seen during the gesture. A pinch that ends with one finger is therefore
     * not taken as a tap.
     */
    int maxPointerCount = 0;
    boolean swiping = false;
    /**
     * Set when a capture starts and cleared in onPictureTaken or when takePicture throws. It
     * blocks a second capture, and mode swipes, meanwhile.
     */
    boolean capturing = false;
    Rect focusRect;
    /**
     * Lazily computed photo-mode tap area: the strip between the mode bar's height and the top of
     * the control panel. It is cached for the activity's lifetime.
     */
    Rect previewRect;
    private long lastBackPressTime = 0;
    /**
     * 0 for modes 0 and 1, 1 for mode 2, as set by updateCaptureMode just before each capture. It
     * is copied into the CaptureRequest.
     */
    int pictureRotation = 0;

    /**
     * Gets message 0 to 2 matching captureMode after a mode change, message 4 around filter-panel
     * and resume changes, and message 5 as the hide timer 90 s after the last interaction.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new ModeHandler(this);

    /**
     * Picks the icon by value: 5 shows the five-second icon, 3 (maxCountDown - 2) the three-second
     * one, and anything else the off icon. The value is always persisted, but the countdown view
     * and the autofocus callback are updated only outside video mode.
     */
    private void setCountDownTime(int time, boolean gap) {
        countDownTime = time;
        if (time == maxCountDown) {
            countDownButton.setImageResource(DrawableIds.countDown5Icon);
        } else if (time == maxCountDown - 2) {
            countDownButton.setImageResource(DrawableIds.countDown3Icon);
        } else {
            countDownButton.setImageResource(DrawableIds.countDownOffIcon);
        }
        PreferenceStore.put("countDownTime", time);
        if (captureMode != 0) {
            countDownView.setTime(time, gap);
            updateAutoFocusCallback(time);
        }
    }

    /**
     * Static entry point so helper classes can reach the private autofocus update.
     */
    static void refreshAutoFocusCallback(MainActivity activity, int time) {
        activity.updateAutoFocusCallback(time);
    }

    @SuppressLint("NewApi")
    private void updateAutoFocusCallback(int time) {
        if(Build.VERSION.SDK_INT >= 16){
            Camera camera = CameraManager.getCamera();
            if (time == 0 && camera != null) {
                camera.setAutoFocusMoveCallback(new AutoFocusMoveListener(this));
            } else if (time != 0 && camera != null) {
                camera.setAutoFocusMoveCallback(null);
                camera.cancelAutoFocus();
            }
        }
    }

    /**
     * Null-safe, because statusSlideBar stays null until initStatusSlideBar binds it.
     */
    private void setStatusSlideBar(int iconId, boolean expand) {
        if (statusSlideBar != null) {
            statusSlideBar.setStatus(iconId, expand);
        }
    }

    /**
     * Binds the slide bar lazily, turns off its camera switch on single-camera devices, and syncs
     * its flash icon through updateFlashIcon.
     */
    static void initStatusSlideBar(MainActivity activity) {
        activity.statusSlideBar = (StatusSlideBarView) activity.findViewById(IdIds.statusSlideBar);
        activity.statusSlideBar.setOnClickListener(activity);
        if (Camera.getNumberOfCameras() < 2) {
            activity.statusSlideBar.disableSwitchCamera();
        }
        activity.updateFlashIcon();
    }

    /**
     * Does nothing once finishing. It is called from onCreate and onStart, before the activity is
     * resumed. Both texts must be non-empty to replace the dialog's own texts.
     */
    private void showErrorDialog(String title, String message) {
        if (!isFinishing()) {
            BottomSheetDialog dialog = new BottomSheetDialog(this);
            dialog.setWidth(screenWidth);
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                dialog.setTexts(title, message);
            }
            dialog.setConfirmListener(new DismissFinishListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Does nothing for an empty path. When FileUtil gives back no bitmap, the placeholder is shown
     * and the mime type is set to null, so clicking the capture button will not open the file.
     */
    final void showThumbnail(String path) {
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = FileUtil.loadThumbnail(path,
                    BitmapFactory.decodeResource(getResources(), DrawableIds.maskImage));
            if (bitmap == null) {
                captureButton.animateIcon(DrawableIds.thumbnailPlaceholder);
                lastMediaUri = Uri.parse("file://" + path);
                lastMediaMimeType = null;
            } else {
                // Clip the thumbnail to the shape of the mask image
                Bitmap mask = BitmapFactory.decodeResource(getResources(), DrawableIds.maskImage);
                Paint paint = new Paint();
                PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                // The thumbnail is rescaled only when its size differs from the mask's. The mask
                // is drawn first, then SRC_IN keeps thumbnail pixels only where the mask has
                // alpha, which gives the masked shape.
                Bitmap scaled = bitmap.getWidth() != mask.getWidth() || bitmap.getHeight() != mask.getHeight()
                        ? Bitmap.createScaledBitmap(bitmap, mask.getWidth(), mask.getHeight(), true) : bitmap;
                Bitmap masked = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(masked);
                canvas.drawBitmap(mask, 0.0F, 0.0F, paint);
                paint.setXfermode(xfermode);
                paint.setAntiAlias(true);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
                canvas.drawBitmap(scaled, 0.0F, 0.0F, paint);
                paint.setXfermode(null);
                captureButton.showBitmap(masked);
                // Re-enables the record button that takePictureOrCountDown disabled for the
                // capture.
                recordButton.setEnabled(true);
            }
        }
    }

    /**
     * With no countdown, the record button stays disabled until the thumbnail or onPictureTaken
     * enables it again. Otherwise countDownView runs, and onCreate gave it this activity as its
     * listener.
     */
    private void takePictureOrCountDown() {
        if (countDownTime == 0) {
            startPictureSave();
            recordButton.setEnabled(false);
        } else {
            if(countDownView != null){
                countDownView.start();
            }
        }
    }

    private void toggleFilterPanel() {
        // Ignored until the preview is ready and in video mode, so the panel can only open in
        // modes 1 and 2.
        if (!cameraPreview.isReady() || captureMode != 1 && captureMode != 2) {
            return;
        }
        filterPanelOpen = !filterPanelOpen;
        // The handler is told through message 4 each time the panel changes state.
        uiHandler.sendEmptyMessage(4);
        focusDrawingView.clear();
        cameraPreview.showFilterPanel(captureMode, filterPanelOpen);
    }

    /**
     * Callers must make sure mediaRecorder is non-null; onClick and onPause both check before
     * calling. The first block undoes the UI changes made when recording started, whether the
     * slide bar or the blink timer was used.
     */
    final void stopVideoRecording() {
        if (statusSlideBar != null && statusSlideBar.getVisibility() == View.VISIBLE) {
            statusSlideBar.collapse();
        } else {
            blinkTimer.stop();
            flashButton.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
        }

        // stop() can throw. Only then is free space checked, and a storage-full message appears
        // when under 5 MB (5,242,880 bytes) remain. release() runs in every case.
        try {
            i.a("stopRecord");
            mediaRecorder.stop();
        } catch (Exception e) {
            if (5 * 1024 * 1024L > FileUtil.getStorageDir().getUsableSpace()) {
                showMessage(getResources().getString(StringIds.storageFullMessage));
            }
        } finally {
            mediaRecorder.release();
        }

        // The path is stored even when stop failed, so onStart tries to show this file next time.
        PreferenceStore.put("lastSaveFilePath", videoFilePath);

        capturing = false;
        mediaRecorder = null;
        // Relocks the camera that startVideoRecording unlocked for MediaRecorder. Without this,
        // the app cannot use the camera again.
        CameraManager.getCamera().lock();
        lastMediaUri = Uri.parse("file://" + videoFilePath);
        lastMediaMimeType = "video/*";
        // Runs after the URI is set. If no thumbnail can be made, showThumbnail clears the mime
        // type again.
        showThumbnail(videoFilePath);
        if (!TextUtils.isEmpty(videoFilePath)) {
            FileUtil.scanFile(getApplicationContext(), new File(videoFilePath));
            videoFilePath = null;
        }
        bottomBar.setBackgroundColor(getResources().getColor(TripleIdHolder.recordingBarColor));
        controlPanel.setVisibility(View.VISIBLE);
        recordStartTime = 0;
        recordButton.setImageResource(DrawableIds.recordIdleIcon);
        i.a("videoSaved");
    }

    /**
     * Reads the stored flash mode, defaulting to auto. On the front camera the button is disabled
     * and the slide bar gets expand=false. A stored value other than off, auto or on leaves both
     * icons unchanged.
     */
    final void updateFlashIcon() {
        String flashStatus = PreferenceStore.getString("flashLightSate",
            Camera.Parameters.FLASH_MODE_AUTO);
        if (PreferenceStore.getInt("lastCameralId") == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            flashButton.setEnabled(false);
            if (Camera.Parameters.FLASH_MODE_OFF.equals(flashStatus)) {
                flashButton.setImageResource(DrawableIds.flashOffIcon);
                setStatusSlideBar(DrawableIds.flashOffIcon, false);
            } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashStatus)) {
                flashButton.setImageResource(DrawableIds.flashAutoIcon);
                setStatusSlideBar(DrawableIds.flashAutoIcon, false);
            } else if (Camera.Parameters.FLASH_MODE_ON.equals(flashStatus)) {
                flashButton.setImageResource(DrawableIds.flashOnIcon);
                setStatusSlideBar(DrawableIds.flashOnIcon, false);
            }
        } else {
            flashButton.setEnabled(true);
            if (Camera.Parameters.FLASH_MODE_OFF.equals(flashStatus)) {
                flashButton.setImageResource(DrawableIds.flashOffIcon);
                setStatusSlideBar(DrawableIds.flashOffIcon, true);
            } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashStatus)) {
                flashButton.setImageResource(DrawableIds.flashAutoIcon);
                setStatusSlideBar(DrawableIds.flashAutoIcon, true);
            } else if (Camera.Parameters.FLASH_MODE_ON.equals(flashStatus)) {
                flashButton.setImageResource(DrawableIds.flashOnIcon);
                setStatusSlideBar(DrawableIds.flashOnIcon, true);
            }
        }
    }

    /**
     * The MediaRecorder calls follow its state order: camera and sources, then output format, then
     * encoders and parameters, then prepare and start. Setting the format before the sources or
     * the encoders before the format throws.
     */
    private boolean startVideoRecording() {

        int[] videoSize = CameraManager.getVideoSize();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();

        Camera camera = CameraManager.getCamera();

        boolean success = true;

        // The camera must be unlocked before MediaRecorder.setCamera can use it;
        // stopVideoRecording locks it again.
        camera.unlock();
        videoFilePath = CameraManager.newVideoFilePath();

        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // The orientation hint is 90 for the back camera and 270 for the front one. Players use it
        // to rotate the MP4 into portrait.
        if (CameraManager.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mediaRecorder.setOrientationHint(90);
        } else {
            mediaRecorder.setOrientationHint(270);
        }

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // Frame rate, bitrate and codec come from the QUALITY_HIGH profile of the current camera.
        // The frame size comes from CameraManager and is set only when it is non-null.
        CamcorderProfile profile = CamcorderProfile.get(CameraManager.cameraId, CamcorderProfile.QUALITY_HIGH);

        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);

        if (videoSize != null) {
            mediaRecorder.setVideoSize(videoSize[0], videoSize[1]);
        }

        mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mediaRecorder.setVideoEncoder(profile.videoCodec);

        mediaRecorder.setOutputFile(videoFilePath);
        // 60 * 60 * 1000 = 3,600,000 ms, a one-hour cap. The info listener receives MediaRecorder
        // info events such as reaching that limit.
        mediaRecorder.setMaxDuration(60 * 60 * 1000);

        mediaRecorder.setOnInfoListener(new RecordingInfoListener(this));

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            i.a("startRecord");
        } catch (Exception e) {
            CameraManager.releaseRecorder(mediaRecorder, camera);
            PreferenceStore.put("shouldSetVideoSize", false);
            success = false;
        }
        return success;
    }

    /**
     * Opens the camera only when none is open, so repeated calls from onCreate and onStart are
     * harmless. A failure shows the camera error dialog.
     */
    private void initCamera() {
        if (CameraManager.getCamera() == null) {
            try {
                CameraManager.open(getApplicationContext());
            } catch (Exception e) {
                showErrorDialog(getResources().getString(StringIds.cameraErrorTitle),
                        getResources().getString(StringIds.cameraErrorMessage));
            }
        }
    }

    /**
     * Any mode other than 0, 1 or 2 leaves pictureRotation as it was.
     */
    private void updateCaptureMode() {
        if (captureMode == 1 || captureMode == 0) {
            pictureRotation = 0;
        } else if (captureMode == 2) {
            pictureRotation = 1;
        }
    }

    /**
     * Static entry point that posts MainHandlerRunnable to the UI thread.
     */
    static void postUiUpdate(MainActivity activity) {
        activity.runOnUiThread(new MainHandlerRunnable(activity));
    }

    final void updateFilterIcon() {
        if (filterType == 4) {
            filterButton.setImageResource(DrawableIds.filterOnIcon);
        } else {
            filterButton.setImageResource(DrawableIds.filterOffIcon);
        }
    }

    /**
     * The capturing flag stops a second TakePictureThread while one capture is pending.
     * onPictureTaken clears the flag.
     */
    final void startPictureSave() {
        if (!capturing) {
            capturing = true;
            updateCaptureMode();
            if (focusImageView != null) {
                focusImageView.startFocusAnimation();
            }
            new TakePictureThread(this).start();
        }
    }

    /**
     * Acts only in video mode, when not recording and once the slide bar is bound. At 90 or 270
     * degrees the rotated slide bar replaces the mode bar. Any other orientation hides the slide
     * bar and shows the mode bar and blink timer.
     */
    static void updateOrientationLayout(MainActivity activity) {
        if (activity.captureMode == 0 && activity.statusSlideBar != null && activity.recordStartTime == 0) {
            if (activity.orientation == 90) {
                activity.statusSlideBar.showRotated90();
                activity.modeBar.setVisibility(View.GONE);
            } else if (activity.orientation == 270) {
                activity.statusSlideBar.showRotated270();
                activity.modeBar.setVisibility(View.GONE);
            } else {
                activity.statusSlideBar.setVisibility(View.GONE);
                activity.modeBar.setVisibility(View.VISIBLE);
                activity.blinkTimer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Always returns false after clearing the focusing flag.
     */
    static boolean clearFocusing(MainActivity activity) {
        activity.focusing = false;
        return false;
    }

    /**
     * Pairs with resetHideTimer: onUserInteraction removes message 5 before posting a new one, so
     * only one timer is ever pending.
     */
    public final void cancelHideTimer() {
        uiHandler.removeMessages(5);
    }

    public final void setControlsVisibility(int visibility) {
        if (compositionButton != null) {
            compositionButton.setVisibility(visibility);
        }
        if (countDownButton != null) {
            countDownButton.setVisibility(visibility);
        }
    }
    
    @Override
    public final void onSaved(File file, String mime) {
        lastMediaUri = Uri.fromFile(file);
        lastMediaMimeType = mime;
        showThumbnail(file.getAbsolutePath());
        PreferenceStore.put("lastSaveFilePath", file.getAbsolutePath());
    }

    @Override
    public final void onMediaSaved(String mime, String path) {

        if (resumed) {
            // For an image-capture caller, the URI goes out as the intent data, as an EXTRA_OUTPUT
            // extra and again inside an extras bundle. The activity then finishes with RESULT_OK.
            if (outputUri != null) {
                Intent data = new Intent();
                Bundle extras = new Bundle();
                data.setData(outputUri);
                data.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                extras.putParcelable(MediaStore.EXTRA_OUTPUT, outputUri);
                data.putExtras(extras);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                lastMediaUri = Uri.parse("file://" + path);
                // The button and thumbnail work is posted with runOnUiThread, so this callback can
                // arrive on a non-UI thread.
                runOnUiThread(new ButtonEnableRunnable(this, mime, path));
                PreferenceStore.put("lastSaveFilePath", path);
            }
        }
    }

    /**
     * The composition overlay ratio is 1 in mode 2, on a square whose side is the smaller preview
     * dimension. Otherwise it is pictureSize[1] / pictureSize[0]; for example, 3000 and 4000 give
     * 0.75 over the fitted preview size.
     */
    public final void setConfactorVisible(boolean visible) {
        if (visible) {
            confactorView.setVisibility(View.VISIBLE);
        } else {
            confactorView.setVisibility(View.GONE);
        }
        int[] pictureSize = CameraManager.getPictureSize();
        int[] previewSize = getPreviewSize();

        if (captureMode == 2) {
            int size = Math.min(previewSize[0], previewSize[1]);
            confactorView.setPreviewRatio(1.0f, size, size);
        } else {
            confactorView.setPreviewRatio((pictureSize[1] * 1.0f) / pictureSize[0], previewSize[0],
                previewSize[1]);
        }
    }

    public final void resetHideTimer() {
        uiHandler.sendEmptyMessageDelayed(5, 90000);
    }

    @Override
    public final void showMessage(String message) {
        runOnUiThread(new ActivityStringRunnable(this, message));
    }

    /**
     * Fits the camera preview's aspect ratio into the screen. Camera sizes are landscape, so
     * height/width is compared with the screen's width/height.
     */
    public final int[] getPreviewSize() {
        Camera.Size size = null;
        Camera camera = CameraManager.getCamera();

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                size = parameters.getPreviewSize();
            }
        }

        int[] previewSize = new int[2];

        if (size != null) {

            float previewRatio = size.height * 1.0f / size.width;
            float screenRatio = screenWidth * 1.0f / screenHeight;

            // Example: a 1080x1920 screen gives 0.5625. A 1280x960 preview (0.75) is wider, so it
            // becomes 1080x1440. A 1920x1080 preview (0.5625) fills the screen. A 0.5 preview
            // becomes 960x1920. The float comparison is exact.
            if (previewRatio == screenRatio) {
                previewSize[0] = screenWidth;
                previewSize[1] = screenHeight;
            } else if (previewRatio > screenRatio) {
                previewSize[0] = screenWidth;
                previewSize[1] = (int) (screenWidth / previewRatio);
            } else if (previewRatio < screenRatio) {
                previewSize[0] = (int) (screenHeight * previewRatio);
                previewSize[1] = screenHeight;
            }
        } else {
            // With no open camera or no preview size, the full screen size is returned.
            previewSize[0] = screenWidth;
            previewSize[1] = screenHeight;
            i.a(
                "Preview size is not obtained, setting to the screen size: width = %s height = %s",
                previewSize[0], previewSize[1]);
        }
        return previewSize;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void setFullScreenFlags() {
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= 14) {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public final void onShutterRequested() {
        startPictureSave();
    }

    @Override
    public void onBackPressed() {
        if (filterPanelOpen) {
            toggleFilterPanel();
        } else if (System.currentTimeMillis() - lastBackPressTime > 1500) {
            Toast toast = Toast.makeText(getApplicationContext(), StringIds.exitConfirmMessage,
                Toast.LENGTH_SHORT);
            toast.setDuration(1500);
            // The toast sits 120 dp above the bottom edge, converted to pixels by FileUtil.
            toast.setGravity(Gravity.BOTTOM, 0,
                (int) FileUtil.dpToPx(120, getApplicationContext()));
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // While the settings panel is visible, the click only hides it and goes no further.
        if (settingsPanel.getVisibility() == View.VISIBLE
            && (id != IdIds.settingsCheckBox || id != IdIds.settingsDoneButton)) {
            settingsPanel.setVisibility(View.GONE);
            return;
        }
        Camera camera = CameraManager.getCamera();
        if (id == IdIds.captureButton) {
            // In video mode during a recording, this button takes a still. It passes no shutter
            // callback, so no sound plays, and the button stays disabled until onPictureTaken
            // re-enables it.
            if (recordStartTime != 0 && captureMode == 0) {
                if (camera == null) {
                    return;
                }
                i.a("press");
                try {
                    captureButton.setEnabled(false);
                    capturing = true;
                    focusImageView.startFocusAnimation();
                    updateCaptureMode();
                    camera.takePicture(null, null, this);
                } catch (Exception e) {
                    capturing = false;
                    captureButton.setEnabled(true);
                    showMessage(getResources().getString(StringIds.takePictureFailed));
                }
            } else {
                // Otherwise the button opens the last saved media in a viewer. The gallery3d
                // package is preferred when it is installed and can handle the intent; if not, the
                // system chooses.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (lastMediaUri == null || TextUtils.isEmpty(lastMediaMimeType)) {
                    return;
                }
                if (lastMediaUri == null) {
                    intent.setType("image/*");
                } else {
                    intent.setDataAndType(lastMediaUri, lastMediaMimeType);
                }
                if (!FileUtil.isPackageInstalled(this, "com.android.gallery3d")) {
                    startActivity(intent);
                } else {
                    Intent intent2 = new Intent(intent.getAction());
                    intent2.setDataAndType(intent.getData(), intent.getType());
                    intent2.setPackage("com.android.gallery3d");
                    List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent2, 0);
                    if (resolveInfos.size() > 0) {
                        intent.setPackage("com.android.gallery3d");
                    } 
                    startActivity(intent);
                }
            }
            
        } else if (id == IdIds.recordButton) {
            if (camera == null) {
                return;
            }
            // In video mode the button toggles recording. Both starting and stopping are ignored
            // within 1500 ms of the previous handled press.
            if (captureMode == 0) {
                if (mediaRecorder != null) {
                    if (SystemClock.uptimeMillis() - lastClickTime < 1500) {
                        return;
                    } else {
                        stopVideoRecording();
                    }
                } else {
                    i.a("startRecordVideoClicked");
                    if (SystemClock.uptimeMillis() - lastClickTime < 1500) {
                        return;
                    }
                    if (!startVideoRecording()) {
                        mediaRecorder = null;
                        showMessage(getResources().getString(StringIds.recordFailed));
                        return;
                    }
                    // If the slide bar is showing, it is expanded; otherwise the blink timer runs
                    // and the flash and switch buttons are hidden. stopVideoRecording reverses
                    // whichever path was taken here.
                    if (statusSlideBar.getVisibility() == View.VISIBLE) {
                        statusSlideBar.expand();
                    } else {
                        blinkTimer.start();
                        flashButton.setVisibility(View.INVISIBLE);
                        switchCameraButton.setVisibility(View.INVISIBLE);
                    }
                    recordTintAnimator.start();
                    controlPanel.setVisibility(View.INVISIBLE);
                    recordStartTime = SystemClock.uptimeMillis();
                    captureButton.animateIcon(DrawableIds.recordStartIcon);
                    recordButton.setImageResource(DrawableIds.recordActiveIcon);
                }
                lastClickTime = SystemClock.uptimeMillis();
            } else if (captureMode == 1) {
                i.a("press");
                try {
                    // On this one product, the current parameters are applied again before
                    // shooting, and any error from that is ignored.
                    if ("GT-I9100G".equals(Build.PRODUCT)) {
                        camera.setParameters(camera.getParameters());
                    }
                } catch (Exception e) {
                    
                }
                takePictureOrCountDown();
            } else if (captureMode == 2) {
                i.a("press");
                takePictureOrCountDown();
            }
        } else if (id == IdIds.filterButton) {
            i.a("stepIntoFilter");
            toggleFilterPanel();
        } else if (id == IdIds.flashButton || id == IdIds.flashButtonAlt) {
            if (camera == null) {
                return;
            }
            i.a("flashStatusChange");
            Camera.Parameters parameters = camera.getParameters();
            // Cycles on → off → auto → on. The result is applied to the camera and stored as
            // "flashLightSate". A mode outside these three is written back unchanged.
            if ("on".equals(CameraManager.flashMode)) {
                CameraManager.flashMode = "off";
                setStatusSlideBar(DrawableIds.flashOffIcon, true);
                flashButton.setImageResource(DrawableIds.flashOffIcon);
            } else if ("off".equals(CameraManager.flashMode)) {
                CameraManager.flashMode = "auto";
                setStatusSlideBar(DrawableIds.flashAutoIcon, true);
                flashButton.setImageResource(DrawableIds.flashAutoIcon);
            } else if ("auto".equals(CameraManager.flashMode)) {
                CameraManager.flashMode = "on";
                flashButton.setImageResource(DrawableIds.flashOnIcon);
                setStatusSlideBar(DrawableIds.flashOnIcon, true);
            }
            parameters.setFlashMode(CameraManager.flashMode);
            camera.setParameters(parameters);
            i.a("flashStatusChangeSuccessed");
            PreferenceStore.put("flashLightSate", CameraManager.flashMode);
        } else if (id == IdIds.switchCameraButton || id == IdIds.switchCameraButtonAlt) {
            // Switching needs at least two cameras and no active video recording. An open filter
            // grid is hidden first.
            if (Camera.getNumberOfCameras() >= 2
                && (recordStartTime == 0 || captureMode != 0)) {
                i.a("swithCamera:currentId=" + CameraManager.cameraId);
                if (filterPanelOpen) {
                    filterChoiceView.setVisibility(View.INVISIBLE);
                }
                cameraPreview.switchCamera();
            }
        } else if (id == IdIds.compositionButton) {
            // The checkbox reflects "hasCompositionLine". Both listeners are attached again each
            // time the panel opens.
            settingsPanel.setVisibility(View.VISIBLE);
            boolean hasCompositionLine = PreferenceStore
                .getBoolean("hasCompositionLine");
            CheckBox settingsCheckBox = ((CheckBox) findViewById(IdIds.settingsCheckBox));
            settingsCheckBox.setChecked(hasCompositionLine);
            settingsCheckBox.setOnCheckedChangeListener(new CompositionLineListener(this));
            findViewById(IdIds.settingsDoneButton).setOnClickListener(new SettingClickListener(this));
        } else if (id == IdIds.countDownButton) {
            // Outside video mode the countdown cycles 5 → 0 → 3 → 5. Any other stored value leaves
            // it unchanged.
            if (captureMode != 0) {
                if (countDownTime == maxCountDown) {
                    setCountDownTime(0, true);
                } else if (countDownTime == 0) {
                    setCountDownTime(maxCountDown - 2, true);
                } else if (countDownTime == maxCountDown - 2) {
                    setCountDownTime(maxCountDown, true);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKNew.start(this);  
        JSONObject extra = new JSONObject();
        try {
            extra.put("wkflg", String.valueOf(false));
            extra.put("wififlg", String.valueOf(true));
        } catch (JSONException e) {
            i.a(e);
        }
        
        final Intent intent = getIntent();
        // An ACTION_IMAGE_CAPTURE launch keeps its EXTRA_OUTPUT URI, so onMediaSaved will return
        // the result instead of staying open.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                outputUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new SystemUiVisibilityListener(this));
            setFullScreenFlags();
        }

        setContentView(LayoutIds.activityCamera);

        preferences = PreferenceStore.getInstance(this);
        screenHeight = PreferenceStore.getInt("screenHeight", 0);
        screenWidth = PreferenceStore.getInt("screenWidth", 0);

        // Measured only when nothing is cached. Height takes the larger of the usable and real
        // display heights, the real one including system bars, while width comes from the usable
        // metrics.
        if (screenHeight == 0 || screenWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            DisplayMetrics realMetrics = new DisplayMetrics();
            try {
                display.getRealMetrics(realMetrics);
            } catch (Exception e) {
                
            }
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            screenHeight = realMetrics.heightPixels > screenHeight ? realMetrics.heightPixels
                : screenHeight;
            PreferenceStore.put("screenHeight", screenHeight);
            PreferenceStore.put("screenWidth", screenWidth);
        }

        CameraManager.setScreenSize(screenWidth, screenHeight);

        // Without mounted external storage, the error dialog shows with its own default texts.
        if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            showErrorDialog(null, null);
        }

        initCamera();

        preferences = PreferenceStore.getInstance(this);
        // Restores the mode and filter saved by onPause and onDestroy before the preview and
        // scroller are set up with them.
        captureMode = PreferenceStore.getInt("lastPosition");
        filterType = PreferenceStore.getInt("filterType", initialFilter);

        stubView = (ViewStub) findViewById(IdIds.stubView);
        modeBar = (RelativeLayout) findViewById(IdIds.modeBar);
        bottomPanel = (RelativeLayout) findViewById(IdIds.bottomPanel);

        focusDrawingView = (DrawingView) findViewById(IdIds.focusDrawing);
        blinkTimer = (BlinkTimerView) findViewById(IdIds.blinkTimer);

        captureButton = (AnimationInOutImageView) findViewById(IdIds.captureButton);
        captureButton.setOnClickListener(this);
        recordButton = (RotateImageView) findViewById(IdIds.recordButton);
        recordButton.setOnClickListener(this);

        filterButton = (RotateImageView) findViewById(IdIds.filterButton);
        filterButton.setOnClickListener(this);
        flashButton = (RotateImageView) findViewById(IdIds.flashButton);
        flashButton.setOnClickListener(this);
        updateFilterIcon();

        switchCameraButton = (RotateImageView) findViewById(IdIds.switchCameraButton);
        switchCameraButton.setOnClickListener(this);
        if (Camera.getNumberOfCameras() < 2) {
            switchCameraButton.setEnabled(false);
        }

        cameraPreview = (CameraPreview) findViewById(IdIds.cameraPreview);
        cameraPreview.setMode(captureMode);
        cameraPreview.setFilterType(filterType);
        cameraPreview.setPreviewListener(new PreviewListener(this));
        cameraPreview.setModeSwitchListener(new ModeSwitchListener(this));
        cameraPreview.setForwardingListener(new ForwardingListener(this));
        updateFlashIcon();

        int viewHeight = screenHeight;// totalHeight
        int viewWidth = screenWidth;// totalWidth

        // Inverse of the mapping from camera area coordinates (-1000..1000) to the rotated view
        if (viewWidth != 0 && viewHeight != 0) {
            Matrix tempMatrix = new Matrix();
            Rect viewRect = new Rect(0, 0, viewWidth, viewHeight);
            tempMatrix.setScale(1f, 1f);
            tempMatrix.postRotate(90);
            Matrix areaToView = new Matrix();
            areaToView.setRectToRect(new RectF(-1000.0F, -1000.0F, 1000F, 1000F), new RectF(
                viewRect.left, viewRect.top, viewRect.right, viewRect.bottom),
                Matrix.ScaleToFit.FILL);
            // Rotation comes first, then the -1000..1000 square is stretched onto the view. For
            // example, area point (0,0) lands at the view centre, so inverting sends a tap at the
            // centre to area (0,0).
            tempMatrix.setConcat(areaToView, tempMatrix);
            tempMatrix.invert(focusMatrix);
        }

        filterChoiceView = (CameraFilterChoiceGrideView) findViewById(IdIds.filterChoiceView);
        filterChoiceView.setFilterCallback(new FilterSelectListener(this));
        controlPanel = (RelativeLayout) findViewById(IdIds.controlPanel);
        modeScroller = (CameraScroller) findViewById(IdIds.modeScroller);
        modeScroller.setMode(captureMode);
        bottomBar = (LinearLayout) findViewById(IdIds.bottomBar);
        focusImageView = (AnimationFocusImageView) findViewById(IdIds.focusImageView);

        Integer lifeRecordingColor = getResources().getColor(TripleIdHolder.recordingBarColor);
        Integer fadeColor = getResources().getColor(android.R.color.transparent);

        // Runs from the recording bar color to transparent over 260 ms. Each interpolated color
        // goes to the BackgroundColorAnimator update listener.
        recordTintAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), lifeRecordingColor,
            fadeColor);
        recordTintAnimator.setDuration(260);
        recordTintAnimator.addUpdateListener(new BackgroundColorAnimator(this));

        compositionButton = (RotateImageView) findViewById(IdIds.compositionButton);
        countDownButton = (RotateImageView) findViewById(IdIds.countDownButton);
        compositionButton.setOnClickListener(this);
        countDownButton.setOnClickListener(this);

        countDownTime = PreferenceStore.getInt("countDownTime", 0);
        countDownView = (CountDownView) findViewById(IdIds.countDownView);
        countDownView.setListener(this);
        // Applies the restored countdown without the gap, and updates the icon and autofocus to
        // match.
        setCountDownTime(countDownTime, false);

        confactorView = (ConfactorView) findViewById(IdIds.confactorView);
        settingsPanel = (LinearLayout) findViewById(IdIds.settingsPanel);
        // Tells the handler the starting mode with message 0, 1 or 2.
        uiHandler.sendEmptyMessage(captureMode);
        orientationListener = new OrientationListener(this, this);
        // Two streams on STREAM_MUSIC. onLoadComplete reports when the shutter sample is ready.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        shutterSoundId = soundPool.load(this, LayoutIdHolder.shutterSound, 100);
        soundPool.setOnLoadCompleteListener(this);
        // Starting the service as well as binding it keeps it alive across the unbind in onStop,
        // so saves in progress are not cut off.
        startService(new Intent(this, MediaSaveService.class));
        CameraAnalytics.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
        if (preferences != null) {
            // The saved filter is reset to initialFilter, not to the current filterType.
            PreferenceStore.put("filterType", initialFilter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume and camera keys act as a shutter in photo modes. They are consumed in every mode,
        // so volume never changes on this screen.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
            || keyCode == KeyEvent.KEYCODE_CAMERA) {
            Camera camera = CameraManager.getCamera();
            if (camera != null && !capturing && captureMode != 0) {
                focusImageView.startFocusAnimation();
                updateCaptureMode();
                try {
                    // Passing this as the shutter callback makes onShutter play the sound for
                    // key-triggered captures. A capture that fails to start is not waited for.
                    capturing = true;
                    camera.takePicture(this, null, this);
                } catch (Exception e) {
                    capturing = false;
                    showMessage(getResources().getString(StringIds.takePictureFailed));
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
            || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        // Status 0 means the sample loaded. Any other status leaves the shutter silent.
        if (status == 0) {
            soundLoaded = true;
        }
    }

    @Override
    protected void onPause() {
        // Cleared first so that picture and save callbacks still in flight are dropped after this
        // point.
        resumed = false;
        orientationListener.disable();
        if (filterChoiceView.getVisibility() == View.VISIBLE) {
            filterChoiceView.setVisibility(View.GONE);
            uiHandler.sendEmptyMessage(4);
            filterPanelOpen = false;
        }
        
        // The mode is persisted before a running recording is stopped and the preview released.
        PreferenceStore.put("lastPosition", captureMode);
        if (mediaRecorder != null && recordStartTime != 0) {
            stopVideoRecording();
        }
        cameraPreview.release();
        // A null token removes every pending message, including the 90 s hide timer.
        uiHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Handles only captures this activity started. The flag is cleared even when the result is
        // then dropped for being paused or having no service.
        if (capturing) {
            capturing = false;
            if (resumed) {
                // takePicture stops the preview, so it is restarted before saving.
                camera.startPreview();
                if (mediaSaveService != null) {
                    int filter = filterType;
                    // Video-mode stills are saved with filter 4 and re-enable the capture button.
                    // Photo modes keep the chosen filter and re-enable the record button.
                    if (captureMode == 0) {
                        filter = 4;
                        captureButton.setEnabled(true);
                    } else {
                        recordButton.setEnabled(true);
                    }
                    CaptureRequest request = new CaptureRequest(orientation, CameraManager.cameraId,
                        filter, data, pictureRotation);
                    if (outputUri != null) {
                        request.setOutputUri(outputUri);
                    }
                    mediaSaveService.submit(request, this);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        resumed = true;
        // Re-enables a record button left disabled by a capture that did not finish before
        // pausing.
        if (!recordButton.isEnabled()) {
            recordButton.setEnabled(true);
        }

        orientationListener.enable();
        super.onResume();
        uiHandler.sendEmptyMessage(4);
        cameraPreview.resume();
    }

    @Override
    public void onShutter() {
        // Plays only when the sample has loaded, the "isShutterEnable" preference is set, and this
        // is not a snapshot during video recording. Volume is 1 on both channels, with no loop and
        // normal rate.
        if (soundLoaded
            && (captureMode != 0 || recordStartTime <= 0)
            && shutterEnabled) {
            soundPool.play(shutterSoundId, 1, 1, 1, 0, 1);
        }
    }

    @Override
    protected void onStart() {
        if (fullScreenOnStart) {
            setFullScreenFlags();
        }
        // The camera released in onStop is reopened here with the stored photo settings (outside
        // video mode), and the focus callback matches the current countdown.
        initCamera();
        if (captureMode != 0) {
            CameraManager.setupPhotoMode();
        }
        updateAutoFocusCallback(countDownTime);


        touchTakePicture = PreferenceStore.getBoolean("touchTakePicture");
        shutterEnabled = PreferenceStore.getBoolean("isShutterEnable");

        String videoPath = PreferenceStore.getString("lastSaveFilePath");

        // With no stored path, or a missing file, ThumbnailLoader runs with an empty argument and
        // the placeholder shows.
        if (TextUtils.isEmpty(videoPath)) {
            new ThumbnailLoader(this, this).execute(new String[] {
                    ""
            });
            captureButton.animateIcon(DrawableIds.thumbnailPlaceholder);
        } else {
            File videoFile = new File(videoPath);
            if (!videoFile.exists()) {
                captureButton.animateIcon(DrawableIds.thumbnailPlaceholder);
                new ThumbnailLoader(this, this).execute(new String[] {
                        ""
                });
            } else {
                lastMediaUri = Uri.fromFile(videoFile);
                // The mime type follows the extension: .jpg means an image and .mp4 a video. Any
                // other extension keeps the previous mime type.
                if (videoPath.endsWith(".jpg")) {
                    lastMediaMimeType = "image/*";
                } else if (videoPath.endsWith(".mp4")) {
                    lastMediaMimeType = "video/*";
                }
                showThumbnail(videoPath);
            }
        }

        // Bound on each start and unbound in onStop, so binds and unbinds stay paired.
        bindService(new Intent(this, MediaSaveService.class), serviceConnection,
            Context.BIND_AUTO_CREATE);

        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // The camera is released whenever the activity is no longer visible; onStart reopens it.
        CameraManager.release();
        unbindService(serviceConnection);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the settings panel is visible, any touch only hides it.
        if (settingsPanel.getVisibility() == View.VISIBLE) {
            settingsPanel.setVisibility(View.GONE);
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerCount++;
                    lastPointerDistance = CameraManager.getFingerDistance(event);
                    break;
                case MotionEvent.ACTION_DOWN:
                    pointerCount = 1;
                    touchDownPoint = new PointF(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount--;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pointerCount == 1) {
                        // Moving 5 px or more on either axis marks the gesture as a swipe, which
                        // turns it from a tap into a possible mode change.
                        if (Math.abs(event.getX() - touchDownPoint.x) >= 5
                            || Math.abs(event.getY() - touchDownPoint.y) >= 5) {
                            swiping = true;
                        }
                    } else if (pointerCount >= 2) {
                        // When the camera cannot zoom, the message is shown on every move event of
                        // a pinch.
                        if (!CameraManager.isZoomSupported(CameraManager.getCamera())) {
                            showMessage(getResources().getString(StringIds.zoomUnsupported));
                            break;
                        }
                        int currentDistance = CameraManager.getFingerDistance(event);
                        // Spacing changes of 1 px or less are ignored. Otherwise the step is the
                        // change over screen width times maxZoom. For example, a 108 px spread on
                        // a 1080 px screen with maxZoom 30 adds 3 zoom levels, clamped to
                        // 0..maxZoom.
                        if (currentDistance > lastPointerDistance + 1
                            || (currentDistance < (lastPointerDistance - 1))) {
                            float zoomingRate = (1.0f * Math.abs(currentDistance
                                - lastPointerDistance) / screenWidth) * CameraManager.maxZoom;
                            if (currentDistance > lastPointerDistance) {
                                zoomLevel += zoomingRate;
                                if (zoomLevel >= CameraManager.maxZoom) {
                                    zoomLevel = CameraManager.maxZoom;
                                }

                            } else if (currentDistance < lastPointerDistance) {
                                zoomLevel -= zoomingRate;
                                if (zoomLevel <= 0) {
                                    zoomLevel = 0;
                                }
                            }
                            lastPointerDistance = currentDistance;

                            Camera.Parameters parameters = CameraManager.getCamera().getParameters();
                            parameters.setZoom((int) zoomLevel);
                            CameraManager.getCamera().setParameters(parameters);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!filterPanelOpen) {
                        // Lifting a finger cancels a running countdown.
                        if (countDownView != null) {
                            countDownView.cancel();
                        }
                        pointerCount = 0;
                        // A tap is a one-finger gesture without a swipe. Tap-to-focus works only
                        // in photo modes.
                        if (pointerCount == 0 && maxPointerCount == 1 && !swiping) {
                            if (captureMode != 0) {
                                if (focusInProgress) {
                                    return true;
                                }
                                int x = (int) event.getX();
                                int y = (int) event.getY();
                                // In mode 2 the tap must fall inside the preview's focus area; in
                                // mode 1 it must fall inside previewRect.
                                if (captureMode == 2) {
                                    focusRect = cameraPreview.getFocusArea();
                                } else {
                                    if (previewRect == null) {
                                        int[] location = new int[2];
                                        controlPanel.getLocationOnScreen(location);
                                        int modeBarHeight = modeBar.getHeight();
                                        int top = modeBarHeight;
                                        int bottom = location[1];
                                        int left = 0;
                                        int right = screenWidth;
                                        previewRect = new Rect(left, top, right, bottom);
                                    }
                                    focusRect = previewRect;
                                }
                                if (focusRect != null && focusRect.contains(x, y)) {
                                    // The drawn focus box is the finger's contact size centred on
                                    // the tap point.
                                    float focusWidth = event.getTouchMajor();
                                    float focusHeight = event.getTouchMinor();
                                    focusing = true;
                                    Rect displayRect = new Rect((int) (x - focusWidth / 2),
                                        (int) (y - focusHeight / 2), (int) (focusWidth / 2 + x),
                                        (int) (focusHeight / 2 + y));
                                    Camera camera = CameraManager.getCamera();
                                    if (camera != null && !focusInProgress) {
                                        Camera.Parameters parameters = camera.getParameters();
                                        // Focus needs at least one focus area. The metering area
                                        // uses the same tap with a factor of 1.5 instead of 1.
                                        if (parameters != null && parameters.getMaxNumFocusAreas() != 0) {
                                            focusInProgress = true;
                                            List<Camera.Area> focusAreas = null;
                                            if (CameraManager.hasAutoFocus(parameters)) {
                                                parameters
                                                    .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                            }
                                            camera.cancelAutoFocus();
                                            int width = cameraPreview.getWidth();
                                            int height = cameraPreview.getHeight();
                                            // width and height are passed in swapped order
                                            if (parameters.getMaxNumFocusAreas() > 0) {
                                                Rect rect = TouchFocusUtil.calculateFocusRect(
                                                    x, y, 1, height, width, focusMatrix);
                                                focusAreas = new ArrayList<Camera.Area>();
                                                Camera.Area area = new Camera.Area(rect, 1);
                                                focusAreas.add(area);
                                                parameters.setFocusAreas(focusAreas);
                                            }
                                            List<Camera.Area> meteringAreas = null;
                                            if (parameters.getMaxNumMeteringAreas() > 0) {
                                                Rect rect = TouchFocusUtil.calculateFocusRect(
                                                    x, y, 1.5f, height, width, focusMatrix);
                                                meteringAreas = new ArrayList<Camera.Area>();
                                                Camera.Area area = new Camera.Area(rect, 1);
                                                meteringAreas.add(area);
                                                parameters.setMeteringAreas(meteringAreas);
                                            }

                                            try {
                                                camera.setParameters(parameters);
                                                camera.autoFocus(new AutoFocusListener(this));
                                                if (focusDrawingView != null) {
                                                    focusDrawingView.showFocusRect(displayRect);
                                                }
                                            } catch (Exception e) {

                                                // If setting parameters or starting autofocus
                                                // throws, continuous-picture focus is set through
                                                // CameraManager.
                                                if (focusDrawingView != null) {
                                                    CameraManager
                                                        .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                                }
                                            }
                                            focusInProgress = false;
                                        } else {
                                            showMessage(getResources().getString(
                                                StringIds.focusUnsupported));
                                        }

                                    }

                                }
                            }

                        } else if (pointerCount == 0 && maxPointerCount == 1 && swiping
                            && !filterPanelOpen && cameraPreview.isReady()
                            && Math.abs(event.getX() - touchDownPoint.x) > Math.abs(event.getY()
                                - touchDownPoint.y)
                            && Math.abs(event.getX() - touchDownPoint.x) > screenWidth / 7
                            && recordStartTime == 0 && !modeScroller.isScrolling() && !capturing) {
                            // A mode swipe must be mostly horizontal and longer than screenWidth /
                            // 7 (154 px on a 1080 px screen). It is refused while recording,
                            // capturing or scrolling. A right swipe lowers the mode; a left swipe
                            // raises it.
                            if (event.getX() > touchDownPoint.x) {
                                int oldMode = captureMode;
                                // The post-decrement moves the mode down while clamping at 0. From
                                // 1, the test sees 1, and captureMode, already 0, is kept. From 0,
                                // the test sees 0 and the result is 0.
                                captureMode = captureMode-- <= 0 ? 0
                                    : captureMode;
                                // The preview switches only when the mode really changed, that is,
                                // from 1 or 2. The scroller moves either way.
                                if (oldMode == 2
                                    || oldMode == 1) {
                                    cameraPreview.switchModeBack(captureMode);
                                }
                                modeScroller.scrollLeft();
                            } else {
                                int oldMode = captureMode;
                                // Mirror of the decrement. From 1 the result is 2, and from 2 it
                                // stays 2. The preview switches only when the old mode was 0 or 1.
                                captureMode = captureMode++ >= 2 ? 2
                                    : captureMode;
                                if (oldMode == 0
                                    || oldMode == 1) {
                                    cameraPreview.switchModeForward(captureMode);
                                }
                                if (captureMode == 1) {
                                    // Entering mode 1 shows the mode bar again, since
                                    // updateOrientationLayout may have hidden it in video mode.
                                    if (modeBar != null && modeBar.getVisibility() != View.VISIBLE) {
                                        modeBar.setVisibility(View.VISIBLE);
                                    }
                                }
                                modeScroller.scrollRight();
                            }
                            // After the switch, the handler gets message 0, 1 or 2 for the new
                            // mode.
                            uiHandler.sendEmptyMessage(captureMode);
                        }
                        maxPointerCount = 0;
                        swiping = false;
                    }
                    break;
                default:
                    break;
            }
            // Records the largest finger count of the gesture, which the tap and swipe tests on
            // ACTION_UP use.
            maxPointerCount = maxPointerCount > pointerCount ? maxPointerCount : pointerCount;
        }
        return true;
    }

    @Override
    public void onUserInteraction() {
        // Each interaction moves the 90 s message-5 deadline forward.
        cancelHideTimer();
        resetHideTimer();
        super.onUserInteraction();
    }

}
