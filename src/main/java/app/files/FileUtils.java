/*
 * Static helpers for browsing media files: size formatting, extension lookup, URI-to-file
 * resolution, filtered directory listing, storage volume discovery and a recursive, cancellable
 * name search. Listing and search share one filter, which drops names starting with a dot and
 * keeps directories plus files whose lowercased name ends in a given extension. Both sort their
 * result with the chosen SortOrder's comparator. uriToFile falls back to getStorageRoots when a
 * content query yields no path.
 */
package app.files;

import app.common.FileComparator;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.minetix.mediabrowser.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public abstract class FileUtils {

    public final static DecimalFormat sizeFormat = new DecimalFormat("#,###.##");
    public final static FileComparator fileComparator = new FileComparator(1);

    /**
     * Picks the largest binary unit the size reaches; with includeBytes the exact count follows in
     * parentheses, e.g. 1536 gives "1.5 kB (1,536)". Sizes below 1024 return the bare number with
     * no unit.
     */
    public static String formatSize(long size, boolean includeBytes) {
        NumberFormat format = sizeFormat;

        if (size < 1024) {
            return format.format(size);
        }

        if (size < 1024 * 1024) {
            return format.format(size / 1024f) + " kB" + (includeBytes ? " (" + format.format(size) + ")" : "");
        }

        if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024f * 1024)) + " MB" + (includeBytes ? " (" + format.format(size) + ")" : "");
        }

        return format.format(size / (1024f * 1024 * 1024)) + " GB" + (includeBytes ? " (" + format.format(size) + ")" : "");
    }

    /**
     * Returns the lowercased text after the last dot, or "" without a dot; "archive.tar.GZ" gives
     * "gz".
     */
    public static String getExtension(File file) {
        int pos = file.getName().lastIndexOf('.');
        return pos >= 0 ? file.getName().substring(pos + 1).toLowerCase() : "";
    }

    /**
     * Resolves file URIs directly and content URIs through the provider's DATA column, then
     * through a path search under the storage roots; other schemes give null.
     */
    public static File uriToFile(Context context, Uri uri) {
        if (uri.getScheme().equals("file")) {
            return new File(uri.getPath());
        }

        if (uri.getScheme().equals("content")) {
            File result = null;

            // A query failure is only logged, so the storage-root fallback below still runs.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    if (columnIndex >= 0) {
                        result = new File(cursor.getString(columnIndex));
                    }
                }
            } catch (Exception e) {
                Log.e("mediaBrowser", "Error converting URI to file", e);
            }

            // take file from storage root
            if (result == null) {
                // Roots are tried in map order, removable volumes before primary storage, and the
                // first existing match wins.
                Collection<File> roots = FileUtils.getStorageRoots(context).keySet();
                String relativePath = uri.getPath();

                // Drops one leading segment per pass, e.g. /external/DCIM/a.jpg tries
                // external/DCIM/a.jpg, then DCIM/a.jpg, then a.jpg; once no slash remains the loop
                // stops, leaving null.
                while (relativePath.length() > 0) {
                    String newRelativePath = relativePath;

                    int pos = relativePath.indexOf('/');
                    if (pos >= 0) {
                        newRelativePath = newRelativePath.substring(pos + 1);
                    }

                    for (File root : roots) {
                        File file = new File(root, newRelativePath);
                        if (file.exists()) {
                            return file;
                        }
                    }

                    if (pos < 0) {
                        break;
                    }
                    relativePath = newRelativePath;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Any IOException, such as a missing file, yields 0.
     */
    public static long lastModified(File file) {
        try {
            BasicFileAttributes attr = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            return attr.lastModifiedTime().toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    public static ArrayList<FileItem> listFiles(File folder, ArrayList<String> extensions, boolean folders, SortOrder sortOrder) {
        ArrayList<FileItem> result = new ArrayList<>();

        // Builds one alternation, e.g. [jpg, png] becomes .*\.jpg|.*\.png, matched against the
        // whole lowercased name; an empty list gives an empty pattern, so only directories pass.
        String regex = extensions.stream().map(s -> ".*\\." + s).collect(Collectors.joining("|"));

        // A null or unlistable folder gives an empty list.
        File[] files = folder != null ? folder.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                boolean isDirectory = f.isDirectory();

                if (!f.getName().startsWith(".") && (isDirectory || f.getName().toLowerCase().matches(regex))) {
                    // With folders false, directories are dropped; kept directories get ic_folder
                    // as icon, files 0.
                    if (folders || !isDirectory) {
                        FileItem fi = new FileItem(f, false, null, isDirectory ? R.drawable.ic_folder : 0, lastModified(f));
                        result.add(fi);
                    }
                }
            }
        }

        result.sort(sortOrder.comparator);
        return result;
    }

    /**
     * Keys keep insertion order, which uriToFile relies on when trying roots.
     */
    public static LinkedHashMap<File, FileItem> getStorageRoots(Context context) {
        LinkedHashMap<File, FileItem> result = new LinkedHashMap<>();

        // get roots of removable devices (SD cards); an unavailable volume comes as a null entry
        File[] roots = context.getExternalFilesDirs(null);
        if (roots != null) {
            for (File root : roots) {
                if (root != null && root.getParent() != null) {
                    // Turns the app-specific directory into its volume root, e.g. parent
                    // /storage/card/Android/data/<package> becomes /storage/card.
                    File file = new File(root.getParent().replace("/Android/data/", "").replace(context.getPackageName(), ""));
                    String label = context.getString(R.string.sdcard) + " (" + file.getName() + ")";
                    result.put(file, new FileItem(file, true, label, R.drawable.ic_sdcard, 0));
                }
            }
        }
        // get root of primary storage
        File primaryRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        String label = context.getResources().getString(R.string.internal_storage);
        // If primaryRoot equals a key added above, put replaces that value but LinkedHashMap keeps
        // the key's first position.
        result.put(primaryRoot, new FileItem(primaryRoot, true, label, R.drawable.ic_phone, 0));

        return result;
    }

    /**
     * relStart and relSize give this search's share of the progress range; a null text matches
     * every name that passes the extension filter. The recursion collects unsorted results, sorted
     * once here.
     */
    public static ArrayList<FileItem> searchFiles(String text, File startFolder, ArrayList<String> extensions, SortOrder sortOrder, double relStart, double relSize, BiConsumer<String, Double> searchFileProgress, Supplier<Boolean> searchFilesCanceled) {
        ArrayList<FileItem> result = new ArrayList<>();

        text = text == null ? null : text.toLowerCase();

        String regex = extensions.stream().map(s -> ".*\\." + s).collect(Collectors.joining("|"));

        searchDirectory(text, startFolder, startFolder, result, regex, searchFileProgress, searchFilesCanceled, relStart, relSize);

        result.sort(sortOrder.comparator);

        return result;
    }

    public static void searchDirectory(String text, File folder, File startFolder, ArrayList<FileItem> result, String regex, BiConsumer<String, Double> searchFileProgress, Supplier<Boolean> searchFilesCanceled, double relStart, double relSize) {
        // Polled once per directory on entry, so after a cancel a running loop still finishes its
        // entries but skips their subtrees.
        if (searchFilesCanceled.get()) {
            return;
        }

        // Reports the path relative to startFolder, empty for startFolder itself.
        searchFileProgress.accept(folder.getAbsolutePath().substring(startFolder.getAbsolutePath().length()), relStart);

        File[] files = folder.listFiles();
        if (files != null) {
            // Splits the progress range evenly: with relStart 0, relSize 1 and four entries, index
            // 2 recurses with start 0.5 and size 0.25.
            double relStep = relSize / files.length;

            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                boolean isDirectory = f.isDirectory();

                if (!f.getName().startsWith(".") && (isDirectory || f.getName().toLowerCase().matches(regex))) {

                    // Files match on their name without extension, directories on the full name.
                    int lastDotPos = isDirectory ? -1 : f.getName().lastIndexOf('.');
                    String name = lastDotPos >= 0 ? f.getName().substring(0, lastDotPos) : f.getName();

                    if (text == null || name.toLowerCase().contains(text)) {
                        FileItem fi = new FileItem(f, false, null, isDirectory ? R.drawable.ic_folder : 0, lastModified(f));
                        result.add(fi);
                    }
                }

                // Every directory is searched, hidden or not matching, so deeper matches are still
                // found.
                if (isDirectory) {
                    searchDirectory(text, f, startFolder, result, regex, searchFileProgress, searchFilesCanceled, i * relStep + relStart, relStep);
                }
            }
        }
    }
}
