/*
 * Shows one media file at a time from a list of files, with decoded neighbours kept beside it for
 * swiping. loadMedia builds the list either from a slideshow extra or from the folder of the
 * intent's file. showMedia and switchImage then set the shown overlay and reset the neighbours.
 * Touch events go to a ScaleGestureDetector and a GestureDetector. Their callbacks change either
 * the swipe offset or the shown image's scale, offsets and fling speed. A Timer runs AnimationTask
 * every 20 ms on its own thread to settle swipes and glide flings, so the flags it reads are
 * shared across threads.
 */
package com.minetix.mediabrowser;

import app.common.ActivityActionConsumer;
import app.common.AnimationTask;
import app.common.ClickToConsumerListener;
import app.common.FileMapper;
import app.common.MediaActionRunnable;
import app.common.TaskFactory;
import app.exif.ExifTag;
import app.files.AppUtils;
import app.files.BitmapLoader;
import app.files.DateFormats;
import app.files.FileUtils;
import app.files.NoOpTagHandler;
import app.files.ResourceImageGetter;
import app.files.SortOrder;
import app.ui.NoOpClickListener;
import app.ui.TableView;
import app.viewer.HistogramView;
import app.viewer.ImageLoader;
import app.viewer.MediaOverlayView;
import app.viewer.ModeClickListener;
import app.viewer.VisibilityToggle;
import metadata.MetadataReader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.stream.Collectors;

/**
 * Shows one image full screen. A swipe moves to the previous or next media file of the folder (or
 * of the slideshow), a pinch zooms, a drag pans a zoomed image and a fling glides it, a tap toggles
 * full screen. Panoramas and videos get a button that opens them in their own viewer. The
 * animation timer runs only between onResume and onPause.
 */
public class MediaActivity extends Activity
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Main-thread handler. The overlays get it, and taps post the full-screen toggle through it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The media files in display order. currentIndex points at the shown one.
     */
    public final ArrayList<File> files = new ArrayList<>();
    public int currentIndex = 0;
    /** The image shown now; prevImage and nextImage are its preloaded neighbours, or null. */
    public VisibilityToggle overlay;
    public MediaOverlayView prevImage, nextImage;
    public FrameLayout imageContainer;
    public Button openButton;
    /** 1 image, 2 panorama (GPano XMP), 3 video. */
    public int mediaType = 1;
    public boolean fullscreen = false;
    /**
     * Non-null while a toggle is posted, so a second tap before it runs posts nothing more.
     */
    public Runnable pendingFullscreenToggle;

    /** Horizontal shift of the shown image while swiping, and the release speed. */
    public float swipeOffset, swipeVelocity;
    /**
     * The allowed flags are set on ACTION_DOWN. swipeActive marks that a drag has actually moved
     * the image sideways.
     */
    public boolean swipeActive, swipePrevAllowed, swipeNextAllowed;
    /** Set while a released swipe settles; the timer steps it until it arrives. */
    public volatile boolean showTransient;

    public Timer timer;
    public SortOrder sortMode;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. The overlay action bar floats
        // over the image instead of shrinking it.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        final ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // Half-transparent black, so the image shows through the bar.
        ab.setBackgroundDrawable(new ColorDrawable(0x80000000));
        // Same preference key as the file browser, so neighbours follow the order the grid showed.
        sortMode = SortOrder.valueOf((String) AppUtils.getPreference(this, "fileSortMode", SortOrder.PATH_DIRS_FILES.name()));

        imageContainer = new FrameLayout(this);
        imageContainer.setBackgroundColor(Color.BLACK);
        openButton = new Button(this);
        // Shown by showCurrent only for panoramas and videos.
        openButton.setVisibility(View.GONE);
        openButton.setOnClickListener(new ClickToConsumerListener(new ActivityActionConsumer(this, 1)));
        final FrameLayout rootView = new FrameLayout(this);
        rootView.addView(imageContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(openButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(rootView);

        gestureDetector = new GestureDetector(this, this);
        scaleDetector = new ScaleGestureDetector(this, this);

        // Loads now only when no permission request is pending. Otherwise
        // onRequestPermissionsResult loads.
        if (!AppUtils.requestStoragePermissions(this)) {
            loadMedia();
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                                 final int[] grantResults) {
        loadMedia();
    }

    /**
     * A slideshow expands its files and folders behind the progress dialog; otherwise the data
     * Uri's file shows among its folder's media files.
     */
    public final void loadMedia() {
        if (getIntent().hasExtra("slideshowFiles")) {
            // The list is built behind a progress dialog by the task from TaskFactory with mode 2.
            MetadataReader.showProgressDialog(this, getString(R.string.loading),
                    new TaskFactory(this, getIntent().getSerializableExtra("slideshowFiles"), 2));
            return;
        }
        // The data Uri may not resolve to a file, in which case the toast is shown and the screen
        // closes.
        final File file = getIntent().getData() != null ? FileUtils.uriToFile(this, getIntent().getData()) : null;
        if (file != null) {
            showMedia(file);
        } else {
            Toast.makeText(this, R.string.no_file, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Shows the file among the media files of its folder, or with null the current one of files.
     */
    public final void showMedia(final File file) {
        if (file != null) {
            files.clear();
            // Lists the parent folder's media files in the chosen order, each mapped through
            // FileMapper(3).
            files.addAll((Collection) FileUtils.listFiles(file.getParentFile(), BitmapLoader.mediaFilter(), false, sortMode)
                    .stream().map(new FileMapper(3)).collect(Collectors.toList()));
            // indexOf relies on File.equals, which compares paths. A file that is missing from the
            // list, for example one excluded by the filter, is put first so that it still shows.
            currentIndex = files.indexOf(file);
            if (currentIndex < 0) {
                files.add(0, file);
                currentIndex = 0;
            }
        }
        // Drops the old overlay and both neighbours before the new image is added.
        imageContainer.removeAllViews();
        prevImage = null;
        nextImage = null;
        // With a null file, the list and index stay as they are and only the views are rebuilt.
        overlay = loadImage(files.get(currentIndex), true, false);
        showCurrent();
        new MediaActionRunnable(this, 1).run();
    }

    /**
     * Adds a view for the file (behind the others for a neighbour) and starts decoding it.
     */
    public final MediaOverlayView loadImage(final File file, final boolean visible, final boolean behind) {
        final MediaOverlayView view = new MediaOverlayView(this, file, handler);
        view.setVisible(visible);
        // Index 0 puts a neighbour under the shown image, so it cannot cover it before the swipe
        // moves it into view.
        imageContainer.addView(view, behind ? 0 : imageContainer.getChildCount(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Each image decodes on its own new thread. The overlay stays blank until the decode
        // finishes.
        new Thread(new ImageLoader(view, false), "ImageLoadingThread").start();
        return view;
    }

    /**
     * Title, media type and open button of the current file.
     */
    public final void showCurrent() {
        final File file = files.get(currentIndex);
        setTitle(file.getName());
        final boolean video = BitmapLoader.isVideo(file);
        boolean panorama = false;
        try {
            // Only non-videos are checked. A read error leaves the file treated as a plain image.
            panorama = !video && BitmapLoader.readPanoramaDescription(file) != null;
        } catch (IOException e) {
            Log.e("mediaBrowser", "Error reading XMP", e);
        }
        mediaType = video ? 3 : panorama ? 2 : 1;
        openButton.setTag(file);
        // The label is set even when the button stays hidden.
        openButton.setText(mediaType == 2 ? R.string.panorama : R.string.video);
        openButton.setVisibility(mediaType > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes the neighbour the shown image after a swipe; direction is -1 for the previous one.
     */
    public final void switchImage(final MediaOverlayView image, final int direction) {
        // The caller must pass the neighbour on that side, so that the index and the view stay in
        // step.
        currentIndex += direction;
        // The chosen neighbour is kept and becomes the shown image. Every other view is removed.
        for (MediaOverlayView view : new MediaOverlayView[]{(MediaOverlayView) overlay, prevImage, nextImage}) {
            if (view != null && view != image) {
                imageContainer.removeView(view);
            }
        }
        overlay = image;
        prevImage = null;
        nextImage = null;
        swipeOffset = 0;
        swipeVelocity = 0;
        // Puts the new image back at offset 0 with no neighbour showing.
        updateSwipeOffset(0);
        showCurrent();
        new MediaActionRunnable(this, 1).run();
    }

    /**
     * Moves swipeOffset one step toward x; true once it is there, which ends the settle.
     */
    public final boolean animateSwipeTo(final int x) {
        // Example: in a 1080-wide container the step is 135 px per 20 ms tick. From 500 toward 0
        // the offset goes to 365, 230 and 95, then snaps to 0 on the fourth call. The minimum of 1
        // keeps a zero-width container moving.
        final float step = Math.max(1, imageContainer.getWidth() / 8f);
        if (Math.abs(x - swipeOffset) <= step) {
            swipeOffset = x;
            // Ends the settle, so the timer stops stepping.
            showTransient = false;
            return true;
        }
        swipeOffset += Math.signum(x - swipeOffset) * step;
        return false;
    }

    /**
     * Places the shown image at the offset and its neighbours beside it.
     */
    public final void updateSwipeOffset(final int offset) {
        ((View) overlay).setTranslationX(offset);
        final int width = imageContainer.getWidth();
        if (prevImage != null) {
            prevImage.setTranslationX(offset - width);
            prevImage.setVisible(offset > 0);
        }
        if (nextImage != null) {
            nextImage.setTranslationX(offset + width);
            nextImage.setVisible(offset < 0);
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        final MediaOverlayView view = (MediaOverlayView) overlay;
        // Until an image exists, touches go to the default handling.
        if (view == null) {
            return super.onTouchEvent(event);
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.touching = true;
            // A new touch stops any glide and any leftover swipe speed.
            view.flinging = false;
            swipeVelocity = 0;
            // A zoomed image pans instead of swiping.
            swipePrevAllowed = swipeNextAllowed = !view.isZoomed();
        }
        // The scale detector runs first, so isInProgress is already up to date when the gesture
        // detector calls onScroll.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.touching = false;
            if (swipeActive) {
                // Only a released swipe starts the settle. A pan simply stops.
                showTransient = true;
            }
        }
        return true;
    }

    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        final MediaOverlayView view = (MediaOverlayView) overlay;
        // Two-finger moves during a pinch neither pan nor swipe.
        if (scaleDetector.isInProgress()) {
            return true;
        }
        if (swipePrevAllowed || swipeNextAllowed) {
            swipeActive = true;
            // distanceX is the previous x minus the current x, so subtracting it moves the image
            // with the finger.
            swipeOffset -= distanceX;
            updateSwipeOffset((int) swipeOffset);
        } else {
            view.offsetX -= distanceX;
            view.offsetY -= distanceY;
            // applyTransform clamps the new offsets, so a pan stops at the image edges.
            view.applyTransform();
        }
        return true;
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        final MediaOverlayView view = (MediaOverlayView) overlay;
        if (swipeActive) {
            // Example: a 3000 px/s swipe gives a velocity of 30.
            swipeVelocity = velocityX / 100;
        } else {
            // pixels per second to pixels per 20 ms timer step
            view.velocityX = velocityX / 50;
            // Example: 2500 px/s becomes 50 px per step.
            view.velocityY = velocityY / 50;
            view.flinging = true;
        }
        return true;
    }

    @Override
    public final boolean onSingleTapUp(final MotionEvent e) {
        // Repeated taps collapse into one posted toggle.
        if (pendingFullscreenToggle == null) {
            pendingFullscreenToggle = new MediaActionRunnable(this, 0);
            handler.post(pendingFullscreenToggle);
        }
        return true;
    }

    @Override
    public final boolean onDown(final MotionEvent e) {
        return true;
    }

    @Override
    public final void onShowPress(final MotionEvent e) {
    }

    @Override
    public final void onLongPress(final MotionEvent e) {
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector detector) {
        final MediaOverlayView view = (MediaOverlayView) overlay;
        // Example: scale 0.5 and a factor of 1.2 give 0.6. A result below the fit scale is raised
        // to it, so pinching in never shrinks the image past fitting.
        final float scale = Math.max(view.scale * detector.getScaleFactor(), view.fitScale());
        // The point under the fingers stays where it is.
        final float ratio = scale / view.scale;
        // With ratio 1.2, focus 500 and offsetX 100, the new offsetX is 500 - 400*1.2 = 20, which
        // keeps the image pixel under the focus in place.
        view.offsetX = detector.getFocusX() - (detector.getFocusX() - view.offsetX) * ratio;
        view.offsetY = detector.getFocusY() - (detector.getFocusY() - view.offsetY) * ratio;
        view.scale = scale;
        view.applyTransform();
        return true;
    }

    @Override
    public final boolean onScaleBegin(final ScaleGestureDetector detector) {
        // Returning false ignores the pinch until an image exists.
        return overlay != null;
    }

    @Override
    public final void onScaleEnd(final ScaleGestureDetector detector) {
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.media_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (overlay == null) {
            // Menu actions that need an image do nothing until one is shown.
            return true;
        } else if (itemId == R.id.btnInfo) {
            showInfo();
        } else if (itemId == R.id.btnHistogram) {
            showHistogram();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * A table of the file's name, path, size, date and resolution, then its EXIF tags.
     */
    public final void showInfo() {
        final File file = files.get(currentIndex);
        final LinkedHashMap<Object, Object> rows = new LinkedHashMap<>();
        rows.put(getString(R.string.name), file.getName());
        rows.put(getString(R.string.path), file.getAbsolutePath());
        rows.put(getString(R.string.size), FileUtils.formatSize(file.length(), true));
        rows.put(getString(R.string.date), DateFormats.dateFormat.format(new Date(file.lastModified())));
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode reads the size without allocating pixels. If the file cannot be
        // decoded, outWidth stays at or below 0 and the resolution row is left out.
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth > 0) {
            rows.put(getString(R.string.resolution), bounds.outWidth + " x " + bounds.outHeight);
        }
        try {
            // Tags come back keyed by ExifTag, in the map's own order, and are appended after the
            // file rows.
            final Map<?, ?> tags = MetadataReader.readExifTags(file, null);
            for (Map.Entry<?, ?> entry : tags.entrySet()) {
                final ExifTag tag = (ExifTag) entry.getKey();
                final Object value = entry.getValue();
                // LONG values come as Long; the label tables have Integer keys.
                final Object label = tag.labels.get(value instanceof Long ? (int) (long) (Long) value : value);
                // A label that is an Integer is a string resource id. Otherwise the raw value is
                // shown.
                rows.put(getString(tag.labelResId), label instanceof Integer ? getString((Integer) label) : AppUtils.toDisplayString(value));
            }
            final PointF location = MetadataReader.getGpsLocation(tags);
            if (location != null) {
                // y goes first, in the latitude slot of the geo: URI.
                final String position = location.y + "," + location.x;
                // The img source is the drawable's resource id, which is handed to
                // ResourceImageGetter together with an icon size of 3 mm.
                rows.put(getString(R.string.location), Html.fromHtml("<img src=\"" + R.drawable.ic_compass + "\"/> <a href=\"geo:"
                                + position + "?q=" + position + "\">" + position + "</a>", Html.FROM_HTML_MODE_LEGACY,
                        new ResourceImageGetter(this, AppUtils.mmToPixels(this, 3)), new NoOpTagHandler()));
            }
        } catch (IOException e) {
            Log.e("mediaBrowser", "Error reading EXIF", e);
        }
        // Each name and value pair goes through FileMapper(4) to become one table row.
        final List contents = (List) rows.entrySet().stream().map(new FileMapper(4)).collect(Collectors.toList());
        // The label column is 120 wide. The value column has no fixed width.
        final TableView table = new TableView(this, contents, Arrays.asList(120, null),
                Arrays.asList(android.R.style.TextAppearance_Material_Body2, android.R.style.TextAppearance_Material_Body1));
        new AlertDialog.Builder(this).setTitle(R.string.info).setView(table)
                .setPositiveButton(android.R.string.ok, new NoOpClickListener()).show();
    }

    /**
     * The histogram of the shown image, with buttons that switch to the waveform and back.
     */
    public final void showHistogram() {
        final Drawable drawable = ((MediaOverlayView) overlay).view.getDrawable();
        // Any drawable that is not a bitmap, including no drawable at all, gives the histogram a
        // null bitmap.
        final Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        final HistogramView histogram = new HistogramView(this, bitmap);
        histogram.setMinimumHeight(AppUtils.mmToPixels(this, 40));
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.histogram).setView(histogram)
                .setPositiveButton(R.string.histogram, null).setNeutralButton(R.string.waveform, null).create();
        dialog.show();
        // Set after show, so the buttons switch the mode without closing the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ModeClickListener(histogram, dialog, 0));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new ModeClickListener(histogram, dialog, 1));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A cancelled Timer cannot schedule again, so each resume makes a new one.
        timer = new Timer();
        // Runs at once and then every 20 ms, the step that onFling's velocity conversion assumes.
        timer.scheduleAtFixedRate(new AnimationTask(this, 0), 0, 20);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cancelling stops the animation while the screen is paused. onResume makes a new timer.
        timer.cancel();
        timer = null;
    }
}
