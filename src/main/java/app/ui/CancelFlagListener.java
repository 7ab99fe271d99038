/*
 * Sets the shared AtomicBoolean to true when the dialog is cancelled, so any code holding the same
 * flag sees the cancel by reading it.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancelFlagListener implements DialogInterface.OnCancelListener {
    public final AtomicBoolean flag;

    public CancelFlagListener(AtomicBoolean flag) {
        this.flag = flag;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        flag.set(true);
    }
}
