/*
 * Walks the file system one folder at a time. current is the folder shown and folders holds the
 * sorted names listed for it; every move sets current and reruns showFolder, which refreshes the
 * path label and the list together. Tapping a name descends, the up button ascends, and the choose
 * button saves current under storagePath and closes the screen.
 */
package com.galnovik.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.camera.util.FileUtil;
import com.galnovik.camera.util.PreferenceStore;

import java.io.File;
import java.util.Arrays;

/**
 * Lets the user walk the folders and pick the one pictures and videos are saved in. Only writable
 * sub-folders are listed.
 */
public final class PathChoiceActivity extends Activity
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    File current;
    String[] folders;
    StringListAdapter adapter;
    TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPathChoice);
        // The return value is unused; the call comes before the static getString below, as it does
        // elsewhere in the app wherever PreferenceStore is read.
        PreferenceStore.getInstance(this);

        // Starts in the chosen folder, or one level above the default one so it shows as a choice.
        String chosen = PreferenceStore.getString("storagePath");
        current = chosen != null ? new File(chosen) : FileUtil.getStorageDir().getParentFile();

        pathView = (TextView) findViewById(IdIds.currentPath);
        // Starts with no items; showFolder fills it at the end of onCreate.
        adapter = new StringListAdapter(null, this);
        ListView list = (ListView) findViewById(IdIds.pathList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        findViewById(IdIds.pathUpButton).setOnClickListener(this);
        findViewById(IdIds.pathChooseButton).setOnClickListener(this);
        showFolder();
    }

    private void showFolder() {
        pathView.setText(current.getAbsolutePath());
        // list() is null when the folder cannot be read; the adapter shows that as empty.
        folders = current.list(new DirectoryFilter(this));
        if (folders != null) {
            Arrays.sort(folders);
        }
        adapter.setItems(folders);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // folders is the same array the adapter was given, so position indexes it directly.
        current = new File(current, folders[position]);
        showFolder();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdIds.pathUpButton) {
            // At the file-system root there is no parent, so the button does nothing.
            File parent = current.getParentFile();
            if (parent != null) {
                current = parent;
                showFolder();
            }
        } else if (view.getId() == IdIds.pathChooseButton) {
            // Stored as an absolute path, the form onCreate turns back into a File the next time
            // the picker opens.
            PreferenceStore.put("storagePath", current.getAbsolutePath());
            finish();
        }
    }
}
