/*
 * Runnable that writes a status line and a progress value into the progress dialog. It skips both
 * when the dialog isn't showing.
 */
package app.ui;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minetix.mediabrowser.R;

public final class ProgressTextUpdater implements Runnable {
    public final String text;
    public final Double progress;
    public final Dialog dialog;
    public final double max;

    public ProgressTextUpdater(Dialog dialog, String text, Double progress, double max) {
        this.dialog = dialog;
        this.text = text;
        this.progress = progress;
        this.max = max;
    }

    @Override
    public final void run() {
        // Progress is scaled to the bar's 0 to 1000 range. With max 1, progress 0.25 gives 250,
        // and the int cast drops any fraction.
        if (dialog.isShowing()) {
            ((TextView) dialog.findViewById(R.id.progressContent)).setText(text);
            ((ProgressBar) dialog.findViewById(R.id.progressValue))
                    .setProgress((int) (1000 * progress / max));
        }
    }
}
