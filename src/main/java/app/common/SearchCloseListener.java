/*
 * Closing the search view reloads the current directory in place of the search results. It returns
 * false so that the SearchView still runs its default close handling.
 */
package app.common;

import android.widget.SearchView;

import com.minetix.mediabrowser.FileBrowserActivity;

public final class SearchCloseListener implements SearchView.OnCloseListener {

    public final FileBrowserActivity activity;

    public SearchCloseListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onClose() {
        activity.loadDirectory(activity.rootDir, activity.currentDir);
        return false;
    }
}
