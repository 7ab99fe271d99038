/*
 * Reapplies the stored system UI flags to the decor view whenever they lose the full-screen flag,
 * provided enabled was set at construction.
 */
package app.files;

import android.view.View;

/**
 * While full screen is on, hides the system bars again when they come back.
 */
public final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final boolean enabled;
    public final View decorView;
    public final int uiOptions;

    public SystemUiListener(boolean enabled, View decorView, int uiOptions) {
        this.enabled = enabled;
        this.decorView = decorView;
        this.uiOptions = uiOptions;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Other visibility changes are ignored, so reapplying the flags does not repeat while the
        // bars are already hidden.
        if (enabled && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
