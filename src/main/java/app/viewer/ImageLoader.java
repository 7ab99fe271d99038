/*
 * Decodes owner.source on the calling thread, passing 4096 or 1024 as both size limits depending
 * on highQuality, and posts the result to owner.handler.
 */
package app.viewer;

import android.util.Pair;

import app.files.BitmapLoader;

public final class ImageLoader implements Runnable {
    public final MediaOverlayView owner;
    public final boolean highQuality;

    public ImageLoader(MediaOverlayView owner, boolean highQuality) {
        this.owner = owner;
        this.highQuality = highQuality;
    }

    @Override
    public void run() {
        Pair pair = BitmapLoader.decodeBitmap(owner.source, highQuality ? 4096 : 1024, highQuality ? 4096 : 1024, highQuality, false);
        // A null decode posts nothing, so the view keeps its current bitmap.
        if (pair != null) {
            // Orientation is stored before posting because ImageLoadedUpdate reads it to decide
            // whether to swap the size.
            owner.orientation = (Integer) ((Pair) pair.first).second;
            // Update UI on main thread
            owner.handler.post(new ImageLoadedUpdate(owner, highQuality, pair));
        }
    }
}
