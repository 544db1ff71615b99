/*
 * Works out the capture folder from the "storagePath" preference, so PreferenceStore.getInstance
 * must have run before getStorageDir is called. newMediaFile names new captures inside that
 * folder. loadThumbnail turns a saved photo or video into a bitmap the size of a mask, and
 * scanFile has the media scanner index a saved file. dpToPx and isPackageInstalled stand on their
 * own.
 */
package com.galnovik.camera.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileUtil {

    /**
     * The folder chosen in settings ("storagePath"), else DCIM/Camera. Created when missing.
     */
    public static File getStorageDir() {
        String path = PreferenceStore.getString("storagePath");
        File dir;
        if (TextUtils.isEmpty(path)) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "Camera");
        } else {
            dir = new File(path);
        }
        dir.mkdirs();
        return dir;
    }

    public static File createImageFile() {
        return newMediaFile("IMG_", ".jpg");
    }

    /**
     * A file named prefix + yyyyMMdd_HHmmss + extension in the storage folder. Two captures in the
     * same second would share that name, so a later one gets a _1, _2... suffix.
     */
    static File newMediaFile(String prefix, String extension) {
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = getStorageDir();
        File file = new File(dir, name + extension);
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, name + "_" + n + extension);
        }
        return file;
    }

    public static void scanFile(Context context, File file) {
        // The broadcast asks the media scanner to index the file, so gallery apps and MediaStore
        // queries can see it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * A bitmap of the mask's size, centre-cropped from the image or the .mp4's frame at path.
     * Null when the file is missing or cannot be decoded.
     */
    public static Bitmap loadThumbnail(String path, Bitmap mask) {
        if (!new File(path).exists()) {
            return null;
        }
        int width = mask.getWidth();
        int height = mask.getHeight();
        Bitmap source;
        if (path.endsWith(".mp4")) {
            // ThumbnailUtils grabs a frame at MINI_KIND size, which the crop below reduces
            // further; it gives null for a video it cannot read, and that is caught below.
            source = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            // Decode at the smallest power-of-two reduction that still covers the mask, so a
            // full-size photo is never held in memory for a small icon.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Example: for a 4000x3000 photo and a 100x100 mask, sample goes 2, 4, 8, 16 and
            // stops, because 4000/32 = 125 but 3000/32 = 93 < 100; about 250x187 is decoded. A
            // file that cannot be decoded reports -1 sizes, so sample stays 1.
            while (options.outWidth / (sample * 2) >= width
                    && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            source = BitmapFactory.decodeFile(path, options);
        }
        if (source == null) {
            return null;
        }
        // extractThumbnail scales the image so its shorter side fits, then crops the centre to
        // exactly width x height.
        return ThumbnailUtils.extractThumbnail(source, width, height);
    }

    public static float dpToPx(int dp, Context context) {
        // Example: at density 2.0, 16 dp gives 32.0 px; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is the only case reported as false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
