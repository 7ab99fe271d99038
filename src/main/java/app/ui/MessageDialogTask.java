/*
 * Runnable that shows an alert dialog with the given title and message, an alert icon and one OK
 * button. Because it builds a dialog, it has to run on the UI thread.
 */
package app.ui;

import app.common.SortDialogClickListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class MessageDialogTask implements Runnable {
    public final Context context;
    public final DialogInterface.OnClickListener listener;
    public final String title;
    public final String message;
    public final int iconResourceId;

    public MessageDialogTask(Context context, String title, String message) {
        this.context = context;
        // The listener is always null from this constructor, so the OK click reaches a
        // SortDialogClickListener wrapping null with code 1.
        this.listener = null;
        this.title = title;
        this.message = message;
        this.iconResourceId = android.R.drawable.ic_dialog_alert;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(context)
                .setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, new
                        SortDialogClickListener(listener, 1)).setIcon(iconResourceId).show();
    }
}
