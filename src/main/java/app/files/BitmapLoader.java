/*
 * Decodes media files into bitmaps. decodeBitmap takes either a video frame or a sampled image,
 * optionally turned, using sampleSize for the scale and readOrientation with the transforms table
 * for the turn. loadThumbnail and load are presets of decodeBitmap, and load also reads panorama
 * angles from the XMP through MetadataReader. The extension tables decide both what counts as a
 * video and what mediaFilter lists, and toContentUri looks a file up in the MediaStore.
 */
package app.files;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.util.Size;

import app.exif.ExifTag;
import app.exif.ValueLabels;
import metadata.MetadataReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Decodes images, video frames and panoramas, and knows the media types by file extension.
 */
public abstract class BitmapLoader {
    /** Image MIME types by extension. */
    public static final Map mimeTypes = new ValueLabels(12);
    /** Video MIME types by extension; looked up before mimeTypes. */
    public static final Map mimeTypeOverrides = new ValueLabels(13);
    /** Scale, rotation and shift that show an image upright, by EXIF orientation. */
    public static final Map transforms = new ValueLabels(14);

    /**
     * The lowercase extensions of every image and video type.
     */
    public static ArrayList<String> mediaFilter() {
        // Image extensions come first, then video ones. An extension present in both tables would
        // appear twice.
        final ArrayList<String> extensions = new ArrayList<>(mimeTypes.keySet());
        extensions.addAll(mimeTypeOverrides.keySet());
        return extensions;
    }

    public static boolean isVideo(File file) {
        // Decided by the extension alone, so a video file without a video extension goes down the
        // image path.
        return mimeTypeOverrides.containsKey(FileUtils.getExtension(file));
    }

    /**
     * The MediaStore Uri of the file, or its file Uri when the MediaStore does not hold it.
     */
    public static Uri toContentUri(Context context, File file) {
        // Videos are looked up in the video table and all other files in the images table.
        final Uri table = isVideo(file) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            // A null cursor, which try-with-resources does not try to close, or a cursor with no
            // row falls through to the file Uri below. When several rows match, only the first id
            // is used.
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * A small upright image of the file: a video's first frame, or the image turned by its EXIF
     * orientation.
     */
    public static Pair<?, Bitmap> loadThumbnail(Context context, File file) {
        // With high quality off, the bitmap uses RGB_565, which takes half the bytes of ARGB_8888.
        // The 512 bound applies to both sides, before turning.
        return decodeBitmap(file, 512, 512, false, true);
    }

    /**
     * Decodes the file sampled down by powers of two to fit the bounds. The result is
     * ((full size, EXIF orientation), bitmap); the bitmap is turned upright only when turn is set.
     * Null when the file cannot be decoded.
     */
    public static Pair<Pair<Size, Integer>, Bitmap> decodeBitmap(File file, int maxWidth, int maxHeight,
                                                                   boolean highQuality, boolean turn) {
        // Videos bypass BitmapFactory: the first frame is fetched at full size and then scaled.
        // Their orientation is always reported as 1, and turn has no effect on them.
        if (isVideo(file)) {
            Bitmap frame = null;
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(file.getAbsolutePath());
                frame = retriever.getFrameAtTime(0);
            } catch (Exception e) {
                Log.e("mediaBrowser", "Error reading video frame", e);
            }
            if (frame == null) {
                return null;
            }
            final Size size = new Size(frame.getWidth(), frame.getHeight());
            // Example: a 1920×1080 frame with 512×512 bounds gives a sample of 4, so the frame is
            // scaled to 480×270.
            final int sample = sampleSize(size.getWidth(), size.getHeight(), maxWidth, maxHeight);
            if (sample > 1) {
                // Math.max keeps each side at least 1 pixel, because createScaledBitmap rejects
                // sizes of zero or less.
                frame = Bitmap.createScaledBitmap(frame, Math.max(1, size.getWidth() / sample),
                        Math.max(1, size.getHeight() / sample), true);
            }
            return new Pair<>(new Pair<>(size, 1), frame);
        }
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the header to learn the size and allocates no pixels, so the
        // sample can be chosen before the real decode.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        // A size of zero or less means no image header could be read from the file.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
        // ARGB_8888 keeps full colour and alpha at 4 bytes per pixel; RGB_565 uses 2 bytes per
        // pixel.
        options.inPreferredConfig = highQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        // The orientation is read whether or not the bitmap is turned, so callers that turn it
        // themselves still get it.
        final int orientation = readOrientation(file);
        if (turn) {
            final float[] transform = (float[]) transforms.get(orientation);
            if (transform != null) {
                final Matrix matrix = new Matrix();
                // The entry is read as scale x, scale y, then degrees. Scaling is applied before
                // rotation, so a negative scale mirrors the image before it turns.
                matrix.postScale(transform[0], transform[1]);
                matrix.postRotate(transform[2]);
                // An orientation without an entry in the table leaves the decoded bitmap as it is.
                // Passing true as the filter argument smooths the transformed pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        // The size returned is the file's full size from the bounds pass, unsampled and unturned,
        // not the size of the bitmap.
        return new Pair<>(new Pair<>(new Size(bounds.outWidth, bounds.outHeight), orientation), bitmap);
    }

    /**
     * The smallest power of two that brings the size within the bounds (at most 1024).
     */
    public static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        // Example: 4000×3000 into 512×512 tries 1, 2 and 4, then stops at 8, where 500×375 fits.
        // The cap ends the loop even when the bounds are 0, which gives 1024.
        while (sample < 1024 && (width / sample > maxWidth || height / sample > maxHeight)) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The EXIF orientation, 1 (upright) when there is none.
     */
    public static int readOrientation(File file) {
        try {
            // Only ORIENTATION is requested, and the result is looked up by the tag itself.
            final Object value = MetadataReader.readExifTags(file, Collections.singletonList(ExifTag.ORIENTATION))
                    .get(ExifTag.ORIENTATION);
            // A missing tag and a value of another type both give 1. Only IOException is caught
            // here.
            return value instanceof Integer ? (Integer) value : 1;
        } catch (IOException e) {
            Log.e("mediaBrowser", "Error reading EXIF orientation", e);
            return 1;
        }
    }

    /**
     * The rdf:Description that holds the GPano panorama attributes, or null.
     */
    public static Element readPanoramaDescription(File file) throws IOException {
        final Document document = MetadataReader.readXmpDocument(file);
        // Without an XMP document there is nothing to search, so null is returned at once.
        return document == null ? null : MetadataReader.findPanoramaDescription(MetadataReader.findRdfRoot(document));
    }

    /**
     * Loads a panorama upright within the bounds, with the angles it covers in degrees: left and
     * right longitude, top and bottom latitude (-180, -90, 180, 90 for a full sphere). The angles
     * come from the GPano XMP; without it the image spans 360 degrees around and as much up and down
     * as its shape gives, centred on the horizon.
     */
    public static Pair<RectF, Bitmap> load(File file, int maxWidth, int maxHeight) {
        // Decodes in full colour and upright. If that gives null, the method ends here, before any
        // XMP is read.
        final Pair<Pair<Size, Integer>, Bitmap> decoded = decodeBitmap(file, maxWidth, maxHeight, true, true);
        if (decoded == null) {
            return null;
        }
        final Bitmap bitmap = decoded.second;
        try {
            final Element description = readPanoramaDescription(file);
            // Example: a full panorama of 8000×4000 with a crop of 8000×2000 at left 0, top 1000
            // gives -180, -45, 180, 45. The top edge gets the smaller latitude.
            if (description != null) {
                final float fullWidth = Float.parseFloat(MetadataReader.getPanoramaAttribute(description, "FullPanoWidthPixels"));
                final float fullHeight = Float.parseFloat(MetadataReader.getPanoramaAttribute(description, "FullPanoHeightPixels"));
                final float width = Float.parseFloat(MetadataReader.getPanoramaAttribute(description, "CroppedAreaImageWidthPixels"));
                final float height = Float.parseFloat(MetadataReader.getPanoramaAttribute(description, "CroppedAreaImageHeightPixels"));
                final float left = Float.parseFloat(MetadataReader.getPanoramaAttribute(description, "CroppedAreaLeftPixels"));
                final float top = Float.parseFloat(MetadataReader.getPanoramaAttribute(description, "CroppedAreaTopPixels"));
                return new Pair<>(new RectF(left / fullWidth * 360 - 180, top / fullHeight * 180 - 90,
                        (left + width) / fullWidth * 360 - 180, (top + height) / fullHeight * 180 - 90), bitmap);
            }
        } catch (IOException | NumberFormatException e) {
            // Unreadable XMP or a malformed number is logged, and the shape-based fallback below
            // is used instead.
            Log.e("mediaBrowser", "Error reading panorama XMP", e);
        }
        // Example: a 4000×1000 bitmap gives a span of 90, so the angles are -180, -45, 180, 45.
        // Any image whose height is at least half its width is capped at 180.
        final float span = Math.min(180, 360f * bitmap.getHeight() / bitmap.getWidth());
        return new Pair<>(new RectF(-180, -span / 2, 180, span / 2), bitmap);
    }
}
