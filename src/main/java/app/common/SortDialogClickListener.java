/*
 * Handles sort dialog clicks: type 0 applies the chosen sort to the file browser, and other types
 * forward to a wrapped listener.
 */
package app.common;

import android.content.DialogInterface;

import app.files.AppUtils;
import app.files.SortOrder;
import com.minetix.mediabrowser.FileBrowserActivity;

public final class SortDialogClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final Object target;

    public SortDialogClickListener(Object parameter, int type) {
        this.type = type;
        target = parameter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                final FileBrowserActivity activity = (FileBrowserActivity) target;
                // which indexes SortOrder.values(), so the dialog items must be listed in enum
                // order.
                activity.sortMode = SortOrder.values()[which];
                // The enum name is saved under fileSortMode, then the current folder is reloaded
                // in the new order.
                AppUtils.setPreference(activity, "fileSortMode", activity.sortMode.name());
                activity.loadDirectory(activity.rootDir, activity.currentDir);
                dialog.dismiss();
                break;
            default:
                final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) target;
                // A null wrapped listener makes the click do nothing.
                if (listener != null) listener.onClick(dialog, which);
                break;
        }
    }
}
