/*
 * Shows a directory tree as columns of stacked boxes, where each box's height is proportional to
 * the size of its file or folder. scanDirectory walks the folders into a FolderSizeNode tree, with
 * total sizes and the deepest level reached, while reporting progress and checking for
 * cancellation. drawNode paints a node and then its children one column to the right. Drag and
 * pinch gestures arrive through the PathSink methods. lineTo and curveTo change the shared
 * offsets, column width and content height, clamp them, and redraw the view.
 */
package com.minetix.mediabrowser;

import app.common.ActivityActionConsumer;
import app.common.FileComparator;
import app.common.FolderSizeNode;
import app.common.TaskFactory;
import app.files.AppUtils;
import app.files.FileUtils;
import app.gesture.PathSink;
import app.input.GestureDetector;
import app.ui.CanvasView;
import metadata.MetadataReader;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * An activity to view a directory tree and sizes of the contents.
 * 
 * <p/>Navigation:
 * <ul>
 * <li>Drag to left/right/top/bottom to scroll.
 * <li>2-finger zoom to zoom in/out and make the fonts visible
 * inside directories.
 * </ul>
 */
public class FileSizesActivity extends Activity implements PathSink {
	public static final int DEFAULT_MODE = 0;
	public CanvasView view; 
	public GestureDetector gestureDetector;

	public final TextPaint namePaint = new TextPaint(), sizePaint = new TextPaint();
	public final Paint borderPaint = new Paint(), fillPaint = new Paint();

	/** The number of levels below root to be demonstrated. */
	public int depth;
	public FolderSizeNode root = null;
	// Working state: column width, content height and scroll offsets in the canvas
	public float columnWidth = 400;
	/**
	 * Starts at 0, so the first zoom cannot rescale the vertical offset; clampScale raises it to
	 * at least the view height.
	 */
	public float contentHeight = 0;
	public float offsetX = 0;
	public float offsetY = 0;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setTitle(R.string.file_sizes);
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_appbar, getTheme()));

		// Create a draw canvas
		view = new CanvasView(this, new ActivityActionConsumer(this, 0));
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(view);
		
		gestureDetector = new GestureDetector(this);

		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		namePaint.setColor(Color.WHITE);
		namePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2, metrics));
		sizePaint.setColor(0xffc0c0c0);
		sizePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2, metrics));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xff404040);
		borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.25f, metrics));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xff606060);

		// When a permission request is raised instead, the scan starts later from
		// onRequestPermissionsResult.
		if (!AppUtils.requestStoragePermissions(this))
			loadRootDir();
	}

	@Override
	public final void onRequestPermissionsResult(final int requestCode,
		final String permissions[], final int[] grantResults) {
		loadRootDir();
	}

	public final void loadRootDir() {
		// Without the rootDir extra nothing is scanned, and the canvas stays as it is.
		if (getIntent().hasExtra("rootDir")) {
			final File rootDir = (File) getIntent().getSerializableExtra("rootDir");
			MetadataReader.showProgressDialog(this, getString(R.string.loading), new TaskFactory(this, rootDir, 1));
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
           finish();
           return true;
       } else {
            return super.onOptionsItemSelected(item);
        }
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		return gestureDetector.handleTouchEvent(event);
	}

	// ========== PathSink interface implementation ==========
	
	@Override
	public final void reset() {
		// Does nothing
	}

	@Override
	public final void moveTo(float x, float y) {
		// Does nothing
	}

	/**
	 * Drag deltas land here; moveTo and reset carry no state for this view.
	 */
	@Override
	public final void lineTo(float dx, float dy) {
		offsetX += dx;
		offsetY += dy;
		clampOffsets();
		view.invalidate();
	}

	public final void clampOffsets() {
		// Both offsets stay at or below 0, and content may not scroll past its far edge. With view
		// width 1000, depth 2 and columnWidth 400, the three columns span 1200, so offsetX stays
		// within -200..0. If the content is narrower than the view, the lower bound is positive
		// and min forces 0.
		offsetX = Math.min(0, Math.max(view.getWidth() - (depth + 1) * columnWidth, offsetX));
		offsetY = Math.min(0, Math.max(view.getHeight() - contentHeight, offsetY));
	}

	@Override
	public final void curveTo(float cx, float cy, float prevCx,
		float prevCy, float endX, float columnFactor,
		float heightFactor) {
		// change offsets and scale keeping the central point in place
		float prevColumnWidth = columnWidth;
		// Columns scale by columnFactor and content height by heightFactor; each is then limited to
		// 200..800 px and to at least the view height.
		columnWidth *= columnFactor;
		columnWidth = Math.max(200, Math.min(800, columnWidth));
		float prevContentHeight = contentHeight;
		contentHeight *= heightFactor;
		contentHeight = Math.max(view.getHeight(), contentHeight);
		clampScale();
		if (prevColumnWidth > 0) {
			float scale = columnWidth / prevColumnWidth;
			// The content point under prevCx is scaled and placed under cx. With offsetX
			// -100, prevCx 300, cx 300 and scale 2, content x 400 becomes 800, so offsetX
			// becomes -500.
			offsetX = cx - (prevCx - offsetX) * scale;
		}
		// The vertical anchor works the same way with heights. The guard skips it while the
		// previous height is 0, which avoids dividing by zero.
		if (prevContentHeight > 0) {
			float scale = contentHeight / prevContentHeight;
			offsetY = cy - (prevCy - offsetY) * scale;
		}

		clampOffsets();
		view.invalidate();
	}


	public final void clampScale() {
		columnWidth = Math.max(200, Math.min(800, columnWidth));
		contentHeight = Math.max(view.getHeight(), contentHeight);
	}

	/**
	 * Returns the total bytes of all files below subfolder. It adds one node per entry to
	 * parent.children and raises depth to the deepest level visited. The progress range
	 * itemStart..itemStart+itemStep is split evenly among the entries. With itemStep 1 and four
	 * entries, each gets 0.25, and the third entry starts at 0.5. Once cancelled, a subtree
	 * returns 0, so the totals then cover only what was scanned.
	 */
	public static long scanDirectory(final FolderSizeNode parent, final File root,
			final File subfolder, int level, final AtomicInteger depth,
			final BiConsumer<CharSequence, Double> progress,
			final Supplier<Boolean> cancelled, final double itemStart,
			final double itemStep) {
		long size = 0;
		if (cancelled.get()) {
			return size;
		}
		// The reported path is relative to root, so progress shows only the part below it.
		String path = subfolder.getAbsolutePath().substring(root.getAbsolutePath().length());
		progress.accept(path, itemStart);
		if (level > depth.get()) {
			depth.set(level);
		}
		// listFiles returns null for non-directories or on I/O errors; such a folder counts as
		// size 0 with no children.
		File[] subitems = subfolder.listFiles();
		if (subitems != null) {
			final double subitemStep = itemStep / subitems.length;
			for (int i = 0; i < subitems.length; i++) {
				final long childSize;
				File f = subitems[i];
				FolderSizeNode child = new FolderSizeNode(f);
				parent.children.add(child);
				if (f.isDirectory()) {
					// The recursive call fills child's own subtree and hands its total back both
					// to this folder and to the child node.
					size += childSize = scanDirectory(child, root, f, level + 1, depth, progress,
							cancelled, itemStart + subitemStep * i, subitemStep);
					child.size += childSize;
				} else {
					childSize = f.length();
					size += childSize;
					child.size = childSize;
				}
			}
			// Sorting after all children are added fixes the order in which drawNode stacks them.
			parent.children.sort(new FileComparator(0));
		}
		return size;
	}
	
	/**
	 * Paints one box of itemWidth by itemHeight at x,y, then recurses into the next column. Each
	 * child's height is its share of node.size: with a 600 px node of size 300, a child of size
	 * 100 gets 200 px.
	 */
	public final void drawNode(Canvas canvas, float itemWidth, float itemHeight,
			float x, float y, FolderSizeNode node) {
		final int padding = 2;

		// Boxes 4 px high or less get no rectangle or text, but their children are still visited.
		if (itemHeight > padding * 2) {
			// Draw the fill rectangle
			canvas.drawRect(x + padding, y + padding, x + itemWidth - padding * 2, y + itemHeight - padding * 2, fillPaint);
			// Draw the border rectangle
			canvas.drawRect(x + padding, y + padding, x + itemWidth - padding * 2, y + itemHeight - padding * 2, borderPaint);
			
			// The name needs one text height plus padding. The size line below it needs both text
			// heights plus four paddings.
			if (itemHeight > namePaint.getTextSize() + padding * 2) {
				// Draw the item name if the box is large enough
				String caption;
				if (node.file.isDirectory()) {
					caption = node.file.getName() + " [" + node.children.size() + "]";
				} else {
					caption = node.file.getName();
				}
				caption = TextUtils.ellipsize(caption, namePaint, itemWidth - padding * 2,
						TextUtils.TruncateAt.MIDDLE).toString();
				canvas.drawText(caption, x + padding,
						y + namePaint.getTextSize(), namePaint);
			}
			if (itemHeight > namePaint.getTextSize() + sizePaint.getTextSize() + padding * 4) {
				// Draw the item size if the box is large enough
				String caption = TextUtils.ellipsize(FileUtils.formatSize(node.size, false), sizePaint,
						itemWidth - padding * 2, TextUtils.TruncateAt.MIDDLE).toString();
				canvas.drawText(caption, x + padding,
						y + namePaint.getTextSize() + sizePaint.getTextSize() + padding * 3, sizePaint);
			}
		}

		x += itemWidth;
		// Recursion stops once the next column starts past the right edge of the canvas.
		if (x < canvas.getWidth()) {
			float cy = y;
			for (FolderSizeNode ch : node.children) {
				float height = itemHeight * ch.size / node.size;
				// Children lying entirely above or below the canvas are skipped, but cy still
				// advances so later siblings keep their place.
				if (cy < canvas.getHeight() && cy + height > 0) {
					drawNode(canvas, itemWidth, height, x, cy, ch);
				}
				cy += height;
			}
		}
	}
}
