/*
 * Lets the user browse for a folder, with a path label above a grid listing either the storage
 * roots or the subfolders of the current folder. refresh rebuilds the grid from currentDirectory,
 * where null means the root list. Grid clicks go to an ItemClickHandler that is given this view
 * and code 1. getSelectedDirectory yields the current folder only once selectionRoot has been set.
 */
package app.ui;

import app.common.FileMapper;
import app.common.ItemClickHandler;
import app.files.FileItem;
import app.files.FileUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.minetix.mediabrowser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.function.Function;

public final class DirectoryChooserView extends FrameLayout {
    public final TextView currentPath;
    public final GridView gridView;
    public final LinkedHashMap rootFolders;
    public final LayoutInflater inflater;
    public File currentDirectory;
    public File selectionRoot;

    public DirectoryChooserView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.directory_chooser, this, true);
        currentPath = findViewById(R.id.directoryChooserCurrent);
        gridView = findViewById(R.id.directoryChooserList);
        gridView.setOnItemClickListener(new ItemClickHandler(this, 1));
        rootFolders = FileUtils.getStorageRoots(context);
        // currentDirectory starts null, so this first refresh shows the root folders.
        refresh();
    }

    public final void refresh() {
        File current = currentDirectory;
        GridView grid = gridView;
        TextView path = currentPath;
        if (current == null) {
            path.setText(R.string.root_folders);
            grid.setAdapter(new DirectoryAdapter(this, rootFolders.values()));
        } else {
            path.setText(current.getAbsolutePath());
            ArrayList<FileItem> directories = new ArrayList<>();
            // The up entry has no file and is always the first cell, so it appears even when a
            // folder is empty or unreadable.
            directories.add(new FileItem(null, false, getContext().getString(R.string.directory_up), R.drawable.ic_up,
                    0));
            // listFiles returns null for a folder that can't be read; then only the up entry is
            // listed.
            File[] files = currentDirectory != null ? currentDirectory.listFiles() : null;
            if (files != null) {
                // Files are sorted by the key that FileMapper(7) maps each one to, then filtered
                // so only folders become cells.
                Arrays.sort(files, Comparator.comparing((Function) new FileMapper(7)));
                for (File f : files) {
                    if (f.isDirectory()) {
                        directories.add(new FileItem(f, false, f.getName(), R.drawable.ic_folder, 0));
                    }
                }
            }
            grid.setAdapter(new DirectoryAdapter(this, directories));
        }
    }

    public final File getSelectedDirectory() {
        // Stays null until selectionRoot is set, even while a folder is being shown.
        return selectionRoot != null ? currentDirectory : null;
    }
}
