/*
 * Robolectric tests for the screen that shows a folder tree's disk use as columns, one per level,
 * where each box's height is its share of its parent's size. The tests cover the scan behind a
 * loading dialog, dragging and pinching within limits, the static scanDirectory, and drawNode's
 * skipping of boxes that are off the canvas or too small. open() holds the scan worker by locking
 * the main message queue until the dialog has been checked. The helpers read the ShadowCanvas
 * record into formatted strings, so expected boxes, captions and scroll state compare as plain
 * lists. The mdpi configuration makes one dp one pixel.
 */
package com.minetix.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;

import app.common.FolderSizeNode;
import app.files.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi") // wide enough for three 400 px columns
public class FileSizesActivityTest {
    /**
     * Set by open() to the loading dialog, and read afterwards to wait for the scan to end.
     */
    private AlertDialog dialog;

    @Test
    public void openScansBehindDialogThenDrawsOneColumnPerLevelByShare() throws Exception {
        final File dir = tree();
        final FileSizesActivity activity = open(dir, false);
        // While the worker is held, the dialog shows the loading title.
        assertEquals(activity.getString(R.string.loading), shadowOf(dialog).getTitle().toString());
        waitFor(() -> !dialog.isShowing());
        // Total bytes: a.bin 100 + x.bin 200 + y.bin 100 = 400; the empty folder adds 0.
        assertEquals(400, activity.root.size);
        // Depth 3 gives four columns: root, its entries, sub's entries, and the empty folder's
        // level. Each column is 400 px, so the last one ends at 1600.
        assertEquals(3, activity.depth);
        // open() cleared the flag while the dialog showed, so this redraw request comes from the
        // end of the scan.
        assertTrue("redraw requested", shadowOf(activity.view).wasInvalidated());

        final ShadowCanvas canvas = draw(activity);
        final float h = activity.view.getHeight();
        // root 400 B, then sub 300 B (3/4) and a.bin 100 B (1/4), then x.bin 200 B and y.bin 100 B
        assertEquals(List.of(box(0, 0, 400, h), box(400, 0, 400, h * 3 / 4), box(800, 0, 400, h / 2),
                box(800, h / 2, 400, h / 4), box(400, h * 3 / 4, 400, h / 4)), boxes(canvas, activity.fillPaint));
        // A folder's caption is its name with its child count, then its size; files show their
        // name and size only.
        assertEquals(List.of(dir.getName() + " [2]", size(400), "sub [3]", size(300), "x.bin", size(200),
                "y.bin", size(100), "a.bin", size(100)), texts(canvas));
    }

    @Test
    public void cancellingTheDialogDuringTheScanClosesTheScreen() throws Exception {
        final FileSizesActivity activity = open(tree(), true);
        // Cancelling the held dialog ends the screen rather than leaving it open without data.
        waitFor(activity::isFinishing);
    }

    @Test
    public void dragScrollsByTheMoveAndStopsAtTheContentEdges() throws Exception {
        final FileSizesActivity activity = loaded();
        final float h = activity.view.getHeight();
        touch(activity, MotionEvent.ACTION_DOWN, 600, 300);
        // A move of (-150, -50) from the down point. The content is as tall as the view, so the
        // vertical part is held at 0.
        touch(activity, MotionEvent.ACTION_MOVE, 450, 250);
        // the content is no taller than the view, so only the horizontal part scrolls
        assertEquals(state(400, h, -150, 0), state(activity));
        assertEquals(box(-150, 0, 400, h), boxes(draw(activity), activity.fillPaint).get(0));
        // four columns (depth 3) of 400 px: the last one ends at the right edge
        touch(activity, MotionEvent.ACTION_MOVE, -2000, 250);
        // The offset is kept no lower than view width minus content width, 1600 px for four
        // columns.
        assertEquals(state(400, h, activity.view.getWidth() - 1600, 0), state(activity));
        touch(activity, MotionEvent.ACTION_MOVE, 2000, 250);
        // Dragging right is held at offset 0, the left edge.
        assertEquals(state(400, h, 0, 0), state(activity));
    }

    @Test
    public void pinchZoomsAroundTheFingersWithinTheLimits() throws Exception {
        final FileSizesActivity activity = loaded();
        final float h = activity.view.getHeight();
        // fingers 100 px apart around (500, 300) move to 200 px: twice the size, that point stays put
        pinch(activity, 100, 200);
        // With a scale of 2, the content point under the fingers (500, 300) stays put: 500 - 2*500
        // = -500 and 300 - 2*300 = -300.
        assertEquals(state(800, 2 * h, -500, -300), state(activity));
        // columns stop at 800 px while the height keeps growing; a drag then reaches the bottom edge
        pinch(activity, 100, 200);
        // The columns are already at the 800 px cap, so x does not scale. The content y under the
        // fingers is 300 + 300 = 600; doubled it is 1200, so offsetY = 300 - 1200 = -900.
        assertEquals(state(800, 4 * h, -500, -900), state(activity));
        touch(activity, MotionEvent.ACTION_DOWN, 600, 300);
        touch(activity, MotionEvent.ACTION_MOVE, 600, -9000);
        touch(activity, MotionEvent.ACTION_UP, 600, -9000);
        // The offset is held at view height minus content height: h - 4h = -3h.
        assertEquals(state(800, 4 * h, -500, -3 * h), state(activity));
        // an eighth: columns stop at 200 px and the height at the view's
        pinch(activity, 400, 50);
        // Scale 50/400 = 1/8: the columns become 100, raised to 200; the height 4h/8 becomes h/2,
        // raised to h. The content then fits, so both offsets return to 0.
        assertEquals(state(200, h, 0, 0), state(activity));
    }

    @Test
    public void scanTotalsSortsLargestFirstRecordsDepthSplitsProgressAndStopsWhenCancelled() throws Exception {
        final File root = tree();
        final File sub = new File(root, "sub");
        final FolderSizeNode node = new FolderSizeNode(root);
        final AtomicInteger depth = new AtomicInteger();
        final List<String> progress = new ArrayList<>();
        // Returns the total bytes under root and fills node's children. depth records the deepest
        // level reached, starting from level 1. The callback gets each folder's path relative to
        // root and its start within the 0..1 progress range.
        assertEquals(400, FileSizesActivity.scanDirectory(node, root, root, 1, depth,
                (path, at) -> progress.add(path + "@" + at), () -> false, 0, 1));
        assertEquals(3, depth.get());
        // Children are sorted largest first: sub 300, then a.bin 100.
        assertEquals("[sub=300, a.bin=100]", sizes(node));
        // The empty folder is kept as a child with size 0, after the files.
        assertEquals("[x.bin=200, y.bin=100, empty=0]", sizes(node.children.get(0)));
        // the root's two entries split 0..1 in halves, sub's three entries split its half in thirds
        final double subStart = 0.5 * Arrays.asList(root.listFiles()).indexOf(sub);
        final double emptyStart = subStart + 0.5 / 3 * Arrays.asList(sub.listFiles()).indexOf(new File(sub, "empty"));
        // Only folders are reported: the root as "", then /sub and /sub/empty; files are not.
        assertEquals(List.of("@0.0", "/sub@" + subStart, "/sub/empty@" + emptyStart), progress);
        // a cancelled scan and a folder that cannot be listed count nothing and add no children
        final FolderSizeNode cancelled = new FolderSizeNode(root), gone = new FolderSizeNode(root);
        // A scan whose cancel check is already true returns 0 at once and reports no progress.
        assertEquals(0, FileSizesActivity.scanDirectory(cancelled, root, root, 1, depth,
                (path, at) -> fail("reported " + path), () -> true, 0, 1));
        // A folder that does not exist cannot be listed, so it counts 0.
        assertEquals(0, FileSizesActivity.scanDirectory(gone, root, new File(root, "gone"), 1, depth,
                (path, at) -> { }, () -> false, 0, 1));
        assertEquals("[][]", sizes(cancelled) + sizes(gone));
    }

    @Test
    public void drawNodeSkipsWhatIsOffCanvasOrTooSmallAndCaptionsOnlyWhatFits() throws Exception {
        // A folder named "root", so its caption reads "root [5]".
        final File dir = Storage.folder(Storage.root(), "root");
        // Built without a rootDir extra; only drawNode and the screen's paints are used.
        final FileSizesActivity activity = Robolectric.buildActivity(FileSizesActivity.class).setup().get();
        // 100 px columns on a 250x200 canvas, the 400 px root scrolled 300 px up: "above" ends at the top
        // edge, "deep" starts past the right edge, "mid" is too short for its size line, "short" for any
        // caption and "tiny" (3 px) for a box
        final FolderSizeNode root = node(dir.getPath(), 400, node("above", 300), node("big", 60, node("inner", 60,
                node("deep", 60))), node("mid", 25), node("short", 12), node("tiny", 3));
        final Canvas canvas = new Canvas(Bitmap.createBitmap(250, 200, Bitmap.Config.ARGB_8888));
        // Columns 100 px wide, root 400 px tall at (0, -300). The children's heights follow their
        // sizes: "above" 300 (from -300 to 0), big 60 (0 to 60), mid 25, short 12, tiny 3 (97 to
        // 100). inner and deep go in the next columns, and deep's column starts at 300, past the
        // 250 px width.
        activity.drawNode(canvas, 100, 400, 0, -300, root);
        assertEquals(List.of(box(0, -300, 100, 400), box(100, 0, 100, 60), box(200, 0, 100, 60),
                box(100, 60, 100, 25), box(100, 85, 100, 12)), boxes(shadowOf(canvas), activity.fillPaint));
        // big and inner (60 px) fit both caption lines, mid (25 px) only its name, and short (12
        // px) none. The root's caption is drawn within the part of it on the canvas.
        assertEquals(List.of("root [5]", size(400), "big", size(60), "inner", size(60), "mid"), texts(shadowOf(canvas)));
    }

    /** Opens the screen as the browser's file-sizes menu item does. The worker is held at its first progress
     * report (it waits for the main message queue's lock) until the dialog shows and, if asked, is cancelled. */
    private FileSizesActivity open(File dir, boolean cancel) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSizesActivity.class)
                .putExtra("rootDir", dir);
        // The worker cannot post its first progress while this lock is held. It goes ahead once
        // the method returns and the lock is released.
        synchronized (Looper.getMainLooper().getQueue()) {
            final FileSizesActivity activity = Robolectric.buildActivity(FileSizesActivity.class, intent).setup().get();
            // Runs what falls due within 200 ms of looper time, after which the dialog must be
            // showing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // Clears the flag here, so a later wasInvalidated reflects only the redraw at the
            // scan's end.
            shadowOf(activity.view).clearWasInvalidated();
            if (cancel) {
                // Cancels while the worker is still held; idle runs the cancel handling on the
                // main thread.
                dialog.cancel();
                shadowOf(Looper.getMainLooper()).idle();
            }
            return activity;
        }
    }

    /**
     * Returns a screen whose scan is done and dialog closed, drawn once, with the four-column tree
     * loaded.
     */
    private FileSizesActivity loaded() throws Exception {
        final FileSizesActivity activity = open(tree(), false);
        waitFor(() -> !dialog.isShowing());
        draw(activity);
        return activity;
    }

    /**
     * Polls every 10 ms for up to 5 s and runs the main looper each round, so results the worker
     * posts get handled. Fails with "timed out" if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** root: a.bin 100 B and sub/ with x.bin 200 B, y.bin 100 B and an empty folder. */
    private static File tree() throws IOException {
        final File root = Storage.root();
        final File sub = Storage.folder(root, "sub");
        Storage.folder(sub, "empty");
        Files.write(new File(root, "a.bin").toPath(), new byte[100]);
        Files.write(new File(sub, "x.bin").toPath(), new byte[200]);
        Files.write(new File(sub, "y.bin").toPath(), new byte[100]);
        return root;
    }

    /**
     * Builds a node with a fixed size and children without scanning, so drawNode can be given
     * exact heights.
     */
    private static FolderSizeNode node(String path, long size, FolderSizeNode... children) {
        final FolderSizeNode node = new FolderSizeNode(new File(path));
        node.size = size;
        node.children.addAll(Arrays.asList(children));
        return node;
    }

    private static String sizes(FolderSizeNode node) {
        // Lists the children in their stored order, for example "[sub=300, a.bin=100]".
        return node.children.stream().map(n -> n.file.getName() + "=" + n.size).toList().toString();
    }

    /**
     * Draws the view on a bitmap of its own size and returns the record of the calls made.
     */
    private static ShadowCanvas draw(FileSizesActivity activity) {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(activity.view.getWidth(), activity.view.getHeight(),
                Bitmap.Config.ARGB_8888));
        activity.view.draw(canvas);
        return shadowOf(canvas);
    }

    /** The boxes drawn in paint's colour and style (the canvas records copies): left, top, width and height
     * before the 2 px padding. */
    private static List<String> boxes(ShadowCanvas canvas, Paint paint) {
        // Inverts the padding the screen applies: a 400 px column drawn from left 2 to right 396
        // reads back as x 0 and width 400.
        return IntStream.range(0, canvas.getRectPaintHistoryCount()).mapToObj(canvas::getDrawnRect)
                .filter(r -> r.paint.getColor() == paint.getColor() && r.paint.getStyle() == paint.getStyle())
                .map(r -> box(r.left - 2, r.top - 2, r.right + 6 - r.left, r.bottom + 6 - r.top)).toList();
    }

    private static String box(float x, float y, float width, float height) {
        // One decimal place, so values like h*3/4 compare equal as strings despite float rounding.
        return String.format("%.1f,%.1f %.1fx%.1f", x, y, width, height);
    }

    private static List<String> texts(ShadowCanvas canvas) {
        // The captions in the order drawn.
        return IntStream.range(0, canvas.getTextHistoryCount()).mapToObj(i -> canvas.getDrawnTextEvent(i).text).toList();
    }

    private static String size(long bytes) {
        // Uses the app's own formatter, so the expected captions match whatever units it prints.
        return FileUtils.formatSize(bytes, false);
    }

    private static String state(float columnWidth, float contentHeight, float offsetX, float offsetY) {
        return String.format("columns %.1f, height %.1f, offset %.1f,%.1f", columnWidth, contentHeight, offsetX, offsetY);
    }

    private static String state(FileSizesActivity a) {
        // Reads the screen's zoom and scroll fields into the same format as the expected state.
        return state(a.columnWidth, a.contentHeight, a.offsetX, a.offsetY);
    }

    private static void touch(FileSizesActivity activity, int action, float x, float y) {
        // A single-finger event with time 0, sent straight to the activity's onTouchEvent.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Two fingers level with (500, 300), from one distance apart to another, then one lifted. */
    private static void pinch(FileSizesActivity activity, float from, float to) {
        // The first finger goes down at its starting x, then the second joins as pointer index 1.
        // After one move, the second lifts, and the first is never lifted.
        touch(activity, MotionEvent.ACTION_DOWN, 500 - from / 2, 300);
        activity.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        activity.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, to));
        activity.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
    }

    private static MotionEvent fingers(int action, float apart) {
        // Two pointers with ids 0 and 1, placed the same distance either side of x 500 at y 300.
        final MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        final MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = 500 - apart / 2;
        at[1].x = 500 + apart / 2;
        at[0].y = at[1].y = 300;
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
