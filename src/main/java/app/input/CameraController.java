/*
 * Holds the mutable touch state of one Camera: the pointer coordinates, their centre, the path
 * length since the last press and the tap callback. It does no work itself; all fields are read
 * and written from outside.
 */
package app.input;

import android.graphics.PointF;
import android.view.MotionEvent;

import app.render.Camera;

import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Touch state of a camera: where each pointer was last, the centre of the pointers, the path
 * moved since the last press, and who hears of taps. PanoramicActivity.handleTouch fills it.
 */
public final class CameraController {
    public final HashMap<Integer, MotionEvent.PointerCoords> pointers = new HashMap<>();
    public float centerX, centerY;
    public float pathLength;
    public final Camera camera;
    public Consumer<PointF> tapListener;

    public CameraController(Camera camera) {
        this.camera = camera;
    }
}
