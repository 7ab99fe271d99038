package app.exif;

import java.util.HashMap;

// Value-label table for tags whose values are shown as they are
public final class EmptyLabels extends HashMap {
}
