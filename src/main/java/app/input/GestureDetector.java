/*
 * Keeps the previous centre, finger distance and finger count between events. Each new event is
 * compared with them, and the result is sent to the PathSink as a line step or a scale step.
 */
package app.input;

import android.view.MotionEvent;

import app.gesture.PathSink;

/**
 * Turns touches into PathSink calls: one finger gives lineTo(dx, dy) for each move; two fingers
 * give curveTo(centreX, centreY, previousCentreX, previousCentreY, 0, factor, factor), where
 * factor is the change of the distance between the fingers.
 */
public final class GestureDetector {
    public final PathSink sink;
    public float lastX, lastY, lastDistance;
    public int lastCount;

    public GestureDetector(PathSink sink) {
        this.sink = sink;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        final int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // A MotionEvent always holds at least one pointer, so count is never zero here.
        x /= count;
        y /= count;
        // Only the first two pointers set the distance, even when more fingers are down.
        final float distance = count < 2 ? 0 : (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        final int action = event.getActionMasked();
        // A change in the number of fingers starts over from the new position.
        if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
            if (count == 1) {
                sink.lineTo(x - lastX, y - lastY);
            } else if (lastDistance > 0) {
                // Reached only when lastDistance is above 0, which holds after a two-finger event,
                // so this never divides by zero. Example: fingers 100 px apart, then 150 px apart,
                // give a factor of 1.5.
                final float factor = distance / lastDistance;
                sink.curveTo(x, y, lastX, lastY, 0, factor, factor);
            }
        }
        // After a finger lifts, the next move starts over without it.
        final boolean up = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP;
        // Example: lifting the second of two fingers stores 0. The next one-finger move then sends
        // no line step and only resets lastX and lastY.
        lastCount = up ? 0 : count;
        lastX = x;
        lastY = y;
        lastDistance = distance;
        // Returns true for every event, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
