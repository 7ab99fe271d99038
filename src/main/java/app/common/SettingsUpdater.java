/*
 * Applies a settings change by mode: mode 0 takes an Integer column width, and any other mode
 * takes a File to add as a shortcut. Each change is applied to the grid or the shortcut list first
 * and then written to preferences.
 */
package app.common;

import com.minetix.mediabrowser.FileBrowserActivity;

import app.adapter.EntryAdapter;
import app.adapter.ListEntry;
import app.files.AppUtils;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public final class SettingsUpdater implements Consumer {

    public final FileBrowserActivity activity;

    public final int mode;

    public SettingsUpdater(FileBrowserActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object o) {

        switch(mode) {
            case 0: {
                Integer value = (Integer) o;
                // Drop cached entry views
                for(ListEntry entry : ((EntryAdapter) activity.gridView.getAdapter()).entries) {
                    // Cached views were built for the old width, so they are dropped before the
                    // new width is set.
                    entry.view = null;
                }

                activity.gridView.setColumnWidth(value);
                // Store column width in preferences
                AppUtils.setPreference(activity, "columnWidth", value);
                break;
            }
            default: {
                File file = (File) o;
                activity.shortcuts.add(file);
                // The directory is reloaded before the shortcuts are saved, so the new shortcut
                // appears right away.
                activity.loadDirectory(activity.rootDir, activity.currentDir);
                // Store shortcuts in preferences
                AppUtils.setPreference(activity, "shortcuts", (List) activity.shortcuts.stream().map(new FileMapper(2)).collect(Collectors.toList()));
            }
        }
    }
}
