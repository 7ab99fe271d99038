/*
 * Keeps FileItems whose file is not a directory; each item's file must be non-null.
 */
package app.common;

import app.files.FileItem;

import java.util.function.Predicate;

public final class NotDirectoryFilter implements Predicate<FileItem> {

    @Override
    public boolean test(FileItem item) {
        return !item.file.isDirectory();
    }
}
