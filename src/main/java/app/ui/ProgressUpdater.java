/*
 * Progress callback that posts each message and progress pair to the UI thread as a
 * ProgressTextUpdater. This lets a job report progress without touching the views itself.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.function.BiConsumer;

public final class ProgressUpdater implements BiConsumer<String, Double> {
    public final Dialog dialog;
    public final Activity activity;
    public final double scale;

    public ProgressUpdater(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        // Scale is fixed at 1, so a progress of 1.0 fills the bar and 0.5 fills half of it.
        this.scale = 1;
    }

    @Override
    public final void accept(String message, Double progress) {
        activity.runOnUiThread(new ProgressTextUpdater(dialog, message, progress, scale));
    }
}
