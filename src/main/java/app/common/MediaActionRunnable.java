/*
 * Runs one MediaActivity step chosen by mode: mode 1 shows the overlay, schedules its delayed
 * AnimationTask and preloads the neighbouring images. Mode 0 flips fullscreen, and any other mode
 * calls showMedia with null.
 */
package app.common;

import com.minetix.mediabrowser.MediaActivity;

import app.files.AppUtils;
import app.viewer.AnimationTask;
import app.viewer.MediaOverlayView;

import java.io.File;
import java.util.ArrayList;

public final class MediaActionRunnable implements Runnable {

    public final MediaActivity activity;

    public final int mode;

    public MediaActionRunnable(MediaActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MediaActivity mediaActivity = this.activity;

        switch(mode) {
            case 1: {
                // Show the overlay and start its delayed task
                MediaOverlayView overlayView = (MediaOverlayView) mediaActivity.overlay;
                overlayView.setVisible(true);
                AnimationTask task = new AnimationTask(overlayView, 1);
                // The task is stored before it is posted, so pendingReload already refers to it when
                // it runs 250 ms later.
                overlayView.pendingReload = task;
                overlayView.handler.postDelayed(task, 250L);
                // Preload images on start
                int currImageNumber = mediaActivity.currentIndex;
                ArrayList<File> items = mediaActivity.files;
                // Neighbours are loaded only when they exist, because index 0 has no previous file
                // and the last index has no next one; for example, with 3 files at index 2, only
                // prevImage is loaded.
                if (currImageNumber > 0) {
                    File prevFile = items.get(currImageNumber - 1);
                    mediaActivity.prevImage = mediaActivity.loadImage(prevFile, false, true);
                }
                if (mediaActivity.currentIndex < items.size() - 1) {
                    File nextFile = items.get(mediaActivity.currentIndex + 1);
                    mediaActivity.nextImage = mediaActivity.loadImage(nextFile, false, true);
                }
                break;
            }
            case 0: {
                // The new state is computed once, stored, and then applied to the window.
                boolean fullscreen = !mediaActivity.fullscreen;

                mediaActivity.fullscreen = fullscreen;
                AppUtils.setFullScreen(mediaActivity, fullscreen);
                // The field is cleared once the toggle has run.
                mediaActivity.pendingFullscreenToggle = null;
                break;
            }
            default: {
                mediaActivity.showMedia(null);
            }
        }
    }
}
