package app.viewer;

/**
 * Something that can be shown or hidden.
 */
public interface VisibilityToggle {
    /**
     * Shows or hides according to the given flag.
     */
    void setVisible(boolean visible);
}
