package app.common;

import app.files.FileItem;

import java.util.Comparator;

/**
 * In mode 0 it sorts FolderSizeNode largest first. Any other mode puts directories before files
 * and then sorts by name.
 */
public final class FileComparator implements Comparator {
    public final int mode;

    public FileComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch(mode) {
            case 0: {
                FolderSizeNode leftNode = (FolderSizeNode) left;
                FolderSizeNode rightNode = (FolderSizeNode) right;

                boolean leftIsLarger = rightNode.size < leftNode.size;

                // If the larger file is on the left, it must be marked as "lower"
                return leftIsLarger ? -1 : rightNode.size > leftNode.size ? 1 : 0;
            }
            default: {
                FileItem left0 = (FileItem) left;
                FileItem right0 = (FileItem) right;

                int result;
                if (left0.file.isDirectory() && !right0.file.isDirectory()) {
                    result = -1;
                } else if (!left0.file.isDirectory() && right0.file.isDirectory()) {
                    result = 1;
                } else {
                    // Entries of the same kind compare by name, ignoring case, so "b.jpg" sorts
                    // before "C.jpg".
                    result = left0.file.getName().compareToIgnoreCase(right0.file.getName());
                }

                return result;
            }
        }
    }
}
