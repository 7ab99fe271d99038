/*
 * Applies a decoded bitmap to a MediaOverlayView: stores its size, swapped for turned
 * orientations, rescales so the displayed width stays the same, then applies the transform and
 * sets the bitmap.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.util.Pair;
import android.util.Size;

public final class ImageLoadedUpdate implements Runnable {
    public final Pair decoded;
    public final MediaOverlayView owner;

    public ImageLoadedUpdate(MediaOverlayView owner, boolean highQuality, Pair decoded) {
        this.owner = owner;
        this.decoded = decoded;
    }

    @Override
    public void run() {
        Size oldSize = owner.imageSize;
        Size newSize = new Size(((Bitmap) decoded.second).getWidth(), ((Bitmap) decoded.second).getHeight());

        owner.imageSize = newSize;
        Integer orientation = owner.orientation;
        // orientations from 5 on turn the image by 90 or 270 degrees, so width and height swap
        owner.imageSize = orientation != null && orientation >= 5 ? new Size(newSize.getHeight(), newSize.getWidth()) : newSize;
        if (oldSize != null && oldSize.getWidth() > 0) {
            // For example, a 1024-wide preview replaced by a 4096-wide image multiplies scale by
            // 0.25, so the on-screen size stays the same.
            owner.scale *= (float) oldSize.getWidth() / owner.imageSize.getWidth();
        }
        // The transform is applied with the new size and scale before the bitmap is set.
        owner.applyTransform();
        owner.setImageBitmap((Bitmap) decoded.second);
    }
}
