/*
 * Once the video is prepared, builds the custom controller for its player, anchors it to the video
 * view, ties full-screen to the controller's attach state and installs it on the view.
 */
package app.common;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.minetix.mediabrowser.VideoActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    public final VideoActivity videoActivity;
    public final VideoView videoView;

    public VideoPreparedListener(VideoActivity activity, VideoView view) {
        videoActivity = activity;
        videoView = view;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        final VideoMediaController controller = new VideoMediaController(videoActivity, videoActivity, mediaPlayer);
        controller.setAnchorView(videoView);

        controller.addOnAttachStateChangeListener(new VideoAttachListener(videoActivity));

        videoView.setMediaController(controller);
    }
}
