/*
 * Tests the video screen under Robolectric shadows. open() starts the activity with a file Uri.
 * prepared() sets a MediaPlayer into the VideoView, calls the prepared listener the activity
 * registered, and returns the controller that listener attached. The tests drive that controller
 * with keys and show/hide, then check the shadow player's state, the activity's finishing flag and
 * the window's full-screen flag.
 */
package com.minetix.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.VideoView;

import app.common.VideoMediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * These fields are set by open() and then prepared(), which the tests call in that order
     * because prepared() needs video.
     */
    private VideoActivity activity;
    private VideoView video;
    private MediaPlayer player;

    @Test
    public void playsTheUriFullScreenAndBackReleasesThePlayerAndCloses() throws Exception {
        final Uri uri = open();
        assertEquals(uri.toString(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertTrue(fullScreen());
        final VideoMediaController controller = prepared();
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // END is the shadow's state after release(), so the back key both releases the player and
        // finishes the activity.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shownControllerLeavesFullScreenAndOtherKeysKeepTheirDefault() throws Exception {
        open();
        final VideoMediaController controller = prepared();
        controller.show(0); // as a tap on the video does
        // Runs the posted UI work so that the window flags reflect the shown controller.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fullScreen());
        // the pause key pauses through MediaController and leaves the screen and the player alone
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertFalse(video.isPlaying());
        assertFalse(activity.isFinishing());
        // IDLE is the state a new MediaPlayer starts in, so the pause neither released nor reset
        // the player.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        // show(0) keeps the controller up until it is hidden, so hiding it here is explicit.
        controller.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fullScreen());
    }

    /** Opens a video file's Uri the way the media viewer's video button does. */
    private Uri open() throws Exception {
        // Storage.root() gives fresh storage with permissions granted; the 64 zero bytes are never
        // played, since the shadow VideoView opens no player.
        final File file = new File(Storage.root(), "clip.mp4");
        Files.write(file.toPath(), new byte[64]);
        final Uri uri = Uri.fromFile(file);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).setData(uri);
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before the test reads them.
        activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        video = activity.findViewById(R.id.videoView);
        return uri;
    }

    /** Reports the player prepared to the listener the screen set and returns the controller it attached. On a
     * device the VideoView holds the player by then and wires the controller to itself; Robolectric's opens none. */
    private VideoMediaController prepared() {
        player = new MediaPlayer();
        // The player is set before onPrepared so that the VideoView's playback calls reach this
        // player, whose shadow state the tests then read.
        ReflectionHelpers.setField(video, "mMediaPlayer", player);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return ReflectionHelpers.getField(video, "mMediaController");
    }

    private boolean fullScreen() {
        // Only the FLAG_FULLSCREEN bit is tested; other window flags do not affect the result.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
