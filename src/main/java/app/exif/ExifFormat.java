/*
 * Gives the reader's own numbering of byte orders and field formats and converts it:
 * byteOrderMarker to the two header bytes, typeCode to the TIFF field type and componentSize to
 * bytes per component. formats lists the numbers a directory entry may be matched against, and
 * rangeKey fills label tables in chained calls.
 */
package app.exif;

import java.util.Map;

// Byte orders and TIFF field formats, numbered as MetadataReader expects them
public abstract class ExifFormat {
    private static final int ORDER_LITTLE_ENDIAN = 1;
    private static final int ORDER_BIG_ENDIAN = 2;
    /**
     * These numbers are internal and differ from the TIFF type codes; FORMAT_SHORT is 4 here, and
     * typeCode turns it into 3.
     */
    public static final int FORMAT_DEFAULT = 1;
    public static final int FORMAT_BYTE = 2;
    public static final int FORMAT_ASCII = 3;
    public static final int FORMAT_SHORT = 4;
    public static final int FORMAT_LONG = 5;
    public static final int FORMAT_RATIONAL = 6;
    public static final int FORMAT_UNDEFINED = 7;
    public static final int FORMAT_SIGNED_LONG = 8;
    public static final int FORMAT_SIGNED_RATIONAL = 9;

    /**
     * The two marker bytes of the byte order, read low byte first: "II" for little endian, "MM"
     * for big endian. Any other order gets -1, which no two bytes can give.
     */
    public static int byteOrderMarker(int f) {
        switch (f) {
            case ORDER_LITTLE_ENDIAN:
                return 0x4949;
            case ORDER_BIG_ENDIAN:
                return 0x4D4D;
            default:
                return -1;
        }
    }

    // FORMAT_DEFAULT is left out: readIfd falls back to it when no format matches.
    public static int[] formats() {
        // A new array is built on each call, so a caller may change it without affecting later
        // calls.
        return new int[]{FORMAT_BYTE, FORMAT_ASCII, FORMAT_SHORT, FORMAT_LONG, FORMAT_RATIONAL,
                FORMAT_UNDEFINED, FORMAT_SIGNED_LONG, FORMAT_SIGNED_RATIONAL};
    }

    // TIFF 6 field type of the format; 0 is no TIFF type.
    public static int typeCode(int format) {
        // Example: FORMAT_SIGNED_RATIONAL (9) gives 10, while FORMAT_DEFAULT falls to the default
        // branch and gives 0.
        switch (format) {
            case FORMAT_BYTE:
                return 1;
            case FORMAT_ASCII:
                return 2;
            case FORMAT_SHORT:
                return 3;
            case FORMAT_LONG:
                return 4;
            case FORMAT_RATIONAL:
                return 5;
            case FORMAT_UNDEFINED:
                return 7;
            case FORMAT_SIGNED_LONG:
                return 9;
            case FORMAT_SIGNED_RATIONAL:
                return 10;
            default:
                return 0;
        }
    }

    // Bytes per component; FORMAT_DEFAULT and unknown formats count one byte.
    public static int componentSize(int format) {
        // Rationals take 8 bytes, a 4-byte numerator and a 4-byte denominator.
        switch (format) {
            case FORMAT_DEFAULT:
            case FORMAT_BYTE:
            case FORMAT_ASCII:
            case FORMAT_UNDEFINED:
                return 1;
            case FORMAT_SHORT:
                return 2;
            case FORMAT_LONG:
            case FORMAT_SIGNED_LONG:
                return 4;
            case FORMAT_RATIONAL:
            case FORMAT_SIGNED_RATIONAL:
                return 8;
            default:
                return 1;
        }
    }

    /**
     * Puts key -> label into the table and returns next, so nested calls fill consecutive keys.
     */
    public static int rangeKey(int label, Map table, int key, int next) {
        // Example: rangeKey(B, t, rangeKey(A, t, 1, 2), 3) puts 1 -> A, then 2 -> B, and returns
        // 3. A key already in the table has its label replaced.
        table.put(key, label);
        return next;
    }
}
