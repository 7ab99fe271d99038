/*
 * Handles the panorama's two switches, picking the behaviour by type.
 */
package app.common;

import android.widget.CompoundButton;

import app.render.Camera;
import app.render.ImageRenderer;
import com.minetix.mediabrowser.PanoramicActivity;

public final class PanoramicToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int type;
    public final PanoramicActivity activity;

    public PanoramicToggleListener(PanoramicActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Type 0 toggles the orientation sensor; any other type toggles the wide angle.
        switch (type) {
            case 0:
                final ImageRenderer renderer = activity.panorama;
                renderer.modelRotated = isChecked;
                final Camera camera = renderer.camera;
                if (camera != null) {
                    // Turning the sensor on aims the camera back at yaw 0 and pitch 0, and the
                    // animation tick then eases it there instead of jumping.
                    if (isChecked) {
                        camera.targetPitch = 0;
                        camera.targetYaw = 0;
                    }
                }
                renderer.redraw.run();
                // The sensor is enabled or disabled to match the switch.
                activity.orientationSensor.setMotionEnabled(activity, isChecked);
                break;
            default:
                // The wide-angle flag takes effect on the redraw requested right after.
                activity.panorama.wideAngle = isChecked;
                activity.panorama.redraw.run();
                break;
        }
    }
}
