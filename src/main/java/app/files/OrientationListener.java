/*
 * Callback through which OrientationSensor delivers each new rotation matrix.
 */
package app.files;

/**
 * Receives the device rotation as a 4x4 rotation matrix.
 */
public interface OrientationListener {
    void onOrientationChanged(float[] rotationMatrix);
}
