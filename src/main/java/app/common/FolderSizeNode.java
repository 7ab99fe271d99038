/*
 * Holds one entry in a size tree: its File, a mutable size total that starts at zero, and its
 * child nodes.
 */
package app.common;

import java.io.File;
import java.util.ArrayList;

public final class FolderSizeNode {
    public final ArrayList<FolderSizeNode> children = new ArrayList<>();

    public final File file;

    public long size = 0;

    public FolderSizeNode(File file) {
        this.file = file;
    }
}
