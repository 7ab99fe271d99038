/*
 * Holds an angle as one decimal-degree value, with minutes and seconds folded in at construction.
 * It prints the angle both as degrees, minutes and seconds and as decimal degrees.
 */
package app.exif;

import java.text.DecimalFormat;

// An angle built from degrees, minutes and seconds
public final class Coordinate {
    public static final DecimalFormat
            degreesFormat = new DecimalFormat("0.#####"),
            secondsFormat = new DecimalFormat("0.##");
    public final double degrees;
    public Coordinate(final double degrees, final double minutes, final double seconds) {
        // Example: 10, 30 and 36 give 10 + 0.5 + 0.01 = 10.51 degrees.
        this.degrees = degrees + minutes / 60d + seconds / 3600d;
    }
    @Override
    public final String toString() {
        final double value = degrees;
        // For 10.51 this gives 10 whole degrees and floor(30.6) = 30 minutes, leaving 0.6 * 60 =
        // 36 seconds, printed as 10° 30' 36" / 10.51°.
        int wholeDegrees = (int) Math.floor(value);
        int wholeMinutes = (int) Math.floor((value - wholeDegrees) * 60);
        return wholeDegrees + "° " + wholeMinutes + "' "
                + secondsFormat.format(((value - wholeDegrees) * 60d - wholeMinutes) * 60d) + "\" / "
                + degreesFormat.format(value) + "°";
    }
}
