/*
 * Saves one captured photo on a background thread and reports it on the main thread.
 * doInBackground decodes and optionally crops the JPEG to a square, applies a filter, writes the
 * file and tags EXIF orientation, make and GPS, then returns the path or null. onPostExecute
 * notifies the listener, asks for a media scan and lowers the service's pending task count that
 * the save raised. It stops the service when no tasks remain and nothing is bound.
 */
package com.galnovik.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.galnovik.camera.capture.CaptureRequest;
import com.galnovik.camera.listener.CaptureListener;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.FileUtil;
import com.galnovik.camera.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class PhotoSaveTask extends AsyncTask {
    /**
     * The owning service; its taskCount and bound fields decide when it stops itself.
     */
    final MediaSaveService service;
    CaptureListener callback;
    /**
     * The request being saved, taken from the first execute argument.
     */
    CaptureRequest request;

    public PhotoSaveTask(MediaSaveService service, CaptureListener listener) {
        this.service = service;
        callback = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // execute must be given a CaptureRequest array for this cast to hold; only its first
        // element is saved.
        return saveImage((CaptureRequest[]) params);
    }

    @Override
    protected final void onPostExecute(Object params) {
        String path = (String) params;
        super.onPostExecute(path);
        // A null or empty path means the save failed, so there is no callback and no scan.
        // taskCount is also changed on the worker thread, so each change holds the service's lock.
        if (TextUtils.isEmpty(path)) {
            synchronized (service) {
                service.taskCount = (service.taskCount - 1);
            }
        } else {
            if (callback != null) {
                callback.onMediaSaved("image/*", path);
            }
            FileUtil.scanFile(service, new File(path));
            synchronized (service) {
                service.taskCount = (service.taskCount - 1);
            }
        }
        // The service stops itself when a save, successful or not, leaves no pending tasks and
        // nothing is bound.
        if (service.taskCount <= 0 && !service.bound) {
            service.stopSelf();
        }
    }

    private String saveImage(CaptureRequest... params) {
        // cameraId stays 0 on a Nexus 6, so that model always gets the back-camera orientation
        // values.
        int cameraId = 0;
        synchronized (service) {
            // Counted before any work, so the service does not stop mid-save; onPostExecute
            // subtracts it again whether the path is set or null.
            service.taskCount = (service.taskCount + 1);
        }
        request = params[0];
        Bitmap bitmap = null;
        if (request.getCropMode() == 1) {
            // Crop a square; for frames that are not 4:3 the offset follows the on-screen preview position
            Bitmap source = BitmapFactory.decodeByteArray(request.getData(), 0, request.getData().length);
            int width = source.getWidth();
            int height = source.getHeight();
            int size;
            // The square side is the shorter edge, e.g. 4000x3000 gives 3000.
            if (width > height) {
                size = height;
            } else {
                size = width;
            }
            int top;
            int left;
            if ((float) width / height != 0.75f && (float) width / height != 1.3333334f) {
                int screenWidth = CameraManager.screenWidth;
                int screenHeight = CameraManager.screenHeight;
                float offset;
                if (CameraManager.cameraId == 0) {
                    // The back camera's offset is the top bar plus a sixth of the screen width, as
                    // a fraction of screen height; e.g. a 1080x1920 screen with a 96 bar gives
                    // (180 + 96) / 1920 = 0.14375.
                    offset = (screenWidth / 6.0f + service.getApplicationContext().getResources()
                            .getDimension(DimensionIds.topBarHeight)) / screenHeight;
                } else {
                    // Other cameras measure from the opposite end: on the same screen (1920 - (96
                    // + 180) - 1080) / 1920 = 564 / 1920 = 0.29375.
                    offset = (screenHeight - (service.getApplicationContext().getResources()
                            .getDimension(DimensionIds.topBarHeight) + screenWidth / 6.0f) - screenWidth) / screenHeight;
                }
                // The offset scales along the longer edge, e.g. a 1920x1080 frame with offset
                // 0.14375 starts at left = 276.
                top = width > height ? 0 : (int) (offset * height);
                left = width > height ? (int) (width * offset) : 0;
            } else {
                // Example: 4000x3000 gives left = (4000 - 3000) / 2 = 500 and top = 0.
                left = width > height ? (width - height) / 2 : 0;
                top = width > height ? 0 : (height - width) / 2;
            }
            // The cropped copy replaces the source, which is recycled right away to free its
            // memory.
            bitmap = Bitmap.createBitmap(source, left, top, size, size, new Matrix(), false);
            source.recycle();
        }

        // Filter type 4 skips filtering, so an uncropped photo of that type keeps bitmap null.
        if (request.getFilterType() != 4) {
            if (bitmap == null) {
                // The filter changes pixels in place, which a decoded bitmap allows only when mutable.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                bitmap = BitmapFactory.decodeByteArray(request.getData(), 0, request.getData().length, options);
            }

            ImageUtils.GeakCameraImageFilters(service.getAssets(), bitmap, request.getFilterType());
        }

        File file;
        // Without an output URI a new image file is created; otherwise the URI's path is the
        // destination.
        if (request.getOutputUri() == null) {
            file = FileUtil.createImageFile();
        } else {
            file = new File(request.getOutputUri().getPath());
        }

        try {
            // A null bitmap means no crop and no filter, so the original JPEG bytes are copied as
            // they are; otherwise the bitmap is re-encoded as JPEG at quality 95.
            if (bitmap == null) {
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(request.getData());
                } finally {
                    stream.close();
                }
            } else {
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                    stream.flush();
                } finally {
                    stream.close();
                }
            }

            String path = file.getAbsolutePath();
            try {
                // EXIF failures are only printed, so the file still counts as saved.
                if (new File(path).exists()) {
                    ExifInterface exif = new ExifInterface(path);
                    String orientation = "";
                    int facing = request.getCameraId();
                    int rotation = request.getRotation();
                    if (!"Nexus 6".equals(Build.MODEL)) {
                        cameraId = facing;
                    }

                    // EXIF orientation values depend on the camera facing
                    if (cameraId == 0) {
                        // Back camera: rotation 0 maps to ROTATE_90, 90 to ROTATE_180, 180 to
                        // ROTATE_270 and 270 to NORMAL; any other rotation leaves the string
                        // empty.
                        if (rotation == 0) {
                            orientation = Integer.toString(ExifInterface.ORIENTATION_ROTATE_90);
                        } else if (rotation == 90) {
                            orientation = Integer.toString(ExifInterface.ORIENTATION_ROTATE_180);
                        } else if (rotation == 180) {
                            orientation = Integer.toString(ExifInterface.ORIENTATION_ROTATE_270);
                        } else if (rotation == 270) {
                            orientation = Integer.toString(ExifInterface.ORIENTATION_NORMAL);
                        }
                    } else if (cameraId == 1) {
                        // Front camera: 0 and 180 swap their values compared with the back camera,
                        // while 90 and 270 map the same way.
                        if (rotation == 0) {
                            orientation = Integer.toString(ExifInterface.ORIENTATION_ROTATE_270);
                        } else if (rotation == 90) {
                            orientation = Integer.toString(ExifInterface.ORIENTATION_ROTATE_180);
                        } else if (rotation == 180) {
                            orientation = Integer.toString(ExifInterface.ORIENTATION_ROTATE_90);
                        } else if (rotation == 270) {
                            orientation = Integer.toString(ExifInterface.ORIENTATION_NORMAL);
                        }
                    }

                    exif.setAttribute("Orientation", orientation);
                    exif.setAttribute("Make", "ACME");
                    // GPS tags are written only when the request carries non-empty values.
                    if (!TextUtils.isEmpty(request.latitude)) {
                        exif.setAttribute("GPSLatitude", request.latitude);
                    }

                    if (!TextUtils.isEmpty(request.longitude)) {
                        exif.setAttribute("GPSLongitude", request.longitude);
                    }

                    exif.saveAttributes();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            com.bluefay.b.i.a("saved");
        } catch (Exception e) {
            // A write failure returns null; the storage-full message is shown only when the data
            // is larger than the usable space and a listener exists.
            if (request.getData().length > file.getUsableSpace() && callback != null) {
                callback.showMessage(service.getResources().getString(StringIds.storageFull));
            }
            return null;
        }

        return file.getAbsolutePath();
    }
}
