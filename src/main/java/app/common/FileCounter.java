/*
 * Counts FileItems into two shared AtomicIntegers, one for directories and one for everything
 * else.
 */
package app.common;

import app.files.FileItem;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class FileCounter implements Consumer<FileItem> {

    public final AtomicInteger directories, files;

    public FileCounter(AtomicInteger directories, AtomicInteger files) {
        this.directories = directories;
        this.files = files;
    }

    @Override
    public void accept(FileItem item) {
        final File file = item.file;
        // An item with a null file counts as a file, not a directory.
        final AtomicInteger counter = (file != null && file.isDirectory()) ? directories : files;
        counter.incrementAndGet();
    }
}
