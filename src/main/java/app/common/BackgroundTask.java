/*
 * Runs one of four jobs chosen by type, with primary, secondary and tertiary holding that job's
 * inputs. Type 0 applies a finished thumbnail. Types 1 to 3 do file work, report progress through
 * the BiConsumer in secondary, poll the cancel Supplier in tertiary and hand results back with
 * runOnUiThread. When the size or expansion job is cancelled, or the expansion finds nothing, the
 * activity is finished instead.
 */
package app.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.files.BitmapLoader;
import app.files.FileUtils;
import app.files.SortOrder;
import com.minetix.mediabrowser.FileBrowserActivity;
import com.minetix.mediabrowser.FileSizesActivity;
import com.minetix.mediabrowser.MediaActivity;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public final class BackgroundTask implements Runnable {

    public final int type;
    public final Activity host;
    /**
     * Untyped job inputs; each branch casts them, so the caller must match them to type or a
     * ClassCastException follows.
     */
    public final Object primary, secondary, tertiary;

    public BackgroundTask(Activity activity, Object parameter0, Object parameter1, Object parameter2, int type) {
        this.type = type;
        host = activity;
        primary = parameter0;
        secondary = parameter1;
        tertiary = parameter2;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                // shows a loaded thumbnail
                FileBrowserActivity activity = (FileBrowserActivity) host;
                ImageView imageView = (ImageView) primary;
                Bitmap bitmap = (Bitmap) secondary;
                TextView textView = (TextView) tertiary;
                // A destroyed activity is skipped, so a late thumbnail never touches its views.
                if (!activity.isDestroyed()) {
                    imageView.setImageBitmap(bitmap);
                    textView.setVisibility(activity.showFileNames ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case 1:
                // searches the current folder
                FileBrowserActivity searchActivity = (FileBrowserActivity) host;
                String query = (String) primary;
                BiConsumer<String, Double> progressHandler1 = (BiConsumer) secondary;
                Supplier<Boolean> isCancelled1 = (Supplier) tertiary;

                // Progress starts at 0 and spans 1, so this single search covers the whole bar.
                var results = FileUtils.searchFiles(query, searchActivity.currentDir, BitmapLoader.mediaFilter(), SortOrder.PATH, 0, 1, progressHandler1, isCancelled1);
                // Results are dropped if the search was cancelled meanwhile.
                if (!isCancelled1.get()) searchActivity.runOnUiThread(new UiUpdateTask(searchActivity, results, 0));
                break;
            case 2:
                // computes folder sizes
                FileSizesActivity sizesActivity = (FileSizesActivity) host;
                File dir = (File) primary;
                BiConsumer<CharSequence, Double> progressHandler2 = (BiConsumer) secondary;
                Supplier<Boolean> isCancelled2 = (Supplier) tertiary;

                // The root node is stored on the activity before scanning, and its own size
                // receives the total returned by scanDirectory.
                sizesActivity.root = new FolderSizeNode(dir);
                final AtomicInteger counter = new AtomicInteger();
                final FolderSizeNode folderSize = sizesActivity.root;
                folderSize.size += FileSizesActivity.scanDirectory(folderSize, dir, dir, 1, counter, progressHandler2, isCancelled2, 0, 1);
                // The counter filled during the scan is kept as the depth.
                sizesActivity.depth = counter.get();
                if (!isCancelled2.get()) sizesActivity.runOnUiThread(new DeferredActionRunnable(sizesActivity, 0));
                else sizesActivity.finish();
                break;
            default:
                // expands folders into the list of media files
                MediaActivity mediaActivity = (MediaActivity) host;
                List<File> expandList = (List) primary;
                BiConsumer<String, Double> progressHandler3 = (BiConsumer) secondary;
                Supplier<Boolean> isCancelled3 = (Supplier) tertiary;

                var files = mediaActivity.files;
                // The shared list is refilled from scratch, so earlier contents never mix with new
                // ones.
                files.clear();
                // Each entry owns an equal share of progress: with 4 entries the unit is 0.25 and
                // entry 2 reports from 0.5 to 0.75. An empty list gives an infinite unit, but the
                // loop never runs, files stays empty and the activity finishes.
                final float progressUnit = 1f / expandList.size();
                for (int i = 0; i < expandList.size(); i++) {
                    final File f = expandList.get(i);
                    if (f.isDirectory()) {
                        // Folders expand to their media files, with directories dropped and each
                        // FileItem mapped to its File; plain files are kept as given.
                        files.addAll((Collection) FileUtils.searchFiles(null, f, BitmapLoader.mediaFilter(), SortOrder.PATH, i * progressUnit, progressUnit, progressHandler3, isCancelled3)
                                .stream().filter(new NotDirectoryFilter()).map(new FileMapper(5)).collect(Collectors.toList()));
                    } else {
                        files.add(f);
                    }
                }
                // Viewing starts only when the job was not cancelled and something was found.
                if (!isCancelled3.get() && !files.isEmpty()) mediaActivity.runOnUiThread(new MediaActionRunnable(mediaActivity, 2));
                else mediaActivity.finish();
                break;
        }
    }
}
