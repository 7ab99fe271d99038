/*
 * Sets the shared AtomicBoolean to true whenever the dialog is dismissed, for any reason, so code
 * reading the same flag can see it.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DismissFlagListener implements DialogInterface.OnDismissListener {
    public final AtomicBoolean flag;

    public DismissFlagListener(AtomicBoolean flag) {
        this.flag = flag;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        flag.set(true);
    }
}
