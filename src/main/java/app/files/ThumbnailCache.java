/*
 * Wraps an LruCache whose size is counted in bitmap bytes. get and put both build the key as path
 * + ":" + length.
 */
package app.files;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails keyed by path and length, so a file whose length changed is loaded again. The least
 * recently used ones go first once an eighth of the heap is taken.
 */
public final class ThumbnailCache {
    public final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counting bytes turns the limit into a memory budget; for example, a 512×384
                    // RGB_565 thumbnail counts 393216.
                    return bitmap.getByteCount();
                }
            };

    public Bitmap get(String path, long length) {
        return cache.get(path + ":" + length);
    }

    public void put(String path, long length, Bitmap bitmap) {
        cache.put(path + ":" + length, bitmap);
    }
}
