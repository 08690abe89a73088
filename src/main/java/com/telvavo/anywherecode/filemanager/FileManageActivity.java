/*
 * Single-screen folder browser. The list shows the subfolders of curDir; tapping one opens it, or
 * opens the parent for "..". The choose button returns curDir. The root comes from the lock_dir
 * extra or falls back to the external storage directory, and it is the only entry in the storage
 * spinner. open rebuilds the list on each call, so curDir and the adapter are the shared state
 * that every click works from. The start folder is checked against the root with isInside before
 * it is opened.
 */
package com.telvavo.anywherecode.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.databinding.FilemanagerStorageSpinnerItemBinding;
import com.telvavo.anywherecode.databinding.FilemanagerStorageSpinnerItemDropdownBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Chooses a folder. The extra "config" (FileManagerConfig) gives the start folder and the title;
 * the extra "lock_dir" is the root the user may not leave. The chosen folder goes back with
 * RESULT_OK in "returned_path".
 */
public class FileManageActivity extends AppCompatActivity {
    /**
     * Upper bound of navigation: open lists no ".." entry here, so the list cannot climb above it.
     */
    private File root;
    /**
     * The folder currently listed; the choose button returns its absolute path as is.
     */
    private File curDir;
    private TextView curPath;
    private ArrayAdapter<String> dirs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manage);
        FileManagerConfig config = (FileManagerConfig) getIntent().getSerializableExtra("config");
        String lockDir = getIntent().getStringExtra("lock_dir");
        // Without lock_dir, the root is the device's external storage directory.
        root = new File(lockDir != null ? lockDir : Environment.getExternalStorageDirectory().getPath());

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A missing config falls back to the default chooser title string.
        toolbar.setTitle(config != null ? config.title : getString(R.string.dir_chooser_title));
        setSupportActionBar(toolbar);

        ArrayList<File> storages = new ArrayList<>();
        // Only the root is offered, so the spinner has exactly one entry.
        storages.add(root);
        ((Spinner) findViewById(R.id.storage)).setAdapter(new StorageAdapter(storages));

        curPath = findViewById(R.id.cur_path);
        ListView list = findViewById(R.id.list);
        dirs = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(dirs);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String name = dirs.getItem(position);
            // Entries are folder names relative to curDir, and ".." moves to its parent.
            open("..".equals(name) ? curDir.getParentFile() : new File(curDir, name));
        });
        findViewById(R.id.choose).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("returned_path", curDir.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        });

        // Example: with root /data/ws, a startPath of /data/ws/site opens that folder. A start
        // path that is not a directory, or that lies outside the root, falls back to the root.
        File start = config != null && config.startPath != null ? new File(config.startPath) : root;
        open(start.isDirectory() && isInside(start) ? start : root);
    }

    /** Lists the folders in dir, with ".." while dir is below the root. */
    private void open(File dir) {
        curDir = dir;
        curPath.setText(dir.getAbsolutePath());
        dirs.clear();
        if (!dir.equals(root)) dirs.add("..");
        // Only directories are listed. listFiles returns null when the folder can't be read, which
        // leaves at most the ".." entry.
        File[] children = dir.listFiles(File::isDirectory);
        if (children != null) {
            String[] names = new String[children.length];
            for (int i = 0; i < children.length; i++) names[i] = children[i].getName();
            // Case-insensitive order puts "apps" before "Backup" instead of sorting all capitals
            // first.
            Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
            dirs.addAll(names);
        }
    }

    private boolean isInside(File dir) {
        String path = dir.getAbsolutePath();
        // The separator in the prefix test keeps a sibling such as /data/ws2 from counting as
        // inside /data/ws.
        return path.equals(root.getAbsolutePath()) || path.startsWith(root.getAbsolutePath() + File.separator);
    }

    /** The storage spinner: a volume's name, and in the drop-down its free space and path. */
    private class StorageAdapter extends ArrayAdapter<File> {
        StorageAdapter(ArrayList<File> storages) {
            super(FileManageActivity.this, 0, storages);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Inflates a fresh binding on every call; convertView is not reused.
            FilemanagerStorageSpinnerItemBinding b = FilemanagerStorageSpinnerItemBinding.inflate(getLayoutInflater(), parent, false);
            b.storageTitle.setText(getItem(position).getName());
            return b.getRoot();
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            File storage = getItem(position);
            FilemanagerStorageSpinnerItemDropdownBinding b = FilemanagerStorageSpinnerItemDropdownBinding.inflate(getLayoutInflater(), parent, false);
            // Shows the free space of the root's volume, formatted by Formatter for the locale,
            // e.g. "ws (1.2 GB)".
            b.storageNameAndSize.setText(storage.getName() + " (" + Formatter.formatFileSize(getContext(), storage.getFreeSpace()) + ")");
            b.storagePath.setText(storage.getAbsolutePath());
            return b.getRoot();
        }
    }
}
