/*
 * Registers itself with the SensorManager for the rotation-vector sensor at game rate. On each
 * reading it builds a 4×4 rotation matrix and passes it to the listener, which is the
 * PanoramicActivity given at construction.
 */
package app.files;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.minetix.mediabrowser.PanoramicActivity;

/**
 * Turns the rotation-vector sensor into rotation matrices for the listener while motion is on.
 */
public final class OrientationSensor implements SensorEventListener {
    public final OrientationListener listener;

    public OrientationSensor(PanoramicActivity listener) {
        this.listener = listener;
    }

    public void setMotionEnabled(Activity activity, boolean enabled) {
        final SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Unregistering first means repeated enabling never registers twice, and disabling always
        // stops the readings.
        manager.unregisterListener(this);
        if (enabled) {
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A new array is made for each event, so the listener may keep the one it receives. Its 16
        // entries ask getRotationMatrixFromVector for the 4×4 form.
        final float[] matrix = new float[16];
        SensorManager.getRotationMatrixFromVector(matrix, event.values);
        listener.onOrientationChanged(matrix);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
