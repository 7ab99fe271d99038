package com.minetix.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import app.files.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileBrowserActivityTest {
    @Test
    public void startListsStorageRoots() throws Exception {
        final File root = Storage.root();
        final FileBrowserActivity activity = Robolectric.setupActivity(FileBrowserActivity.class);
        final GridView grid = activity.gridView;
        assertEquals("Root folders", activity.getTitle().toString());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            FileItem item = (FileItem) grid.getAdapter().getItem(i);
            System.out.println(item.file + " " + item.displayName);
        }
    }
}
