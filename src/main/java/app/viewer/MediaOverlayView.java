/*
 * Shows one image file inside a frame, placed by a single image matrix built from its EXIF
 * orientation, its zoom scale and its pan offsets. MediaActivity changes scale, offsets and
 * velocities from its gestures and then calls applyTransform. applyTransform clamps those values
 * so the image always fills or is centred in the view, and it recomputes the matrix from scratch.
 * Until imageSize is set, no transform is applied.
 */
package app.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Size;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.files.BitmapLoader;

import java.io.File;

/**
 * One media file on screen: its image, fitted to the view and turned by its EXIF orientation,
 * zoomed by scale and moved by the offsets. ImageLoader threads decode it, ImageLoadedUpdate shows
 * it, and AnimationTask glides it after a fling.
 */
public final class MediaOverlayView extends FrameLayout implements VisibilityToggle {
    public final File source;
    public final Handler handler;
    public final ImageView view;

    /** EXIF orientation of the loaded image; null until one is loaded. */
    public volatile Integer orientation;
    /** Size of the loaded bitmap as shown, width and height swapped for turned orientations. */
    public Size imageSize;
    /** Screen pixels per bitmap pixel; never below the scale that fits the view. */
    public float scale = 0;
    /**
     * Position of the scaled image's top-left corner in view pixels. It is at most 0 when the
     * image is larger than the view.
     */
    public float offsetX, offsetY;
    /**
     * Glide speed in pixels per 20 ms animation step, as set by MediaActivity.onFling.
     */
    public float velocityX, velocityY;
    public boolean touching, flinging;
    /**
     * Reload task held for this view, if one is set.
     */
    public AnimationTask pendingReload;

    public MediaOverlayView(Context context, File source, Handler handler) {
        super(context);
        this.source = source;
        this.handler = handler;
        view = new ImageView(context);
        // MATRIX scale type makes the ImageView draw exactly as the matrix from applyTransform
        // says.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the view laid out, so getWidth and fitScale stay valid
        // for hidden neighbours.
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    /**
     * The scale at which the whole image fits the view.
     */
    public float fitScale() {
        // Example: a 1080x1920 view and a 4000x3000 image give min(0.27, 0.64) = 0.27. Before an
        // image is known, or with a zero-sized view, this is 0.
        return imageSize == null ? 0 : Math.min((float) getWidth() / imageSize.getWidth(), (float) getHeight() / imageSize.getHeight());
    }

    public boolean isZoomed() {
        // The 1% margin stops rounding at the fit scale from counting as zoomed, which would turn
        // swipes into pans.
        return scale > fitScale() * 1.01f;
    }

    /**
     * Keeps the scale at least fitting and the image over the view (centred where it is smaller),
     * then shows it so.
     */
    public void applyTransform() {
        if (imageSize == null) {
            return;
        }
        scale = Math.max(scale, fitScale());
        final float width = imageSize.getWidth() * scale;
        final float height = imageSize.getHeight() * scale;
        // Example: a view 1080 wide and an image 2000 wide keep offsetX within -920 to 0. At 800
        // wide, the image is centred with offsetX = 140.
        offsetX = width <= getWidth() ? (getWidth() - width) / 2 : Math.min(0, Math.max(getWidth() - width, offsetX));
        offsetY = height <= getHeight() ? (getHeight() - height) / 2 : Math.min(0, Math.max(getHeight() - height, offsetY));
        final Matrix matrix = new Matrix();
        final float[] transform = orientation == null ? null : (float[]) BitmapLoader.transforms.get(orientation);
        if (transform != null) {
            // mirror, turn, then shift back by whole widths and heights of the turned image
            matrix.postScale(transform[0], transform[1]);
            matrix.postRotate(transform[2]);
            // imageSize already has the turned width and height, so these whole multiples bring
            // the turned bitmap back to positive coordinates.
            matrix.postTranslate(transform[3] * imageSize.getWidth(), transform[4] * imageSize.getHeight());
        }
        // Zoom and pan apply after the orientation fix, so they work in the displayed, turned
        // pixel space.
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        view.setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes fitScale and the clamping bounds, so the image is refitted.
        applyTransform();
    }
}
