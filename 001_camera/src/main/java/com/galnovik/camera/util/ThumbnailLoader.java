/*
 * Runs as an AsyncTask. doInBackground scans the storage folder on a worker thread and returns the
 * newest .jpg or .mp4 by modification time. onPostExecute then hands that file, with its MIME
 * type, to the listener.
 */
package com.galnovik.camera.util;

import android.content.Context;
import android.os.AsyncTask;

import com.galnovik.camera.listener.CaptureListener;

import java.io.File;

/**
 * Finds the newest photo or video in the storage folder off the UI thread and reports it, so
 * the gallery button shows a thumbnail when the saved last path is gone. Nothing is reported
 * when the folder holds none.
 */
public final class ThumbnailLoader extends AsyncTask<String, Void, File> {
    final CaptureListener listener;

    public ThumbnailLoader(Context context, CaptureListener listener) {
        this.listener = listener;
        // getStorageDir reads the chosen folder from this app's preferences.
        PreferenceStore.getInstance(context);
    }

    @Override
    protected final File doInBackground(String... params) {
        File newest = null;
        // listFiles gives null when the folder cannot be read, which is treated the same as an
        // empty folder.
        File[] files = FileUtil.getStorageDir().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if ((name.endsWith(".jpg") || name.endsWith(".mp4"))
                        && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest;
    }

    @Override
    protected final void onPostExecute(File file) {
        if (file != null) {
            // onPostExecute runs on the UI thread, so the listener may touch views.
            listener.onSaved(file, file.getName().endsWith(".mp4") ? "video/*" : "image/*");
        }
    }
}
