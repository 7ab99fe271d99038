/*
 * Robolectric tests drive MediaActivity through real intents and then read its overlay view's
 * bitmap, scale and offsets directly. Before each test, three JPEGs are written into Storage's
 * root. The helpers open the activity on a file URI, fetch the shown overlay and read its decoded
 * bitmap, and `drag` feeds synthetic touches into `onTouchEvent`. Tests poll with
 * `Storage.waitFor` while background decoding runs, and advance the main looper to release posted
 * or delayed work such as the full-quality reload and the fullscreen toggle. NATIVE graphics mode
 * makes bitmaps and canvas drawing produce real pixels, which the histogram test samples.
 */
package com.minetix.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.files.AppUtils;
import app.viewer.DisplayMode;
import app.viewer.HistogramView;
import app.viewer.MediaOverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaActivityTest {
    File root, a, b, c;

    /**
     * Runs before every test. The small files `a` and `c` are 64x48, while `b` is 2048x1536, large
     * enough that the viewer first shows a half-width decode. Distinct colours keep the three
     * files apart.
     */
    @Before
    public void files() throws Exception {
        root = Storage.root();
        a = Storage.jpeg(root, "a.jpg", 64, 48, Color.RED);
        b = Storage.jpeg(root, "b.jpg", 2048, 1536, Color.GREEN);
        c = Storage.jpeg(root, "c.jpg", 64, 48, Color.BLUE);
    }

    /**
     * `setup()` runs create, start and resume, so the returned activity has already started
     * loading the file passed as intent data.
     */
    static MediaActivity view(File file) {
        return Robolectric.buildActivity(MediaActivity.class, new Intent().setData(Uri.fromFile(file))).setup().get();
    }

    static MediaOverlayView shown(MediaActivity activity) {
        return (MediaOverlayView) activity.overlay;
    }

    /**
     * Returns null while the ImageView still has no drawable, which is what lets `waitFor` poll
     * it. The cast expects the drawable to be a BitmapDrawable.
     */
    static Bitmap bitmap(MediaOverlayView view) {
        return view.view.getDrawable() == null ? null : ((BitmapDrawable) view.view.getDrawable()).getBitmap();
    }

    @Test
    public void imageShowsFittedFirstSmallThenFull() throws Exception {
        final MediaActivity activity = view(b);
        assertEquals("b.jpg", activity.getTitle().toString());
        final MediaOverlayView view = shown(activity);
        Storage.waitFor(() -> bitmap(view) != null);
        // The first decode of the 2048-wide `b` is half size: 1024.
        assertEquals(1024, bitmap(view).getWidth());
        final float fitted = 1024 * view.scale;
        // The scale fits the 1024x768 preview inside the view by taking the smaller of the two
        // ratios, so the whole image stays visible.
        assertEquals(Math.min(view.getWidth() / 1024f, view.getHeight() / 768f), view.scale, 1e-4);
        // the full-quality decode follows 250 ms later and keeps the shown size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Storage.waitFor(() -> bitmap(view).getWidth() == 2048);
        // When the 2048-wide bitmap replaces the preview, the scale halves, so 2048 * scale still
        // equals the 1024 * scale shown before.
        assertEquals(fitted, 2048 * view.scale, 0.01);
        assertNull(view.pendingReload);
    }

    @Test
    public void exifOrientationTurnsTheImage() throws Exception {
        // Gives `a` an EXIF orientation entry of 6, which the viewer must read back as
        // `orientation` 6 with width and height swapped.
        Storage.app1(a, Storage.exif(new Object[][]{{0x112, 3, 1, Storage.shorts(6)}}, null));
        final MediaOverlayView view = shown(view(a));
        Storage.waitFor(() -> bitmap(view) != null);
        assertEquals(6, (int) view.orientation);
        assertEquals(new Size(48, 64), view.imageSize);
        // rotated 90 degrees clockwise: the bitmap's top-left corner lands at the right
        final float[] corner = {0, 0};
        view.view.getImageMatrix().mapPoints(corner);
        // After the turn, the mapped corner's x equals offsetX plus the rotated width, 48 * scale.
        assertEquals(view.offsetX + 48 * view.scale, corner[0], 0.5);
    }

    /**
     * Sends one DOWN, ten evenly spaced MOVEs and one UP along y = 200 over `millis` ms. The
     * duration sets the speed: 250 px over 1000 ms is a slow drag, while 100 px over 50 ms arrives
     * at 10 px per 5 ms and counts as a fling.
     */
    static void drag(MediaActivity activity, float fromX, float toX, long millis) {
        final long time = android.os.SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int step = 1; step <= 10; step++) {
            activity.onTouchEvent(MotionEvent.obtain(time, time + millis * step / 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, 200, 0));
        }
        activity.onTouchEvent(MotionEvent.obtain(time, time + millis, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void swipeMovesToTheNeighbourAndAShortDragSpringsBack() throws Exception {
        // Newest first with modification times 3e9 > 2e9 > 1e9 ms gives the order a, b, c, so `b`
        // opens in the middle with a neighbour preloaded on each side.
        AppUtils.setPreference(RuntimeEnvironment.getApplication(), "fileSortMode", "DATE_DESC");
        a.setLastModified(3_000_000_000L);
        b.setLastModified(2_000_000_000L);
        c.setLastModified(1_000_000_000L);
        final MediaActivity activity = view(b);
        assertEquals(Arrays.asList(a, b, c), activity.files);
        assertEquals(1, activity.currentIndex);
        assertNotNull(activity.prevImage);
        assertNotNull(activity.nextImage);

        // A slow 50 px drag to the left is too short to change image. The overlay springs back:
        // the index stays 1 and `swipeOffset` returns to 0 once the transient state ends.
        drag(activity, 200, 150, 1000);
        Storage.waitFor(() -> !activity.showTransient);
        assertEquals(1, activity.currentIndex);
        assertEquals(0, activity.swipeOffset, 0);

        final MediaOverlayView next = activity.nextImage;
        // A 250 px drag to the left moves on to `c`. The preloaded next overlay becomes the shown
        // one instead of being rebuilt, and since `c` is last, no next overlay remains.
        drag(activity, 300, 50, 1000);
        Storage.waitFor(() -> activity.currentIndex == 2);
        assertEquals(next, activity.overlay);
        assertEquals("c.jpg", activity.getTitle().toString());
        assertEquals(0, ((View) activity.overlay).getTranslationX(), 0);
        assertNull(activity.nextImage);
        assertNotNull(activity.prevImage);
    }

    @Test
    public void pinchZoomsDragPansFlingGlidesAndTapTogglesFullScreen() throws Exception {
        final MediaActivity activity = view(a);
        final MediaOverlayView view = shown(activity);
        Storage.waitFor(() -> bitmap(view) != null);
        final float fit = view.scale;
        // Uses FileBrowserActivityTest's pinch helper on the decor view; the test only requires
        // the scale to grow by more than a fifth over the fitted one.
        FileBrowserActivityTest.pinch(activity.getWindow().getDecorView(), 80, 240);
        assertTrue(view.scale > fit * 1.2f);

        final float offset = view.offsetX;
        // Once zoomed, a slow 20 px drag pans the image by 20 px and does not start a swipe.
        drag(activity, 100, 120, 1000);
        assertEquals(offset + 20, view.offsetX, 1);
        assertFalse(activity.swipeActive);

        drag(activity, 100, 200, 50);
        assertTrue(view.flinging);
        Storage.waitFor(() -> !view.flinging);

        // DOWN and UP at the same point 50 ms apart make a tap. The toggle is posted (held in
        // `pendingFullscreenToggle`), so the looper has to idle before fullscreen turns on and the
        // action bar hides.
        final long time = android.os.SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fullscreen);
        assertFalse(activity.getActionBar().isShowing());
        assertNull(activity.pendingFullscreenToggle);
    }

    @Test
    public void slideshowExpandsFoldersAndClosesWhenEmpty() throws Exception {
        // The slideshow list holds the folder `trip` and the file `c`. The folder is expanded in
        // place into its media, which gives d then c, and the first entry is shown first.
        final File trip = Storage.folder(root, "trip");
        final File d = Storage.jpeg(trip, "d.jpg", 16, 16, Color.WHITE);
        final MediaActivity activity = Robolectric.buildActivity(MediaActivity.class,
                new Intent().putExtra("slideshowFiles", new ArrayList<>(Arrays.asList(trip, c)))).setup().get();
        Storage.waitFor(() -> activity.overlay != null);
        assertEquals(Arrays.asList(d, c), activity.files);
        assertEquals("d.jpg", activity.getTitle().toString());

        // A folder with no images expands to an empty list, and the activity finishes itself.
        final MediaActivity empty = Robolectric.buildActivity(MediaActivity.class,
                new Intent().putExtra("slideshowFiles", new ArrayList<>(Arrays.asList(Storage.folder(root, "none"))))).setup().get();
        Storage.waitFor(empty::isFinishing);
    }

    @Test
    public void panoramaAndVideoOpenInTheirViewers() throws Exception {
        // An APP1 XMP packet whose GPano ProjectionType is equirectangular marks `c` as a panorama
        // (mediaType 2), so the open button appears and starts PanoramicActivity. Plain `a` keeps
        // the button hidden.
        Storage.app1(c, ("http://ns.adobe.com/xap/1.0/\0<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF"
                + " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\""
                + " xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\" GPano:ProjectionType=\"equirectangular\"/>"
                + "</rdf:RDF></x:xmpmeta>").getBytes(StandardCharsets.UTF_8));
        final MediaActivity panorama = view(c);
        assertEquals(2, panorama.mediaType);
        assertEquals(View.VISIBLE, panorama.openButton.getVisibility());
        panorama.openButton.performClick();
        Intent intent = shadowOf(panorama).getNextStartedActivity();
        assertEquals(PanoramicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(c), intent.getData());
        assertEquals(View.GONE, view(a).openButton.getVisibility());

        // An empty .mp4, plus a 32x16 frame the shadow retriever returns at time 0, is enough for
        // mediaType 3. The viewer shows that frame as a still image, and the open button starts
        // VideoActivity.
        final File clip = new File(root, "clip.mp4");
        clip.createNewFile();
        final Bitmap frame = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 0, frame);
        final MediaActivity video = view(clip);
        assertEquals(3, video.mediaType);
        Storage.waitFor(() -> bitmap(shown(video)) != null);
        assertEquals(32, bitmap(shown(video)).getWidth());
        video.openButton.performClick();
        intent = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void infoListsFileDetailsExifTagsAndTheLocationLink() throws Exception {
        // Writes Make and orientation entries plus a GPS block: S with 33° 30' 0" and E with 151°
        // 12' 36". These give 33 + 30/60 = 33.5, negated for south, and 151 + 12/60 + 36/3600 =
        // 151.21, which is the geo: link asserted below.
        Storage.app1(a, Storage.exif(new Object[][]{
                {0x10F, 2, 6, "Canon\0".getBytes(StandardCharsets.ISO_8859_1)},
                {0x112, 3, 1, Storage.shorts(6)}}, new Object[][]{
                {1, 2, 2, "S\0".getBytes(StandardCharsets.ISO_8859_1)},
                {2, 5, 3, Storage.rationals(33, 1, 30, 1, 0, 1)},
                {3, 2, 2, "E\0".getBytes(StandardCharsets.ISO_8859_1)},
                {4, 5, 3, Storage.rationals(151, 1, 12, 1, 36, 1)}}));
        final MediaActivity activity = view(a);
        shadowOf(activity).clickMenuItem(R.id.btnInfo);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final Map<String, CharSequence> rows = new LinkedHashMap<>();
        // The dialog view's first child is a table of two-cell rows. Label and value are gathered
        // by label, and the value is kept as a CharSequence so its spans survive.
        final TableLayout table = (TableLayout) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        for (int i = 0; i < table.getChildCount(); i++) {
            final TableRow row = (TableRow) table.getChildAt(i);
            rows.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText());
        }
        assertEquals("a.jpg", rows.get("Name").toString());
        assertEquals(a.length() + "", rows.get("Size").toString());
        assertEquals("64 x 48", rows.get("Resolution").toString());
        assertEquals("Canon", rows.get("Make").toString());
        assertEquals("Rotate 90 CW", rows.get("Orientation").toString());
        final URLSpan[] links = ((Spanned) rows.get("Location")).getSpans(0, rows.get("Location").length(), URLSpan.class);
        assertTrue(links[0].getURL().startsWith("geo:-33.5,151.21"));
    }

    @Test
    public void histogramDialogShowsTheCurvesAndSwitchesToWaveformAndBack() throws Exception {
        final MediaActivity activity = view(Storage.jpeg(root, "h.jpg", 64, 48, Color.rgb(200, 40, 0)));
        Storage.waitFor(() -> bitmap(shown(activity)) != null);
        shadowOf(activity).clickMenuItem(R.id.btnHistogram);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final HistogramView histogram = (HistogramView) shadowOf(dialog).getView();
        assertNotNull(histogram.waveformBitmap);
        // The curves add their colours to the dialog's background: the red and the green peak show
        shadowOf(Looper.getMainLooper()).idle();
        final View window = dialog.getWindow().getDecorView();
        final Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        final int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(p -> Color.red(p) > 200 && Color.green(p) < 128 && Color.blue(p) < 128));
        assertTrue(Arrays.stream(pixels).anyMatch(p -> Color.green(p) > 200 && Color.red(p) < 128 && Color.blue(p) < 128));
        // The neutral button switches to the waveform without closing the dialog. The positive
        // button returns to the histogram.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(DisplayMode.WAVEFORM, histogram.displayMode);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(DisplayMode.HISTOGRAM, histogram.displayMode);
    }
}
