/*
 * Switches a HistogramView between histogram and waveform and retitles the dialog to match; mode 0
 * chooses histogram and any other value chooses waveform.
 */
package app.viewer;

import android.app.AlertDialog;
import android.view.View;

import com.minetix.mediabrowser.R;

public final class ModeClickListener implements View.OnClickListener {
    public final int mode;
    public final HistogramView view;
    public final AlertDialog dialog;

    public ModeClickListener(HistogramView view, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // setDisplayMode also invalidates the view, so it redraws in the new mode.
                view.setDisplayMode(DisplayMode.HISTOGRAM);
                dialog.setTitle(R.string.histogram);
                break;
            default:
                view.setDisplayMode(DisplayMode.WAVEFORM);
                dialog.setTitle(R.string.waveform);
                break;
        }
    }
}
