/*
 * Fills the file browser grid for one location and sets the matching title. A null folder shows
 * the root folders followed by the saved shortcuts. Otherwise it lists the folder's media files in
 * the current sort mode.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import app.files.BitmapLoader;
import app.files.FileItem;
import app.files.FileUtils;
import com.minetix.mediabrowser.FileBrowserActivity;
import com.minetix.mediabrowser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FolderListUpdater implements Runnable {

    public final FileBrowserActivity browser;
    public final File parent;
    public final File folder;

    public FolderListUpdater(FileBrowserActivity activity, File parent, File folder) {
        browser = activity;
        this.parent = parent;
        this.folder = folder;
    }

    @Override
    public void run() {
        final FileBrowserActivity activity = browser;
        // The up arrow appears only inside a folder, not on the root list.
        activity.getActionBar().setDisplayHomeAsUpEnabled(folder != null);
        final List<FileItem> data;
        if (folder == null) {
            activity.setTitle(activity.getResources().getString(R.string.root_folders));
            data = new ArrayList<>(activity.rootFolders.values());
            // Each shortcut becomes a FileItem labelled by its file name and shown with the
            // shortcut icon.
            activity.shortcuts.forEach(f -> data.add(new FileItem(f, false, f.getName(), R.drawable.ic_shortcut, 0L)));
            activity.gridView.setAdapter(new BrowserAdapter(activity, data));
        } else {
            data = FileUtils.listFiles(folder, BitmapLoader.mediaFilter(), true, activity.sortMode);
            activity.gridView.setAdapter(new BrowserAdapter(activity, data));
            String titleName = folder.getName();
            var roots = activity.rootFolders;
            var shortcut = roots.get(parent);
            // When a root folder itself is shown, its display name from rootFolders replaces the
            // raw directory name.
            if (folder.equals(parent) && shortcut != null) {
                titleName = shortcut.displayName;
            }
            // The entry count follows the name, e.g. Camera [12].
            activity.setTitle(titleName + " [" + data.size() + "]");
        }
        ((TextView) activity.findViewById(R.id.fileBrowserEmptyLabel)).setText(R.string.no_media_files);
        activity.findViewById(R.id.fileBrowserEmptyIcon).setVisibility(View.GONE);
    }
}
