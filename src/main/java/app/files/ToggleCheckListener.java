/*
 * Wraps a PanoramicToggleListener so that every check change first swaps the button's background
 * between the two given resources.
 */
package app.files;

import app.common.PanoramicToggleListener;

import android.widget.CompoundButton;

/**
 * Shows the checked or unchecked background, then passes the change on.
 */
public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int checkedBackground;
    public final int uncheckedBackground;
    public final PanoramicToggleListener listener;

    public ToggleCheckListener(int checkedBackground, int uncheckedBackground, PanoramicToggleListener listener) {
        this.checkedBackground = checkedBackground;
        this.uncheckedBackground = uncheckedBackground;
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The background changes before the wrapped listener runs, so that listener already sees
        // the new look.
        buttonView.setBackgroundResource(isChecked ? checkedBackground : uncheckedBackground);
        listener.onCheckedChanged(buttonView, isChecked);
    }
}
