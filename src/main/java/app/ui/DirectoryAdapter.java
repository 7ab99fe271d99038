/*
 * Fills the directory chooser's grid. Each FileItem gets a cell inflated from the chooser's item
 * layout, showing its display name and icon.
 */
package app.ui;

import app.adapter.EntryAdapter;
import app.files.FileItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.mediabrowser.R;

import java.util.Collection;

public final class DirectoryAdapter extends EntryAdapter {
    /*
    Adapter for the directory grid view.
     */
    public final DirectoryChooserView chooser;

    public DirectoryAdapter(DirectoryChooserView chooser, Collection<FileItem> directories) {
        super(directories);
        this.chooser = chooser;
    }

    @Override
    public final View createView() {
        // Passing the grid as parent with attachToRoot false gives the view the grid's layout
        // params without adding it, so the grid can add it itself.
        return chooser.inflater.inflate(R.layout.directory_chooser_item, chooser.gridView, false);
    }

    @Override
    public final void bindView(View view, Object item) {
        // The cast holds because the constructor only accepts FileItem collections.
        FileItem file = (FileItem) item;
        ((TextView) view.findViewById(R.id.directoryName)).setText(file.displayName);
        ((ImageView) view.findViewById(R.id.directoryIcon)).setImageResource(file.iconRes);
    }
}
