/*
 * Leaves full-screen while the view is attached to a window and returns to full-screen when it is
 * detached.
 */
package app.common;

import android.view.View;

import app.files.AppUtils;
import com.minetix.mediabrowser.VideoActivity;

public final class VideoAttachListener implements View.OnAttachStateChangeListener {

    public final VideoActivity activity;

    public VideoAttachListener(VideoActivity a) {
        activity = a;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        AppUtils.setFullScreen(activity, false);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        AppUtils.setFullScreen(activity, true);
    }
}
