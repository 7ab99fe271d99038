/*
 * Decides whether a file browser menu item is enabled for the selected FileItems. It first counts
 * the selection with FileCounter into two AtomicIntegers and then applies a rule for each menu id;
 * ids without a rule are enabled.
 */
package app.common;

import com.minetix.mediabrowser.FileBrowserActivity;
import com.minetix.mediabrowser.R;

import app.files.FileItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

public final class MenuStateChecker implements BiFunction<Integer, List<FileItem>, Boolean> {

    public final FileBrowserActivity activity;

    public MenuStateChecker(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Boolean apply(Integer menuItemId, List<FileItem> items) {

        AtomicInteger folderCount = new AtomicInteger(0);
        AtomicInteger fileCount = new AtomicInteger(0);

        items.forEach(new FileCounter(fileCount, folderCount));

        if(menuItemId == R.id.btnDeleteShortcut) {
            // Deleting a shortcut needs one selected item that is not built in, and only at the
            // top level, where currentDir is null.
            return activity.currentDir == null && items.size() == 1 && !items.get(0).builtIn;
        } else if(menuItemId == R.id.btnShare) {
            return folderCount.get() > 0 && fileCount.get() == 0;
        } else if(menuItemId == R.id.btnSlideshow) {
            return folderCount.get() > 0 || fileCount.get() > 0;
        } else if(menuItemId == R.id.btnFileSizes) {
            // File sizes needs exactly one item, and that item must be a directory.
            return items.size() == 1 && items.get(0).file.isDirectory();
        }

        return true;
    }
}
