/*
 * Runnable that shows or hides a dialog, for posting to the UI thread. Action 0 shows it and sets
 * its progress bar range; any other action hides it.
 */
package app.ui;

import android.app.Dialog;
import android.widget.ProgressBar;

import com.minetix.mediabrowser.R;

public final class DialogVisibilityTask implements Runnable {
    public final int action;
    public final Dialog dialog;

    public DialogVisibilityTask(Dialog progressDialog, int action) {
        this.action = action;
        this.dialog = progressDialog;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                dialog.show();
                ((ProgressBar) dialog.findViewById(R.id.progressValue)).setMax(1000);
                break;
            default:
                dialog.hide();
        }
    }
}
