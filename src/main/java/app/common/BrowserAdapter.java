/*
 * Builds and fills grid cells for the file browser: createView inflates a file_browser_item for
 * the activity's grid, and bindView fills that cell from a FileItem. The cell's tag is set to the
 * item's File, which the click and scroll listeners read back. Thumbnails for regular files are
 * handed to the activity's scheduler rather than loaded here.
 */
package app.common;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.mediabrowser.FileBrowserActivity;
import com.minetix.mediabrowser.R;

import app.adapter.EntryAdapter;
import app.files.FileItem;

import java.io.File;
import java.util.List;

public final class BrowserAdapter extends EntryAdapter {
    public final FileBrowserActivity activity;

    public BrowserAdapter(FileBrowserActivity activity, List<FileItem> fileItems) {
        super(fileItems);
        this.activity = activity;
    }

    @Override
    public final View createView() {
        // Passing false gives the view the grid's layout parameters without attaching it to the
        // grid.
        return activity.inflater.inflate(R.layout.file_browser_item, activity.gridView, false);
    }

    @Override
    public final void bindView(View itemView, Object item) {
        FileItem fileItem = (FileItem) item;
        TextView itemFileName = itemView.findViewById(R.id.itemFileName);
        ImageView itemIcon = itemView.findViewById(R.id.itemIcon);
        File file = fileItem.file;
        String filename = fileItem.displayName;
        // displayName takes precedence; a null one falls back to the file's own name.
        itemFileName.setText(filename != null ? filename : file.getName());
        itemView.setTag(file);

        // Failures while setting the icon or scheduling the load are logged, so one bad item does
        // not stop binding.
        try {
            int icon = fileItem.iconRes;
            // An iconRes of zero or less leaves the background unchanged.
            if (icon > 0) {
                itemIcon.setBackgroundResource(icon);
            }

            if (file.isFile()) {
                activity.scheduleImageLoad(itemView);
            }
        } catch (Exception e) {
            Log.e("mediaBrowser", "Error loading and setting image", e);
        }
    }
}
