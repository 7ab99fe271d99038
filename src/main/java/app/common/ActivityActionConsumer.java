/*
 * Routes one Consumer callback to three activity actions chosen by mode: mode 0 draws a
 * FileSizesActivity tree onto a Canvas, mode 1 opens a File from MediaActivity in a panorama or
 * video viewer, and any other mode flips PanoramicActivity's fullscreen flag. The object given to
 * accept must be the type the mode expects, a Canvas or a File. The activity must be the class the
 * mode casts it to, or the cast throws ClassCastException.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;

import com.minetix.mediabrowser.FileSizesActivity;
import com.minetix.mediabrowser.MediaActivity;
import com.minetix.mediabrowser.PanoramicActivity;
import com.minetix.mediabrowser.VideoActivity;

import app.files.AppUtils;

import java.io.File;
import java.util.function.Consumer;

public final class ActivityActionConsumer implements Consumer {

    public final Activity activity;

    /**
     * Selects the branch in accept; only 0 and 1 have their own branches, and every other value
     * goes to the fullscreen toggle.
     */
    public final int mode;

    public ActivityActionConsumer(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object o) {
        switch(mode) {
            case 0: {
                FileSizesActivity target = (FileSizesActivity) activity;
                Canvas canvas = (Canvas) o;

                // Nothing is drawn until a root node exists; scale and offsets are clamped first
                // so that drawNode gets in-range values.
                if (target.root != null) {
                    target.clampScale();
                    target.clampOffsets();
                    target.drawNode(canvas, target.columnWidth, target.contentHeight, target.offsetX, target.offsetY, target.root);
                }
                break;
            }
            case 1: {
                MediaActivity target = (MediaActivity) activity;

                File file = (File) o;
                Intent intent;
                // mediaType is passed through IndexUtils.decrementChecked, and only results 1 and
                // 2 start an activity; any other result leaves the click without effect.
                switch(IndexUtils.decrementChecked(target.mediaType)) {
                    case 1: {
                        // PanoramicActivity
                        intent = new Intent(target, PanoramicActivity.class);
                        intent.setData(Uri.fromFile(file));
                        target.startActivity(intent);
                        break;
                    }
                    case 2: {
                        // VideoActivity
                        intent = new Intent(target, VideoActivity.class);
                        intent.setData(Uri.fromFile(file));
                        target.startActivity(intent);
                        break;
                    }
                }

                break;
            }
            default: {
                PanoramicActivity target = (PanoramicActivity) activity;

                // The new state is computed once and stored in the field before
                // AppUtils.setFullScreen, so the flag and the window agree.
                boolean fullscreen = !target.fullscreen;

                target.fullscreen = fullscreen;
                AppUtils.setFullScreen(target, fullscreen);
            }
        }
    }
}
