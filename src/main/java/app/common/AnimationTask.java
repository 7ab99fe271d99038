/*
 * Drives per-tick updates for two kinds of host, chosen by type, and runs as a TimerTask. For type
 * 0 it only posts work: a transient update to the MediaActivity handler, and a fling step for each
 * of the overlay, previous and next image views that is flinging. For any other type it advances
 * the PanoramicActivity camera. It adds the move input to a target position, clamps height and
 * pitch, then eases position, yaw and pitch toward their targets. It asks the renderer to redraw
 * only when something moved.
 */
package app.common;

import android.app.Activity;
import android.util.Log;

import app.render.Camera;
import app.render.ImageRenderer;
import app.viewer.MediaOverlayView;
import app.viewer.VisibilityToggle;
import com.minetix.mediabrowser.MediaActivity;
import com.minetix.mediabrowser.PanoramicActivity;

import java.util.TimerTask;

public final class AnimationTask extends TimerTask {

    /**
     * Selects the branch: 0 expects host to be a MediaActivity, any other value a
     * PanoramicActivity, and a mismatch fails with ClassCastException.
     */
    public final int type;
    public final Activity host;

    public AnimationTask(Activity activity, int type) {
        this.type = type;
        host = activity;
    }

    @Override
    public void run() {
        // Set only when position or angle still moves this tick; it decides whether a redraw is
        // requested at the end.
        boolean redraw = false;

        switch (type) {
            case 0:
                final MediaActivity mediaActivity = (MediaActivity) host;
                if (mediaActivity.showTransient) {
                    // Handler.post returns false when the runnable cannot be queued; that failure
                    // is only logged.
                    if (!mediaActivity.handler.post(new DeferredActionRunnable(this, 1))) {
                        Log.e("MediaActivity", "Cannot post updateTransient runnable");
                    }
                }
                final VisibilityToggle overlay = mediaActivity.overlay;
                if (overlay != null) {
                    final MediaOverlayView overlayView = (MediaOverlayView) overlay;
                    if (overlayView.flinging) {
                        // The fling step is posted to the view's own queue rather than run on this
                        // thread.
                        overlayView.view.post(new app.viewer.AnimationTask(overlayView, 0));
                    }
                }
                MediaOverlayView v = mediaActivity.prevImage;
                if (v != null) {
                    if (v.flinging) {
                        v.view.post(new app.viewer.AnimationTask(v, 0));
                    }
                }
                v = mediaActivity.nextImage;
                if (v != null) {
                    if (v.flinging) {
                        v.view.post(new app.viewer.AnimationTask(v, 0));
                    }
                }
                break;
            default:
                final long fpsTime = System.currentTimeMillis();
                final PanoramicActivity panoramicActivity = (PanoramicActivity) host;
                // A zero timestamp marks the first tick, so elapsed comes out as 0 and nothing
                // jumps.
                if (panoramicActivity.lastFrameTime == 0) {
                    panoramicActivity.lastFrameTime = fpsTime;
                }
                // Seconds since the previous tick, e.g. 40 ms gives 0.04.
                final float elapsed = (fpsTime - panoramicActivity.lastFrameTime) / 1000f;
                panoramicActivity.lastFrameTime = fpsTime;

                final ImageRenderer renderer = panoramicActivity.panorama;
                final Camera camera = renderer.camera;

                // A missing camera or a NaN target height skips the whole update, including the
                // redraw.
                if ((camera == null) || Double.isNaN(camera.targetPosition.z)) {
                    break;
                }

                // interpolation factor, saturating after 50 ms
                final float timeDelta50ms = elapsed / 0.05f;
                // For example, 25 ms elapsed gives 0.5, so the position closes half the gap to
                // the target; at 50 ms or more it snaps fully.
                final float delta = Math.min(1, timeDelta50ms);

                // Movement input is the sum of direction and offset, still in view coordinates.
                final float cx = (float) (camera.moveDirection.x + camera.moveOffset.x);
                final float cy = (float) (camera.moveDirection.y + camera.moveOffset.y);
                final float cz = (float) (camera.moveDirection.z + camera.moveOffset.z);

                // Rotates the input by the yaw so moves follow the view: at yaw 90, cos is 0 and
                // sin is 1, so input cx 1, cy 0 becomes x 0, y -1.
                final double rad = camera.yaw * Math.PI / 180;
                final float cos = (float) Math.cos(rad);
                final float sin = (float) Math.sin(rad);
                final float x = sin * cy + cos * cx;
                final float y = cy * cos - sin * cx;
                final float z = cz;

                // Horizontal steps scale with the current height, so panning covers more ground
                // from higher up; the vertical step does not scale.
                final double height = camera.targetPosition.z;
                camera.targetPosition.x += camera.moveSpeed.x * elapsed * height * x;
                camera.targetPosition.y += camera.moveSpeed.y * elapsed * height * y;
                camera.targetPosition.z += camera.moveSpeed.z * elapsed * z;

                // A NaN maxHeight disables the height cap.
                if (!Float.isNaN(camera.maxHeight) && camera.targetPosition.z > camera.maxHeight) {
                    camera.targetPosition.z = camera.maxHeight;
                }

                // The pitch target is clamped before easing, so easing only aims at allowed
                // pitches.
                if (camera.targetPitch < camera.minPitch) {
                    camera.targetPitch = camera.minPitch;
                }
                if (camera.targetPitch > camera.maxPitch) {
                    camera.targetPitch = camera.maxPitch;
                }

                // camera translate
                if ((Math.abs(camera.targetPosition.x - camera.position.x) > 1f / 100) || (Math.abs(camera.targetPosition.y - camera.position.y) > 1f / 100) || (Math.abs(camera.targetPosition.z - camera.position.z) > 1f / 100)) {
                    camera.position.x += ((camera.targetPosition.x - camera.position.x) * delta);
                    camera.position.y += ((camera.targetPosition.y - camera.position.y) * delta);
                    camera.position.z += ((camera.targetPosition.z - camera.position.z) * delta);
                    redraw = true;
                } else {
                    camera.position.x = camera.targetPosition.x;
                    camera.position.y = camera.targetPosition.y;
                    camera.position.z = camera.targetPosition.z;
                }

                // camera rotate
                if (Math.abs(camera.yaw - camera.targetYaw) > 1f / 100 || Math.abs(camera.pitch - camera.targetPitch) > 1f / 100) {
                    float a = camera.yaw, b = camera.targetYaw;
                    // Wraps yaw to within 180 degrees of its target so it turns the short way: yaw
                    // 350 toward 10 becomes -10, then closes a 20 degree gap instead of 340.
                    while (a - b > 180) {
                        a -= 360;
                    }
                    while (a - b < -180) {
                        a += 360;
                    }
                    camera.yaw = a;

                    // Pitch is wrapped the same way into a local, and the easing below starts from
                    // that wrapped value.
                    a = camera.pitch;
                    b = camera.targetPitch;
                    while (a - b > 180) {
                        a -= 360;
                    }
                    while (a - b < -180) {
                        a += 360;
                    }

                    camera.yaw += (camera.targetYaw - camera.yaw) * delta;
                    camera.pitch = (camera.targetPitch - a) * delta + a;
                    redraw = true;
                } else {
                    camera.yaw = camera.targetYaw;
                    camera.pitch = camera.targetPitch;
                }
                // Once everything has settled, no redraw is requested.
                if (redraw) {
                    renderer.redraw.run();
                }
                break;
        }
    }
}
