package app.common;

import app.files.FileItem;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class FileCounter implements Consumer<FileItem> {

    public final AtomicInteger directories, files;

    public FileCounter(AtomicInteger counter0, AtomicInteger counter1) {
        directories = counter0;
        files = counter1;
    }

    @Override
    public void accept(FileItem i) {
        final File file = i.file;
        // An item with a null file counts as a file.
        final AtomicInteger counter = (file != null && file.isDirectory()) ? directories : files;
        counter.incrementAndGet();
    }
}
