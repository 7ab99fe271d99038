/*
 * Loads one file's thumbnail, trying the browser's thumbnail cache first, then hands it through
 * runOnUiThread to a BackgroundTask for display. When done, the loading view is removed from the
 * browser's loadingViews.
 */
package app.common;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.files.BitmapLoader;
import com.minetix.mediabrowser.FileBrowserActivity;

import java.io.File;

public final class ThumbnailLoader implements Runnable {

    public final FileBrowserActivity browser;
    public final ImageView thumbnailView;
    public final TextView nameLabel;
    public final File mediaFile;
    public final View loadingView;

    public ThumbnailLoader(FileBrowserActivity activity, ImageView view, TextView textView, File file, View loadingView) {
        browser = activity;
        thumbnailView = view;
        nameLabel = textView;
        mediaFile = file;
        this.loadingView = loadingView;
    }

    @Override
    public void run() {
        final ImageView imageView = thumbnailView;
        final TextView textView = nameLabel;
        final FileBrowserActivity activity = browser;
        final File f = mediaFile;

        final String path = f.getAbsolutePath();
        final Bitmap bitmap;
        try {
            final File file = new File(path);
            final long length = file.length();
            // The cache key pairs the path with the file length, so a file whose size changed
            // misses the cache and is reloaded.
            Bitmap thumbnail = activity.thumbnailCache.get(path, length);

            if (thumbnail == null) {
                final Pair<?, ?> p = BitmapLoader.loadThumbnail(activity, file);
                // Only the bitmap in the pair's second slot is used; a null pair or bitmap leaves
                // nothing cached or shown.
                if ((p != null) && (p.second != null)) {
                    thumbnail = (Bitmap) p.second;
                    activity.thumbnailCache.put(path, length, thumbnail);
                }
            }
            bitmap = thumbnail;

            if (bitmap != null) {
                activity.runOnUiThread(new BackgroundTask(activity, imageView, bitmap, textView, 0));
            }
        } catch (Exception e) {
            Log.e("mediaBrowser", "Error loading thumbnail", e);
        }
        // This runs after the catch as well, so a failed load still frees its loading view entry.
        activity.loadingViews.remove(loadingView);
    }
}
