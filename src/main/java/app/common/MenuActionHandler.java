/*
 * Carries out a file browser menu command on the selected FileItems, keyed by the menu item id.
 * Share builds content URIs and a common MIME type and opens a chooser. Slideshow passes the files
 * to MediaActivity as a serializable list. Deleting shortcuts removes them, reloads the current
 * directory and saves the remaining shortcuts to preferences. File sizes opens FileSizesActivity
 * for one selected item. An id that matches none of these, or the file-sizes id with other than
 * one item, does nothing.
 */
package app.common;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.minetix.mediabrowser.FileBrowserActivity;
import com.minetix.mediabrowser.FileSizesActivity;
import com.minetix.mediabrowser.MediaActivity;
import com.minetix.mediabrowser.R;

import app.files.AppUtils;
import app.files.BitmapLoader;
import app.files.FileItem;
import app.files.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public final class MenuActionHandler implements BiConsumer<Integer, List<FileItem>> {

    public final FileBrowserActivity activity;

    public MenuActionHandler(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Integer menuItemId, List<FileItem> items) {

        if(menuItemId == R.id.btnShare) {
            List<File> files = (List) items.stream().map(new FileMapper(9)).collect(Collectors.toList());

            // Any failure while building URIs or starting the chooser is logged, and the share is
            // dropped.
            try {
                ArrayList<Uri> uris = new ArrayList<>();
                HashSet<String> mimeTypes = new HashSet<>();
                for(File file : files) {
                    // Each file is turned into a content URI through BitmapLoader rather than a
                    // file URI, so the receiving app gets a URI it can resolve.
                    uris.add(BitmapLoader.toContentUri(activity, file));
                    String extension = FileUtils.getExtension(file);
                    // The override table is checked before the general MIME table; an extension
                    // in neither is sent as any type.
                    String mimeType = (String) BitmapLoader.mimeTypeOverrides.get(extension);

                    if(mimeType == null) {
                        mimeType = (String) BitmapLoader.mimeTypes.get(extension);
                    }

                    mimeTypes.add(mimeType != null ? mimeType : "*/*");
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // The set removes duplicate types. One type is sent as it is; distinct types of one
                // kind give that kind, such as "image/*" for JPEGs plus PNGs, and JPEGs plus an MP4
                // give "*/*".
                Set<String> kinds = mimeTypes.stream().map(type -> type.replaceAll("/.*", "/*")).collect(Collectors.toSet());
                intent.setType(mimeTypes.size() == 1 ? mimeTypes.iterator().next() : kinds.size() == 1 ? kinds.iterator().next() : "*/*");
                // A null title leaves the chooser's heading to the system.
                activity.startActivity(Intent.createChooser(intent, null));
            } catch(Exception e) {
                Log.e("mediaBrowser", "Error during share", e);
            }
        } else if(menuItemId == R.id.btnSlideshow) {
            List<File> files = (List) items.stream().map(new FileMapper(9)).collect(Collectors.toList());
            Intent intent = new Intent(activity, MediaActivity.class);
            // The list is cast to Serializable to fit the extra, under the key slideshowFiles.
            intent.putExtra("slideshowFiles", (Serializable) files);
            activity.startActivity(intent);
        } else if(menuItemId == R.id.btnDeleteShortcut) {
            for(FileItem item : items) {
                activity.shortcuts.remove(item.file);
            }

            // The directory is reloaded right after removal, so the view is rebuilt from the
            // updated shortcuts before they are saved.
            activity.loadDirectory(activity.rootDir, activity.currentDir);

            // Store shortcuts in preferences
            AppUtils.setPreference(activity, "shortcuts", (List) activity.shortcuts.stream().map(new FileMapper(1)).collect(Collectors.toList()));
        } else if(menuItemId == R.id.btnFileSizes && items.size() == 1) {
            Intent intent = new Intent(activity, FileSizesActivity.class);
            // The File is put as a Serializable extra under rootDir; only the first item is used,
            // and the size check above makes it the only one.
            intent.putExtra("rootDir", items.get(0).file);
            activity.startActivity(intent);
        }
    }
}
