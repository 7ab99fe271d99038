/*
 * Handles a tap on a grid item in one of two hosts chosen by mode. In mode 0 the host is
 * FileBrowserActivity: a missing file shows a toast, a directory opens a new FileBrowserActivity
 * with START_DIR and ROOT_DIR extras, and any other file opens MediaActivity with the file as
 * data. Every other mode serves DirectoryChooserView, moving its currentDirectory and
 * selectionRoot to the tapped entry and then refreshing the view.
 */
package app.common;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.minetix.mediabrowser.FileBrowserActivity;
import com.minetix.mediabrowser.MediaActivity;
import com.minetix.mediabrowser.R;

import app.files.FileItem;
import app.ui.DirectoryAdapter;
import app.ui.DirectoryChooserView;

import java.io.File;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {

    public final KeyEvent.Callback target;

    public final int mode;

    public ItemClickHandler(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        KeyEvent.Callback baseTarget = target;

        switch(mode) {
            case 0: {
                FileBrowserActivity target = (FileBrowserActivity) baseTarget;

                FileItem item = (FileItem) parent.getItemAtPosition(position);
                // Existence is checked at tap time, since the file may have been removed after the
                // listing was built.
                if(!item.file.exists()) {
                    Toast.makeText(target, R.string.file_not_exists, Toast.LENGTH_SHORT).show();
                } else {
                    File selectedFile = item.file;

                    if(selectedFile.isDirectory()) {
                        // The first directory opened from a browser without a root becomes the
                        // root; once a root is set, it is passed down unchanged.
                        File rootDir = target.rootDir != null ? target.rootDir : selectedFile;
                        Intent intent = new Intent(target, FileBrowserActivity.class);
                        intent.putExtra("START_DIR", selectedFile.getAbsolutePath());
                        intent.putExtra("ROOT_DIR", rootDir.getAbsolutePath());
                        target.startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(target, MediaActivity.class);
                        intent.setData(Uri.fromFile(selectedFile));
                        target.startActivity(intent);
                    }
                }

                break;
            }
            default: {
                DirectoryChooserView target = (DirectoryChooserView) baseTarget;
                DirectoryAdapter directoryAdapter = (DirectoryAdapter) target.gridView.getAdapter();
                File file = ((FileItem) directoryAdapter.getItem(position)).file;

                // A null file steps up one level. At the root it clears both selectionRoot
                // and currentDirectory instead.
                if(file == null) {
                    if (!target.currentDirectory.equals(target.selectionRoot)) {
                        file = target.currentDirectory.getParentFile();
                    } else {
                        file = null;
                        target.selectionRoot = file;
                    }
                } else if(target.currentDirectory == null) {
                    // Choosing a directory while none is current starts a new selection rooted at
                    // that directory.
                    target.selectionRoot = file;
                }

                // currentDirectory may become null here, either from the root case above or
                // because getParentFile returns null at the file system root.
                target.currentDirectory = file;

                // Runs only after currentDirectory is set, so the view shows the new location.
                target.refresh();
            }
        }
    }
}
