/*
 * Forwards every touch on the panorama view to the activity's static touch handler, whose result
 * tells Android whether the event was consumed.
 */
package app.common;

import android.view.MotionEvent;
import android.view.View;

import com.minetix.mediabrowser.PanoramicActivity;

public final class PanoramicTouchListener implements View.OnTouchListener {

    public final PanoramicActivity activity;

    public PanoramicTouchListener(PanoramicActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return PanoramicActivity.handleTouch(activity, event);
    }
}
