package app.exif;

import java.text.DecimalFormat;

// An angle built from degrees, minutes and seconds
public final class Coordinate {
    public static final DecimalFormat
            degreesFormat = new DecimalFormat("0.#####"),
            secondsFormat = new DecimalFormat("0.##");
    public final double degrees;
    /**
     * Example: 12, 30 and 36 give 12 + 0.5 + 0.01 = 12.51.
     */
    public Coordinate(final double de, final double mi, final double se) {
        degrees = de + mi / 60d + se / 3600d;
    }
    @Override
    public final String toString() {
        final double value = degrees;
        int floor = (int) Math.floor(value);
        int floor1 = (int) Math.floor((value - floor) * 60);
        return floor + "° " + floor1 + "' "
                + secondsFormat.format(((value - floor) * 60d - floor1) * 60d) + "\" / "
                + degreesFormat.format(value) + "°";
    }
}
