/*
 * Orders two kinds of elements by mode: mode 0 sorts FolderSizeNode values by size with the
 * largest first, and any other mode sorts FileItem values with directories ahead of files and
 * names compared ignoring case.
 */
package app.common;

import app.files.FileItem;

import java.util.Comparator;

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

                // Sizes 10 and 5 give -1, which puts 10 first; equal sizes give 0.
                boolean leftIsLarger = rightNode.size < leftNode.size;

                // If the larger file is on the left, it must be marked as "lower"
                return leftIsLarger ? -1 : rightNode.size > leftNode.size ? 1 : 0;
            }
            default: {
                FileItem leftItem = (FileItem) left;
                FileItem rightItem = (FileItem) right;

                int result;
                if (leftItem.file.isDirectory() && !rightItem.file.isDirectory()) {
                    result = -1;
                } else if (!leftItem.file.isDirectory() && rightItem.file.isDirectory()) {
                    result = 1;
                } else {
                    // Reached only when both items are directories or neither is; for example
                    // "apple" sorts before "Banana".
                    result = leftItem.file.getName().compareToIgnoreCase(rightItem.file.getName());
                }

                return result;
            }
        }
    }
}
