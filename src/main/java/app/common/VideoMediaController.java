/*
 * Media controller for the video screen that turns the back key into a full exit and passes every
 * other key to the standard controller.
 */
package app.common;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.MediaController;

import com.minetix.mediabrowser.VideoActivity;

public final class VideoMediaController extends MediaController {

    public final VideoActivity activity;
    public final MediaPlayer mediaPlayer;

    public VideoMediaController(VideoActivity act, VideoActivity context, MediaPlayer mp) {
        super(context);
        activity = act;
        mediaPlayer = mp;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean callSuper = false;
        int code = keyEvent.getKeyCode();
        if (code == KeyEvent.KEYCODE_BACK) {
            // The player is released before the activity finishes, and the event is reported as
            // consumed, so the default back handling never runs.
            mediaPlayer.release();
            hide();
            activity.finish();
        } else {
            callSuper = true;
        }
        return callSuper ? super.dispatchKeyEvent(keyEvent) : true;
    }
}
