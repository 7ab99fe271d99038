/*
 * Dialog button listener that hands the chooser's selected directory to a callback. The callback
 * is not called when there is no selection.
 */
package app.ui;

import app.common.SettingsUpdater;

import android.content.DialogInterface;

import java.io.File;
import java.util.function.Consumer;

public final class DirectorySelectListener implements DialogInterface.OnClickListener {
    /*
    Listener for directory chooser dialog button;
    invokes given callback with selected directory.
     */
    public final DirectoryChooserView chooser;
    /**
     * The field is a raw Consumer, so the SettingsUpdater is called with a File without a type
     * check.
     */
    public final Consumer callback;

    public DirectorySelectListener(DirectoryChooserView chooser, SettingsUpdater callback) {
        this.chooser = chooser;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // getSelectedDirectory is null until the chooser's selectionRoot is set, so a click before
        // then does nothing.
        if (chooser.getSelectedDirectory() != null) {
            File directory = chooser.getSelectedDirectory();
            callback.accept(directory);
        }
    }
}
