/*
 * Holds one listing entry's file, display name, icon resource and modification time. getPath
 * returns the absolute path, and the time is returned as given rather than read from the file.
 */
package app.files;

import java.io.File;

/**
 * One entry of a listing: a file or folder, a storage root or a shortcut.
 */
public final class FileItem {
    public final File file;
    public final boolean builtIn;
    public final String displayName;
    public final int iconRes;
    public final long lastModified;

    public FileItem(File file, boolean builtIn, String displayName, int iconRes, long lastModified) {
        this.file = file;
        this.builtIn = builtIn;
        this.displayName = displayName;
        this.iconRes = iconRes;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public long getLastModified() {
        return lastModified;
    }
}
