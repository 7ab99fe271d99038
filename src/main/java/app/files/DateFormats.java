/*
 * One shared pattern for timestamps: year-month-day and 24-hour time in the default locale.
 */
package app.files;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DateFormats {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
}
