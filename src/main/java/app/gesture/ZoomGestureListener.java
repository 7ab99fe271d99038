/*
 * Turns scale gestures into whole zoom values between 150 and 1000 and reports each change.
 * onTouch feeds every event to the ScaleGestureDetector and returns false, so the view still
 * handles the touch.
 */
package app.gesture;

import app.common.SettingsUpdater;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.function.Consumer;

public final class ZoomGestureListener implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    public final ScaleGestureDetector detector;

    /**
     * From 0, the first scale step gives 0, clamped to minZoom, 150.
     */
    public float zoom = 0;
    public final int minZoom = 150;
    public final int maxZoom = 1000;

    public final Consumer<Integer> listener;

    public ZoomGestureListener(Context context, SettingsUpdater listener) {
        this.listener = listener;
        detector = new ScaleGestureDetector(context, this);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Scales, rounds and clamps, e.g. zoom 300 with factor 1.25 gives 375; the listener fires
        // only on change.
        float newZoom = zoom * detector.getScaleFactor();
        newZoom = Math.min(maxZoom, Math.round(newZoom));
        newZoom = Math.max(minZoom, newZoom);

        if (zoom != newZoom) {
            zoom = newZoom;
            if (listener != null) {
                listener.accept((int) newZoom);
            }
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }
}
