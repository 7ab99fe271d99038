/*
 * Shows an image file full screen as a panorama: an ImageRenderer draws into a
 * PanoramicSurfaceView, with two toggle buttons laid over it. Touches go through the static
 * handleTouch, which turns one- and two-finger gestures into target yaw, pitch and zoom on the
 * renderer's camera and reports short presses as taps. Between events, pointer positions, the
 * centroid and the path length live in the camera's CameraController. onResume starts a Timer that
 * runs an AnimationTask every 20 ms and enables sensor motion according to the motion toggle.
 * onPause stops both, and onDestroy releases the mesh and image source and clears the renderer's
 * references.
 */
package com.minetix.mediabrowser;

import app.common.ActivityActionConsumer;
import app.common.AnimationTask;
import app.common.DeferredActionRunnable;
import app.common.PanoramicSurfaceView;
import app.common.PanoramicToggleListener;
import app.common.PanoramicTouchListener;
import app.input.CameraController;
import app.files.AppUtils;
import app.files.FileUtils;
import app.files.OrientationListener;
import app.files.OrientationSensor;
import app.files.ByteSource;
import app.mesh.MeshBuffer;
import app.render.ImageRenderer;
import app.render.Camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.function.Consumer;

public class PanoramicActivity extends Activity implements OrientationListener {
    public PanoramicSurfaceView panoramaView;
    public ImageRenderer panorama;
    /**
     * Created in onCreate; onResume and onPause switch its motion updates on and off.
     */
    public OrientationSensor orientationSensor;
    /**
     * Its checked state decides on each resume whether sensor motion updates start.
     */
    public ToggleButton motionToggle;
    /**
     * Null until onResume, and onPause cancels it and sets it back to null. So each resume builds
     * a new Timer, since a cancelled java.util.Timer accepts no further tasks.
     */
    public Timer timer = null;
    /**
     * Set back to 0 on each pause.
     */
    public long lastFrameTime = 0;
    /**
     * Read once in onCreate to set full-screen mode.
     */
    public boolean fullscreen = true;

    /**
     * Returns true for press, move and release while the renderer has a camera. Other actions,
     * such as a cancel, and any event while the camera is null go to the activity's onTouchEvent
     * instead.
     */
    public static boolean handleTouch(
            final PanoramicActivity activity,
            final MotionEvent event) {
        boolean handled = false;
        final Camera camera = activity.panorama.camera;
        if (camera != null) {
            final CameraController controller = camera.touchHandler;
            final HashMap<Integer, MotionEvent.PointerCoords> pointers = controller.pointers;
            final int action = event.getActionMasked();
            // A press of any finger resets the centroid and path length and re-stores every
            // pointer in the event.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                controller.centerY = 0;
                controller.centerX = 0;
                // Remember where each pointer went down; the centroid restarts at their centre, so a
                // tap without a move is reported where the fingers are
                for (int i = 0; i < event.getPointerCount(); i++) {
                    final MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                    event.getPointerCoords(i, coords);
                    // Stored by pointer id rather than index, because indices shift when another
                    // finger lifts while ids stay with a finger.
                    pointers.put(event.getPointerId(i), coords);
                    controller.centerX += coords.x / event.getPointerCount();
                    controller.centerY += coords.y / event.getPointerCount();
                }
                // pathLength restarts at zero on every press, so the tap test on release only sees
                // movement since the last finger went down.
                controller.pathLength = 0;
                handled = true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                final int pointerCount = event.getPointerCount();
                final ArrayList<MotionEvent.PointerCoords> current = new ArrayList<>(pointerCount);
                final ArrayList<MotionEvent.PointerCoords> previous = new ArrayList<>(pointerCount);
                controller.centerY = 0;
                controller.centerX = 0;
                float prevX = 0;
                float prevY = 0;
                for (int i = 0; i < pointerCount; i++) {
                    MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                    event.getPointerCoords(i, coords);
                    current.add(coords);
                    // The centroid is summed here and divided after the loop, unlike the press
                    // branch, which divides each term as it adds it.
                    controller.centerX += coords.x;
                    controller.centerY += coords.y;
                    // A pointer without a stored position counts as not moved
                    final MotionEvent.PointerCoords last = pointers.get(event.getPointerId(i));
                    if (last != null) {
                        coords = last;
                    }
                    prevX += coords.x;
                    prevY += coords.y;
                    previous.add(coords);
                }
                // Guards the divisions; with no pointers both centroids would stay at 0.
                if (pointerCount > 0) {
                    controller.centerX /= pointerCount;
                    controller.centerY /= pointerCount;
                    prevX /= pointerCount;
                    prevY /= pointerCount;
                }
                // Sums the centroid's path since the press, so a slow drag of small moves is no tap.
                controller.pathLength += (float) Math.hypot(controller.centerX - prevX, controller.centerY - prevY);
                final Camera target = controller.camera;
                float pitch;
                if (pointerCount < 2) {
                    // One finger pans the view
                    final double step = 50.0f / target.density * target.scale;
                    target.targetYaw += (controller.centerX - prevX) * step;
                    pitch = (float) (target.targetPitch - step * (controller.centerY - prevY));
                } else {
                    // Only the first two pointers shape rotation and zoom; a third finger only
                    // moves the centroid. dx and dy are half the vector between the two fingers,
                    // and halving it leaves both the distance ratio and the atan2 angle unchanged.
                    final float dx = (current.get(0).x - current.get(1).x) * 0.5f;
                    final float dy = (current.get(0).y - current.get(1).y) * 0.5f;
                    final float prevDx = (previous.get(0).x - previous.get(1).x) * 0.5f;
                    final float prevDy = (previous.get(0).y - previous.get(1).y) * 0.5f;
                    final float distance = (float) Math.sqrt(dy * dy + dx * dx);
                    // Example: spreading the fingers from 200 px to 300 px apart multiplies the
                    // distance by 100/150, about 0.67.
                    final float prevDistance = (float) Math.sqrt(prevDy * prevDy + prevDx * prevDx);
                    final float angle = (float) (Math.atan2(dy, dx) * 180.0 / Math.PI);
                    float prevAngle = (float) (Math.atan2(prevDy, prevDx) * 180.0 / Math.PI);
                    // Shifts prevAngle by a full turn so its difference from angle stays within
                    // 180 degrees. Example: angle 170 and prevAngle -170 make prevAngle 190, a
                    // twist of -20 that adds 20 to targetYaw instead of subtracting 340.
                    if (prevAngle < angle - 180.0f) {
                        prevAngle += 360.0f;
                    }
                    if (prevAngle > 180.0f + angle) {
                        prevAngle -= 360.0f;
                    }
                    // Pinching zooms
                    target.targetPosition.z *= prevDistance / distance;
                    float newPitch;
                    // In drag mode two fingers pan exactly as one finger does, while the pinch
                    // zoom above still applies.
                    if (target.dragMode) {
                        final double step = 50.0f / target.density * target.scale;
                        target.targetYaw += (controller.centerX - prevX) * step;
                        newPitch = (float) (target.targetPitch - step * (controller.centerY - prevY));
                    } else {
                        // Twisting turns the view, vertical movement tilts it
                        target.targetYaw -= angle - prevAngle;
                        // Example: scale 1 and a 10 px downward centroid move add 1 * 0.2 * 10 = 2
                        // to pitch.
                        newPitch = (float) (target.scale * 0.2 * (controller.centerY - prevY) + target.targetPitch);
                    }
                    // The unclamped value is stored first and then overwritten below with the
                    // value clamped to minPitch..maxPitch. Only this two-finger branch clamps the
                    // pitch.
                    target.targetPitch = newPitch;
                    pitch = Math.min(target.maxPitch, Math.max(target.minPitch, newPitch));
                }
                target.targetPitch = pitch;
                // Replaces every stored position with this event's, so the next move measures from
                // here and the ids of lifted fingers drop out.
                pointers.clear();
                for (int i = 0; i < pointerCount; i++) {
                    final MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                    event.getPointerCoords(i, coords);
                    pointers.put(event.getPointerId(i), coords);
                }
                handled = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                // All stored positions are cleared even when only one of several fingers lifts. A
                // finger still down then has no stored position on its next move, so that move
                // counts as none.
                pointers.clear();
                // A release after little movement counts as a tap
                final Consumer<PointF> tapListener = controller.tapListener;
                // The tap threshold is 5 px of the centroid's summed path since the press. The tap
                // is reported at the centroid of the last move, or of the press without one.
                if (tapListener != null && controller.pathLength < 5.0f) {
                    tapListener.accept(new PointF(controller.centerX, controller.centerY));
                }
                handled = true;
            }
        }
        if (!handled) {
            handled = activity.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getRotation returns 0 to 3 for quarter turns, so the renderer gets 0, 90, 180 or 270
        // degrees before the redraw.
        panorama.orientation = getWindowManager().getDefaultDisplay().getRotation() * 90;
        panorama.redraw.run();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or Android throws. The
        // overlay lets the image show beneath the action bar.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        AppUtils.setFullScreen(this, fullscreen);
        // Enables the up arrow that onOptionsItemSelected handles as android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        getActionBar().setBackgroundDrawable(new ColorDrawable(0x80000000));
        AppUtils.requestStoragePermissions(this);

        final ViewGroup rootView = new FrameLayout(this);
        orientationSensor = new OrientationSensor(this);

        panorama = new ImageRenderer(this, new DeferredActionRunnable(this, 2),
                new ActivityActionConsumer(this, 2));
        panoramaView = new PanoramicSurfaceView(this, panorama);
        panoramaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        panoramaView.setOnTouchListener(new PanoramicTouchListener(this));
        rootView.addView(panoramaView);

        // Kept in a field because onResume reads its state. The scaling toggle below stays local,
        // since only its listener uses it.
        motionToggle = AppUtils.createToggleButton(
                this,
                R.drawable.ic_move,
                R.drawable.ic_compass,
                0,
                AppUtils.mmToPixels(this, 6), AppUtils.mmToPixels(this, 6), AppUtils.mmToPixels(this, 2),
                new PanoramicToggleListener(this, 0));
        final ToggleButton scalingToggle = AppUtils.createToggleButton(
                this,
                R.drawable.ic_spherical,
                R.drawable.ic_linear,
                AppUtils.mmToPixels(this, 8), AppUtils.mmToPixels(this, 6), AppUtils.mmToPixels(this, 6),
                AppUtils.mmToPixels(this, 2),
                new PanoramicToggleListener(this, 1));
        rootView.addView(motionToggle);
        rootView.addView(scalingToggle);
        setContentView(rootView);

        // No intent data, or a Uri that uriToFile turns into null, shows a toast and loads
        // nothing. The activity keeps running with a renderer that has no image.
        final File file = getIntent().getData() != null ?
                FileUtils.uriToFile(this, getIntent().getData()) : null;
        if (file != null) {
            this.setTitle(file.getName());
            panorama.loadImage(file);
        } else {
            Toast.makeText(this, R.string.no_file, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onDestroy() {
        // Releasing the mesh and closing the image source share one try, so a failure in release
        // skips close. Either way the exception is only logged, and the fields below are still
        // cleared.
        try {
            final MeshBuffer mesh = panorama.mesh;
            if (mesh != null) {
                mesh.release();
            }
            final ByteSource imageSource = panorama.imageSource;
            if (imageSource != null) {
                imageSource.close();
            }
        } catch (final Exception e) {
            Log.e("mediaBrowser", "Exception while closing", e);
        }
        // With the camera dropped, any later touch in handleTouch falls through to onTouchEvent.
        panorama.mesh = null;
        panorama.camera = null;
        panorama.imageSource = null;
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The up arrow enabled in onCreate closes this activity.
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The motion sensor's rotation turns the model; the renderer uses it while modelRotated is set.
     */
    @Override
    public final void onOrientationChanged(final float[] rotationMatrix) {
        // The renderer keeps this array by reference, and each update triggers a redraw.
        panorama.modelMatrix = rotationMatrix;
        panorama.redraw.run();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Motion updates stop whatever the toggle shows; onResume restores them from it.
        orientationSensor.setMotionEnabled(this, false);
        // Stop the timer on pause
        timer.cancel();
        // Cleared so the next onResume finds no timer to cancel.
        timer = null;
        lastFrameTime = 0;
    }

    @Override
    public final void onResume() {
        super.onResume();
        orientationSensor.setMotionEnabled(this, motionToggle.isChecked());
        // A timer left from an earlier resume without a pause is cancelled, so two timers never
        // run together.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The AnimationTask runs at once and then every 20 ms, about 50 times a second, on the
        // Timer's own thread rather than the UI thread.
        timer.scheduleAtFixedRate(new AnimationTask(this, 1), 0, 20);
    }
}
