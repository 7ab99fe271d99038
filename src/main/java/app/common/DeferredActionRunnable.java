/*
 * Runs one deferred UI step chosen by mode: mode 0 redraws FileSizesActivity's view, mode 1
 * finishes a swipe in MediaActivity, and any other mode asks PanoramicActivity's panorama view to
 * render. The target's type must match the mode. In mode 1 the target is an AnimationTask whose
 * host is the MediaActivity. The runnable reads the swipe offset and velocity, animates to a
 * neighbour or back to zero, and then switches the image.
 */
package app.common;

import com.minetix.mediabrowser.FileSizesActivity;
import com.minetix.mediabrowser.MediaActivity;
import com.minetix.mediabrowser.PanoramicActivity;

import java.io.File;
import java.util.ArrayList;

public final class DeferredActionRunnable implements Runnable {

    public final Object target;

    public final int mode;

    public DeferredActionRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }


    @Override
    public final void run() {
        switch(mode) {
            case 0: {
                ((FileSizesActivity) target).view.invalidate();
                break;
            }
            case 1: {
                AnimationTask swipeHandler = (AnimationTask) target;
                MediaActivity mediaActivity = (MediaActivity) swipeHandler.host;

                int currImageNumber = mediaActivity.currentIndex;
                ArrayList<File> items = mediaActivity.files;
                boolean imageSwapped = false;
                // Previous image
                if (currImageNumber > 0 && mediaActivity.prevImage != null && mediaActivity.swipePrevAllowed &&
                        (mediaActivity.swipeOffset > mediaActivity.imageContainer.getWidth() / 2.0f ||
                                mediaActivity.swipeVelocity > 10.0f)) {
                    // Reached when a previous image exists, is loaded and is allowed, and the
                    // offset is more than half the container width or the velocity is above 10.
                    // For example, with a width of 1000, an offset of 600 qualifies, but an offset
                    // of 400 at velocity 5 does not.
                    int width = mediaActivity.imageContainer.getWidth();
                    imageSwapped = mediaActivity.animateSwipeTo(width);
                }
                // Next image
                else if (currImageNumber < items.size() - 1 && mediaActivity.nextImage != null && mediaActivity.swipeNextAllowed &&
                        (mediaActivity.swipeOffset < -mediaActivity.imageContainer.getWidth() / 2.0f ||
                                mediaActivity.swipeVelocity < -10.0f)) {
                    // The mirror case: a negative offset beyond half the width, or a velocity
                    // below -10, animates toward the next image.
                    int width = mediaActivity.imageContainer.getWidth();
                    imageSwapped = mediaActivity.animateSwipeTo(-width);
                } else {
                    // Otherwise the image animates back to offset 0.
                    imageSwapped = mediaActivity.animateSwipeTo(0);
                }

                // swipeActive is cleared only when animateSwipeTo returns true.
                if (imageSwapped) {
                    mediaActivity.swipeActive = false;
                }

                // The offset is applied on every run, whether or not the animation reported a
                // swap.
                mediaActivity.updateSwipeOffset((int) mediaActivity.swipeOffset);

                // Switch to the neighbouring image
                if (imageSwapped) {
                    // The direction is worked out again from the offset after updateSwipeOffset
                    // rather than taken from the earlier branch, so switchImage gets -1 for the
                    // previous image and 1 for the next.
                    if (mediaActivity.currentIndex > 0 && mediaActivity.prevImage != null && mediaActivity.swipeOffset > mediaActivity.imageContainer.getWidth() / 2.0f) {
                        mediaActivity.switchImage(mediaActivity.prevImage, -1);
                    } else if (mediaActivity.currentIndex < items.size() - 1 && mediaActivity.nextImage != null && mediaActivity.swipeOffset < -mediaActivity.imageContainer.getWidth() / 2.0f) {
                        mediaActivity.switchImage(mediaActivity.nextImage, 1);
                    }
                }
                break;
            }
            default: {
                PanoramicActivity target = (PanoramicActivity) this.target;
                target.panoramaView.requestRender();
            }
        }
    }
}
