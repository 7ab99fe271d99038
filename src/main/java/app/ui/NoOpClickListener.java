package app.ui;

import android.content.DialogInterface;

/**
 * Lets a dialog button close the dialog with no further action.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    /*
    No operation on button click.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) { }
}
