/*
 * Starts a search when the query is submitted: the message is the searching_for string followed by
 * the quoted query, and a TaskFactory in mode 0 is handed to MetadataReader's progress dialog.
 * Text changes are consumed without effect.
 */
package app.common;

import android.widget.SearchView;

import com.minetix.mediabrowser.FileBrowserActivity;
import com.minetix.mediabrowser.R;

import metadata.MetadataReader;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final FileBrowserActivity activity;

    public SearchQueryListener(FileBrowserActivity activity) {
        this.activity = activity;
    }


    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning true marks each change as handled, so the SearchView takes no default action
        // for it.
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {

        String message = activity.getString(R.string.searching_for) + " \"" + query + "\"...";
        MetadataReader.showProgressDialog(activity, message, new TaskFactory(activity, query, 0));
        // Returning false lets the SearchView perform its default submit action.
        return false;
    }
}
