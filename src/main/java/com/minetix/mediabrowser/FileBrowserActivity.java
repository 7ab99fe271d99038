/*
 * Lists folders and media files in a grid, or the storage roots and saved shortcuts when no folder
 * is current. onCreate reads the intent extras and preferences, wires click, multi-choice, scroll
 * and pinch handlers onto the grid, and then lists the folder. Listing is deferred to
 * onRequestPermissionsResult while a storage permission request is open. loadDirectory records the
 * folders and rebuilds the grid through FolderListUpdater. Thumbnails load on a two-thread
 * scheduler after a short delay per item view. loadingViews and scheduledImageJobs are concurrent
 * because those threads and the UI thread both touch them. onDestroy stops the scheduler.
 */
package com.minetix.mediabrowser;

import app.common.BooleanResultConsumer;
import app.common.FileMapper;
import app.common.FolderListUpdater;
import app.common.ItemClickHandler;
import app.common.MenuActionHandler;
import app.common.MenuStateChecker;
import app.common.SearchCloseListener;
import app.common.SearchQueryListener;
import app.common.SettingsUpdater;
import app.common.SortDialogClickListener;
import app.common.StringArrayFactory;
import app.common.StringResourceMapper;
import app.common.ThumbnailLoader;
import app.common.ThumbnailScrollListener;
import app.files.AppUtils;
import app.files.FileItem;
import app.files.FileUtils;
import app.files.SortOrder;
import app.files.ThumbnailCache;
import app.gesture.ZoomGestureListener;
import app.ui.DirectoryChooserView;
import app.ui.DirectorySelectListener;
import app.ui.NoOpClickListener;
import ui.CheckedItemsListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.SearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The launcher: a grid of the storage roots and shortcuts, or of a folder's sub-folders and media
 * files with thumbnails. A click opens a folder in a new screen or a file in MediaActivity; a long
 * press starts multi-selection.
 */
public class FileBrowserActivity extends Activity {
    public GridView gridView;
    public LayoutInflater inflater;
    /** The folder browsing started from, and the one listed; both null for the root listing. */
    public File rootDir, currentDir;
    /**
     * Storage roots found at creation, keyed by their folder.
     */
    public LinkedHashMap<File, FileItem> rootFolders;
    /**
     * Insertion order keeps the saved order of the shortcuts, and the set drops repeated paths.
     */
    public final LinkedHashSet<File> shortcuts = new LinkedHashSet<>();
    /**
     * Also written by the sort dialog's listener. MediaActivity reads the same preference, so both
     * screens order files alike.
     */
    public SortOrder sortMode;
    public boolean showFileNames;

    public final ThumbnailCache thumbnailCache = new ThumbnailCache();
    /**
     * Two threads decode thumbnails at once. Cancelled jobs are dropped from the queue when the
     * activity is destroyed.
     */
    public final ScheduledExecutorService thumbnailExecutor = Executors.newScheduledThreadPool(2);
    /** Item views whose thumbnail is being loaded, and the load of each scheduled view. */
    public final Set<View> loadingViews = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by item view, so a recycled view can find and cancel the load it had before.
     */
    public final ConcurrentHashMap<View, ScheduledFuture<?>> scheduledImageJobs = new ConcurrentHashMap<>();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_appbar, getTheme()));
        setContentView(R.layout.file_browser);
        inflater = getLayoutInflater();

        final String startDir = getIntent().getStringExtra("START_DIR");
        final String root = getIntent().getStringExtra("ROOT_DIR");
        currentDir = startDir != null ? new File(startDir) : null;
        rootDir = root != null ? new File(root) : null;
        // The preference holds an enum name. valueOf throws if the stored name is not a SortOrder
        // constant.
        sortMode = SortOrder.valueOf((String) AppUtils.getPreference(this, "fileSortMode", SortOrder.PATH_DIRS_FILES.name()));
        for (Object path : (Collection) AppUtils.getPreference(this, "shortcuts", new ArrayList<String>())) {
            // Each saved path goes through FileMapper(0) to become a File.
            shortcuts.add((File) new FileMapper(0).apply(path));
        }
        showFileNames = (Boolean) AppUtils.getPreference(this, "showFileNames", false);
        rootFolders = FileUtils.getStorageRoots(this);

        gridView = findViewById(R.id.fileBrowserGrid);
        gridView.setEmptyView(findViewById(R.id.fileBrowserEmpty));
        // Defaults to the pixel width of 25 mm on this screen.
        final int columnWidth = (Integer) AppUtils.getPreference(this, "columnWidth", AppUtils.mmToPixels(this, 25));
        gridView.setColumnWidth(columnWidth);
        gridView.setOnItemClickListener(new ItemClickHandler(this, 0));
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new CheckedItemsListener(gridView, new BooleanResultConsumer(),
                new MenuStateChecker(this), new MenuActionHandler(this)));
        gridView.setOnScrollChangeListener(new ThumbnailScrollListener(this));
        final ZoomGestureListener zoomListener = new ZoomGestureListener(this, new SettingsUpdater(this, 0));
        // The pinch starts from the width the grid already uses, so the first zoom step does not
        // jump.
        zoomListener.zoom = columnWidth;
        gridView.setOnTouchListener(zoomListener);

        // Loading starts here only when no permission request is pending; otherwise
        // onRequestPermissionsResult starts it.
        if (!AppUtils.requestStoragePermissions(this)) {
            loadDirectory(rootDir, currentDir);
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                                 final int[] grantResults) {
        // Starts the load deferred from onCreate, with the folders taken from the intent.
        // grantResults is not consulted here.
        loadDirectory(rootDir, currentDir);
    }

    /**
     * Lists the folder, or the roots and shortcuts when current is null.
     */
    public final void loadDirectory(final File root, final File current) {
        rootDir = root;
        currentDir = current;
        // run is called directly, so the listing is rebuilt on the calling thread before this
        // returns.
        new FolderListUpdater(this, root, current).run();
    }

    /**
     * Loads the thumbnail of an item view's file shortly, unless it is scrolled away before.
     */
    public final void scheduleImageLoad(final View view) {
        // The file comes from the item view's tag, so the tag must be set before the view is
        // scheduled.
        final ThumbnailLoader loader = new ThumbnailLoader(this, view.findViewById(R.id.itemIcon),
                view.findViewById(R.id.itemFileName), (File) view.getTag(), view);
        // Marked before scheduling, so a scroll check in between already sees the view as loading.
        loadingViews.add(view);
        // The 100 ms delay lets fast scrolling pass items before their decode starts. put replaces
        // any earlier entry for the same view.
        scheduledImageJobs.put(view, thumbnailExecutor.schedule(loader, 100, TimeUnit.MILLISECONDS));
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.file_browser_menu, menu);
        // The search looks through the current folder, so the root listing has none.
        final MenuItem searchItem = menu.findItem(R.id.btnSearch);
        searchItem.setVisible(currentDir != null);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchView.setOnCloseListener(new SearchCloseListener(this));
        // The check mark mirrors the stored preference loaded in onCreate.
        menu.findItem(R.id.btnShowFileNames).setChecked(showFileNames);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Each folder opens in its own screen, so Up just finishes this one.
            finish();
        } else if (itemId == R.id.btnSort) {
            // The items are built from SortOrder.values() in declaration order, so the ordinal
            // preselects the current order.
            new AlertDialog.Builder(this).setTitle(R.string.sort)
                    .setSingleChoiceItems(Arrays.stream(SortOrder.values()).map(new StringResourceMapper(this))
                            .toArray(new StringArrayFactory()), sortMode.ordinal(), new SortDialogClickListener(this, 0))
                    .show();
        } else if (itemId == R.id.btnAddShortcut) {
            final DirectoryChooserView chooser = new DirectoryChooserView(this);
            new AlertDialog.Builder(this).setTitle(R.string.add_shortcut).setView(chooser)
                    .setPositiveButton(android.R.string.ok, new DirectorySelectListener(chooser, new SettingsUpdater(this, 1)))
                    .setNegativeButton(android.R.string.cancel, new NoOpClickListener())
                    .show();
        } else if (itemId == R.id.btnShowFileNames) {
            // The new state is taken from the item's old check mark, so repeated taps alternate.
            showFileNames = !item.isChecked();
            item.setChecked(showFileNames);
            AppUtils.setPreference(this, "showFileNames", showFileNames);
            // The grid is rebuilt so that item views appear with or without names.
            loadDirectory(rootDir, currentDir);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts running thumbnail loads and drops the scheduled ones, so none
        // outlives the activity.
        thumbnailExecutor.shutdownNow();
        super.onDestroy();
    }
}
