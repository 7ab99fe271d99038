/*
 * Robolectric tests for the media browser screen: the root listing with shortcuts, opening folders
 * and files, thumbnail loading and cancelling, sorting, search, adding and deleting shortcuts,
 * multi-selection actions, pinch zoom and the file-name switch. Before each test, files() builds a
 * fresh storage root with one folder, two JPEGs and a text file, and sets their modification times
 * in a known order. Screens open either with no extras, which gives the root listing, or through
 * open() with START_DIR and ROOT_DIR. names() reads what the grid shows. click(), select() and
 * pinch() drive the grid through its real listeners. Saved preferences outlast a screen, so the
 * tests check a restored choice by opening a second one.
 */
package com.minetix.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Toolbar;
import android.widget.TextView;

import app.files.AppUtils;
import app.files.FileItem;
import app.ui.DirectoryChooserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileBrowserActivityTest {
    /**
     * Filled again by files() before every test, so no test sees another's changes.
     */
    File root, trip, beach, forest;

    @Before
    public void files() throws Exception {
        // The folder the app lists as "Internal storage": clicking that entry sends this path as
        // both START_DIR and ROOT_DIR.
        root = Storage.root();
        trip = Storage.folder(root, "Trip");
        beach = Storage.jpeg(root, "beach.jpg", 64, 48, Color.BLUE);
        forest = Storage.jpeg(root, "Forest.JPG", 48, 64, Color.GREEN);
        // A non-media file, there only to show that listings leave it out: the root folder shows
        // three entries, not four.
        new File(root, "notes.txt").createNewFile();
        // Oldest to newest: beach, then Trip, then Forest. The "Newest first" sort is expected to
        // give Forest.JPG, Trip, beach.jpg.
        beach.setLastModified(1_000_000_000_000L);
        forest.setLastModified(1_500_000_000_000L);
        trip.setLastModified(1_200_000_000_000L);
    }

    /**
     * Builds the intent a folder click sends, with the shown folder and the root as absolute
     * paths, and runs the screen to resumed.
     */
    static FileBrowserActivity open(File folder, File rootDir) {
        final Intent intent = new Intent().putExtra("START_DIR", folder.getAbsolutePath()).putExtra("ROOT_DIR", rootDir.getAbsolutePath());
        return Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
    }

    /**
     * Reads the grid in adapter order. Root entries carry a display name such as "Internal
     * storage"; other entries fall back to the file name.
     */
    static List<String> names(GridView grid) {
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            final FileItem item = (FileItem) grid.getAdapter().getItem(i);
            names.add(item.displayName != null ? item.displayName : item.file.getName());
        }
        return names;
    }

    /**
     * Builds the item's view with getView so the click listener gets a real child view, and passes
     * the position again as the row id.
     */
    static void click(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void startListsStorageRootsThenShortcuts() {
        // The shortcut is saved before the screen is created, because the root listing reads the
        // preference only when it loads.
        AppUtils.setPreference(androidx(), "shortcuts", Arrays.asList(trip.getAbsolutePath()));
        final FileBrowserActivity activity = Robolectric.setupActivity(FileBrowserActivity.class);
        assertEquals("Root folders", activity.getTitle().toString());
        final List<String> names = names(activity.gridView);
        // Only the last two entries are checked: internal storage, then the shortcut, which shows
        // the shortcut icon instead of a folder icon.
        assertEquals("Internal storage", names.get(names.size() - 2));
        assertEquals("Trip", names.get(names.size() - 1));
        assertEquals(R.drawable.ic_shortcut, ((FileItem) activity.gridView.getAdapter().getItem(names.size() - 1)).iconRes);
        // The root listing has no up arrow; folder screens do (see the check on the folder screen
        // below).
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // An unavailable volume comes as a null files dir: the other roots are still listed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertEquals(Arrays.asList("Internal storage", "Trip"), names(Robolectric.setupActivity(FileBrowserActivity.class).gridView));
    }

    @Test
    public void folderClickOpensTheFolderInANewScreen() {
        final FileBrowserActivity start = Robolectric.setupActivity(FileBrowserActivity.class);
        click(start.gridView, names(start.gridView).indexOf("Internal storage"));
        // The started intent is taken from the shadow and reused to build the next screen, so the
        // folder screen runs the same path as a real click.
        final Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(root.getAbsolutePath(), intent.getStringExtra("START_DIR"));
        assertEquals(root.getAbsolutePath(), intent.getStringExtra("ROOT_DIR"));

        final FileBrowserActivity folder = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        // folders first, then files by name without case; other files are left out
        assertEquals(Arrays.asList("Trip", "beach.jpg", "Forest.JPG"), names(folder.gridView));
        // The title is the folder's label with the item count: Trip, beach.jpg and Forest.JPG give
        // [3].
        assertEquals("Internal storage [3]", folder.getTitle().toString());
        assertTrue((folder.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        final FileBrowserActivity empty = open(trip, root);
        // Trip holds nothing yet in this test, so the count is 0 and the empty view with its label
        // takes the grid's place.
        assertEquals("Trip [0]", empty.getTitle().toString());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.fileBrowserEmpty).getVisibility());
        assertEquals("No media files", ((TextView) empty.findViewById(R.id.fileBrowserEmptyLabel)).getText().toString());
        // Home finishes this screen instead of opening a parent, so the back stack carries the
        // user up.
        shadowOf(empty).clickMenuItem(android.R.id.home);
        assertTrue(empty.isFinishing());
    }

    @Test
    public void fileClickOpensMediaActivity() {
        final FileBrowserActivity activity = open(root, root);
        // Position 1 is beach.jpg, because the folder Trip takes position 0.
        click(activity.gridView, 1);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(beach), intent.getData());
    }

    @Test
    public void thumbnailsLoadAndScrolledAwayJobsAreCancelled() throws Exception {
        final FileBrowserActivity activity = open(root, root);
        final View item = activity.gridView.getAdapter().getView(1, null, activity.gridView);
        final ImageView icon = item.findViewById(R.id.itemIcon);
        // The icon's drawable is set only once the background load has posted its result to the
        // main thread.
        Storage.waitFor(() -> icon.getDrawable() != null);
        // beach.jpg was made 64 px wide, and the loaded bitmap has that width.
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        // The cache key includes the file length: the same path with a length one byte larger
        // misses, so a file whose size changed gets a new thumbnail.
        assertNotNull(activity.thumbnailCache.get(beach.getAbsolutePath(), beach.length()));
        assertNull(activity.thumbnailCache.get(beach.getAbsolutePath(), beach.length() + 1));
        // file names are hidden over thumbnails unless asked for
        assertEquals(View.INVISIBLE, item.findViewById(R.id.itemFileName).getVisibility());

        // Forty small images, p100.jpg to p139.jpg, so the last grid item falls outside the
        // visible area.
        for (int i = 0; i < 40; i++) {
            Storage.jpeg(trip, "p" + (100 + i) + ".jpg", 8, 8, Color.RED);
        }
        final FileBrowserActivity many = open(trip, root);
        final int last = many.gridView.getAdapter().getCount() - 1;
        final ImageView firstIcon = many.gridView.getAdapter().getView(0, null, many.gridView).findViewById(R.id.itemIcon);
        // The view for the last item is built like the first, but its position is out of view once
        // the grid lays out.
        final View hidden = many.gridView.getAdapter().getView(last, null, many.gridView);
        Storage.waitFor(() -> firstIcon.getDrawable() != null);
        // the layout's scroll event cancelled the load of the item out of view
        assertFalse(many.scheduledImageJobs.containsKey(hidden));
        // Its icon stays empty because its load was cancelled.
        assertNull(((ImageView) hidden.findViewById(R.id.itemIcon)).getDrawable());
        // Scrolling to the last item brings it into view, so its load is scheduled again and
        // completes.
        many.gridView.setSelection(last);
        Storage.waitFor(() -> ((ImageView) hidden.findViewById(R.id.itemIcon)).getDrawable() != null);
    }

    @Test
    public void sortChoiceIsSavedAndRestored() {
        final FileBrowserActivity activity = open(root, root);
        shadowOf(activity).clickMenuItem(R.id.btnSort);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Four sort choices; index 3 is "Newest first".
        assertEquals(4, dialog.getListView().getCount());
        assertEquals("Newest first", dialog.getListView().getItemAtPosition(3));
        shadowOf(dialog).clickOnItem(3);
        // By modification time, with folders mixed in: Forest.JPG (newest), Trip, beach.jpg
        // (oldest).
        assertEquals(Arrays.asList("Forest.JPG", "Trip", "beach.jpg"), names(activity.gridView));
        // A new screen for the same folder reads the saved choice and shows the same order.
        assertEquals(Arrays.asList("Forest.JPG", "Trip", "beach.jpg"), names(open(root, root).gridView));
    }

    @Test
    public void searchShowsMatchesAndClosingReloads() throws Exception {
        // A second match inside Trip, so the search has to reach into subfolders.
        Storage.jpeg(trip, "beach2.jpg", 8, 8, Color.RED);
        final FileBrowserActivity activity = open(root, root);
        // The user opens the search in the action bar: a collapsible item expands, else its icon is tapped
        final MenuItem item = ((Toolbar) activity.findViewById(systemId("action_bar"))).getMenu().findItem(R.id.btnSearch);
        item.expandActionView();
        final SearchView search = (SearchView) item.getActionView();
        search.findViewById(systemId("search_button")).performClick();
        // An upper-case query must still match the lower-case names, so the match ignores case.
        search.setQuery("BEA", true);
        // Results arrive in the background, so the check polls until both matches are listed.
        Storage.waitFor(() -> activity.gridView.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("beach.jpg", "beach2.jpg"), names(activity.gridView));

        // The X clears the text, then closes the search and brings the folder back
        final View close = search.findViewById(systemId("search_close_btn"));
        // The first tap clears the query but leaves the button shown; only the second tap closes
        // the search.
        close.performClick();
        assertTrue(close.isShown());
        close.performClick();
        // Closing the search reloads the folder, so the listing and the "[3]" title come back.
        assertEquals(Arrays.asList("Trip", "beach.jpg", "Forest.JPG"), names(activity.gridView));
        assertEquals("Internal storage [3]", activity.getTitle().toString());
    }

    /**
     * Resolves a framework view id by name. Resources.getIdentifier returns 0 when no such id
     * exists.
     */
    static int systemId(String name) {
        return Resources.getSystem().getIdentifier(name, "id", "android");
    }

    @Test
    public void addedShortcutJoinsTheRootListingAndCanBeDeleted() {
        final FileBrowserActivity activity = Robolectric.setupActivity(FileBrowserActivity.class);
        shadowOf(activity).clickMenuItem(R.id.btnAddShortcut);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The add-shortcut dialog's content view is a DirectoryChooserView, with its own grid of
        // folders.
        final DirectoryChooserView chooser = (DirectoryChooserView) shadowOf(dialog).getView();
        click(chooser.gridView, names(chooser.gridView).indexOf("Internal storage"));
        // Inside a folder the chooser lists ".." and then only subfolders; the images and
        // notes.txt do not appear.
        assertEquals(Arrays.asList("..", "Trip"), names(chooser.gridView));
        // Position 1 selects Trip; the positive button then saves it as a shortcut.
        click(chooser.gridView, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the refresh that was posted to the main thread, so the root grid shows the new
        // shortcut.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> names = names(activity.gridView);
        assertEquals("Trip", names.get(names.size() - 1));
        // The "shortcuts" preference holds absolute paths. Copying it into an ArrayList lets
        // equals compare it with a List whatever collection type it comes back as.
        assertEquals(Arrays.asList(trip.getAbsolutePath()),
                new ArrayList<>((java.util.Collection) AppUtils.getPreference(activity, "shortcuts", new ArrayList<String>())));

        // Checking the shortcut row starts the selection mode, whose menu offers deletion only for
        // shortcuts.
        final ActionMode mode = select(activity.gridView, names.size() - 1);
        assertTrue(mode.getMenu().findItem(R.id.btnDeleteShortcut).isVisible());
        mode.getMenu().performIdentifierAction(R.id.btnDeleteShortcut, 0);
        assertFalse(names(activity.gridView).contains("Trip"));
        assertTrue(((java.util.Collection) AppUtils.getPreference(activity, "shortcuts", new ArrayList<String>())).isEmpty());
    }

    /**
     * Checks each position as a user's long-press would. The grid starts its multi-choice
     * ActionMode on the first check. The mode is read from AbsListView's private mChoiceActionMode
     * field because the framework does not expose it; the result is null if no mode started.
     */
    static ActionMode select(GridView grid, int... positions) {
        for (int position : positions) {
            grid.setItemChecked(position, true);
        }
        return ReflectionHelpers.getField(grid, "mChoiceActionMode");
    }

    @Test
    public void multiSelectionSharesShowsAndMeasures() throws Exception {
        final FileBrowserActivity activity = open(root, root);
        // Positions 1 and 2 are beach.jpg and Forest.JPG, two files.
        ActionMode mode = select(activity.gridView, 1, 2);
        assertTrue(mode.getMenu().findItem(R.id.btnShare).isVisible());
        // File sizes is offered only for a single folder, and shortcut deletion only in the root
        // listing.
        assertFalse(mode.getMenu().findItem(R.id.btnFileSizes).isVisible());
        assertFalse(mode.getMenu().findItem(R.id.btnDeleteShortcut).isVisible());
        mode.getMenu().performIdentifierAction(R.id.btnShare, 0);
        // Sharing goes through a chooser intent; the actual send intent is its EXTRA_INTENT.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Two JPEGs share their exact MIME type.
        assertEquals("image/jpeg", share.getType());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        mode.getMenu().performIdentifierAction(R.id.btnSlideshow, 0);
        final Intent slideshow = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), slideshow.getComponent().getClassName());
        // The slideshow receives the selected files in grid order.
        assertEquals(Arrays.asList(beach, forest), slideshow.getSerializableExtra("slideshowFiles"));
        // The mode is ended before the next selection, so the earlier checks do not carry over.
        mode.finish();

        mode = select(activity.gridView, 0);
        assertFalse(mode.getMenu().findItem(R.id.btnShare).isVisible());
        assertTrue(mode.getMenu().findItem(R.id.btnFileSizes).isVisible());
        mode.getMenu().performIdentifierAction(R.id.btnFileSizes, 0);
        final Intent sizes = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileSizesActivity.class.getName(), sizes.getComponent().getClassName());
        // The folder is passed as a File under "rootDir", not as a path string.
        assertEquals(trip, sizes.getSerializableExtra("rootDir"));

        // Images of two types share as image/*; with a video, as any type
        Storage.jpeg(trip, "a.png", 8, 8, Color.RED);
        Storage.jpeg(trip, "b.jpg", 8, 8, Color.RED);
        new File(trip, "c.mp4").createNewFile();
        final FileBrowserActivity mixed = open(trip, root);
        assertEquals("image/*", shareType(mixed, 0, 1));
        assertEquals("*/*", shareType(mixed, 0, 1, 2));
    }

    /**
     * Selects the given positions, shares, ends the mode and returns the MIME type of the inner
     * send intent.
     */
    static String shareType(FileBrowserActivity activity, int... positions) {
        final ActionMode mode = select(activity.gridView, positions);
        mode.getMenu().performIdentifierAction(R.id.btnShare, 0);
        mode.finish();
        return ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType();
    }

    @Test
    public void pinchChangesAndSavesTheColumnWidth() {
        final FileBrowserActivity activity = open(root, root);
        final int before = activity.gridView.getRequestedColumnWidth();
        // Spreads two fingers from 100 px apart to 200 px apart, which widens the columns.
        pinch(activity.gridView, 100, 200);
        final int after = (Integer) AppUtils.getPreference(activity, "columnWidth", 0);
        assertTrue(after > before);
        assertEquals(after, activity.gridView.getRequestedColumnWidth());
        // A new screen reads the saved "columnWidth" and uses it.
        assertEquals(after, open(root, root).gridView.getRequestedColumnWidth());
    }

    /**
     * Sends a two-finger gesture centred at (160, 200). The first finger goes down alone, the
     * second joins as pointer index 1, and then ten moves widen the span in equal steps, 20 ms
     * apart. For example, step 5 of 100 to 200 gives a span of 150, so the fingers are at x 85 and
     * 235.
     */
    static void pinch(View view, float fromSpan, float toSpan) {
        final long time = SystemClock.uptimeMillis();
        final MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        for (int step = 0; step <= 10; step++) {
            final float span = fromSpan + (toSpan - fromSpan) * step / 10;
            final MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = 160 - span / 2;
            coords[1].x = 160 + span / 2;
            coords[0].y = coords[1].y = 200;
            // The pointer index 1 is shifted into the action's index bits, which marks the second
            // finger going down.
            final int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                // This event has a pointer count of 1, so only coords[0] is used: the first finger
                // at the starting span.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void fileNamesShowWhenTurnedOn() throws Exception {
        final FileBrowserActivity activity = open(root, root);
        // The menu item switches the "showFileNames" preference on and saves it.
        shadowOf(activity).clickMenuItem(R.id.btnShowFileNames);
        assertTrue((Boolean) AppUtils.getPreference(activity, "showFileNames", false));
        final View item = activity.gridView.getAdapter().getView(1, null, activity.gridView);
        Storage.waitFor(() -> ((ImageView) item.findViewById(R.id.itemIcon)).getDrawable() != null);
        // Now visible over the thumbnail; before the switch it was INVISIBLE.
        assertEquals(View.VISIBLE, item.findViewById(R.id.itemFileName).getVisibility());
    }

    /**
     * Returns the Robolectric application, used as the context for preferences before any activity
     * exists.
     */
    static android.content.Context androidx() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
