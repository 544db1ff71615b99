/*
 * Accepts a name only if, under the given parent, it is a directory the app can write to.
 */
package com.galnovik.camera;

import java.io.File;
import java.io.FilenameFilter;

final class DirectoryFilter implements FilenameFilter {
    final PathChoiceActivity activity;

    DirectoryFilter(PathChoiceActivity whichActivity) {
        activity = whichActivity;
    }

    @Override
    public final boolean accept(File dir, String name) {
        File file = new File(dir, name);
        return file.isDirectory() && file.canWrite();
    }
}
