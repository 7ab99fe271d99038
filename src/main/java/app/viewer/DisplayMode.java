package app.viewer;

// This enum represents the display mode of the histogram view.
public enum DisplayMode {
    /**
     * ModeClickListener maps mode 0 to HISTOGRAM and every other mode to WAVEFORM.
     */
    HISTOGRAM, WAVEFORM
}
