/*
 * Plays the video at the launching intent's Uri full screen with no title, in the VideoView from
 * the video layout. Playback starts from onCreate when no storage permission request is pending.
 * Otherwise it starts from onRequestPermissionsResult once the request returns.
 */
package com.minetix.mediabrowser;

import app.common.VideoPreparedListener;
import app.files.AppUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.VideoView;

public class VideoActivity extends Activity {
    public static final int REQUEST_CODE = 0;

    /**
     * Needs setContentView done first, since the VideoView is found by id in the inflated layout.
     */
    public final void loadVideo() {
        final VideoView videoView =
                findViewById(R.id.videoView);
        videoView.setOnPreparedListener(new VideoPreparedListener(this, videoView));
        videoView.setVideoURI(getIntent().getData());
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.setFullScreen(this, true);
        final boolean permissionsPending = AppUtils.requestStoragePermissions(this);
        setContentView(R.layout.video);
        if (!permissionsPending) {
            loadVideo();
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode,
                                                 final String[] permissions, final int[] grantResults) {
        // Loads the video whatever the request code and grant results are.
        loadVideo();
    }
}
