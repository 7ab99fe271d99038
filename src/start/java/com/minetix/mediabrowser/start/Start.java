/*
 * Opens the app's launcher screen with no real device, so a person can see what it lists for a
 * chosen folder. The -Dfolder path becomes the primary external storage, and all-files access is
 * granted before the activity is built, so the first listing already reads that folder. Any media
 * permission request is then answered as granted. After a pause for background thumbnails, the
 * code prints the title and each grid entry, and draws the window into a PNG at -Dscreenshot. Each
 * step needs the one before it: storage and permissions first, then the screen, then the waiting,
 * then the reading.
 */
package com.minetix.mediabrowser.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import app.files.FileItem;
import com.minetix.mediabrowser.FileBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start: runs the launcher screen, FileBrowserActivity, in Robolectric, its host, with the
 * primary storage at the folder given as -Dfolder. Prints the title and the names listed, and saves
 * a screenshot to -Dscreenshot. Run with: mvn -Pstart test -Dfolder=/some/folder
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    @Test
    public void start() throws Exception {
        // With no -Dfolder the property is null, and new File(null) throws NullPointerException.
        // getAbsoluteFile resolves a relative path against the working directory.
        final File folder = new File(System.getProperty("folder")).getAbsoluteFile();
        // The folder is set both as the storage directory and as an external dir, before the
        // activity exists.
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        ShadowEnvironment.addExternalDir(folder.getAbsolutePath());
        final Application app = RuntimeEnvironment.getApplication();
        // The user has turned on all-files access in the system settings.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);

        // setup() takes the activity through create, start and resume, so its listing and any
        // permission request happen inside this call.
        final FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        // The screen asked for the media permissions: the user grants them, and the system answers.
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null when the screen asked for nothing, for example because access was already granted.
        // The grid is then printed as it is.
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // One PERMISSION_GRANTED per requested permission, in the same order, delivered
            // straight to the activity because no system dialog runs here.
            final int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // Thumbnails load in the background and show on the main thread.
        Thread.sleep(1000);
        // Runs on the main thread the results that the loaders posted during the sleep; without it
        // the drawables would stay unset.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + activity.getTitle());
        final ListAdapter adapter = activity.gridView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final FileItem item = (FileItem) adapter.getItem(i);
            // Uses the same rule as the tests: the display name when one is set, such as a storage
            // root's label, else the file's own name.
            System.out.println("  " + (item.displayName != null ? item.displayName : item.file.getName()) + "  (" + item.file + ")");
        }

        final View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp
        // qualifier. A zero size would make createBitmap throw IllegalArgumentException.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        final File screenshot = new File(System.getProperty("screenshot"));
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot);
    }
}
