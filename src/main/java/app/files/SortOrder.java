/*
 * Sort choices for file lists, each pairing a label string with the comparator that listFiles and
 * searchFiles apply.
 */
package app.files;

import com.minetix.mediabrowser.R;

import java.util.Comparator;

public enum SortOrder {

    PATH_DIRS_FILES(R.string.sort_path_dirs_files, FileUtils.fileComparator),
    /**
     * Compares paths ignoring case.
     */
    PATH(R.string.sort_path, Comparator.comparing(FileItem::getPath, String.CASE_INSENSITIVE_ORDER)),
    DATE_ASC(R.string.sort_date_asc, Comparator.comparing(FileItem::getLastModified)),
    /**
     * Newest first; items with unreadable dates (0) come last.
     */
    DATE_DESC(R.string.sort_date_desc, Comparator.comparing(FileItem::getLastModified).reversed());

    public final int labelRes;
    public final Comparator<FileItem> comparator;

    SortOrder(int labelRes, Comparator<FileItem> comparator) {
        this.labelRes = labelRes;
        this.comparator = comparator;
    }
}
