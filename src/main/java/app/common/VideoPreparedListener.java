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
        final VideoActivity activity = videoActivity;
        final VideoView video_view = videoView;
        // The controller is built only here, because it needs the prepared MediaPlayer.
        final VideoMediaController mc = new VideoMediaController(activity, activity, mediaPlayer);
        mc.setAnchorView(video_view);

        // The full-screen mode follows the controller's attach and detach state.
        mc.addOnAttachStateChangeListener(new VideoAttachListener(activity));

        video_view.setMediaController(mc);
    }
}
