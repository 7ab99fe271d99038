/*
 * Holds shared label tables that are built once when the class loads, each a TagLabels,
 * ValueLabels or EmptyLabels constructed from a type number that chooses its contents. The class
 * is abstract and has only static fields, so callers read the tables directly, for example
 * LookupTables.orientationLabels.
 */
package app.exif;

public abstract class LookupTables {
    public static final TagLabels componentsConfigurationLabels = new TagLabels(9);
    public static final TagLabels newSubfileTypeLabels = new TagLabels(20);
    /**
     * Type 1 maps integer compression codes to string resource ids, and both 7 and 99 map to the
     * same JPEG label.
     */
    public static final ValueLabels compressionLabels = new ValueLabels(1);
    /**
     * Type 5 keys include large codes such as 32803 and 52527 alongside 0 to 10, and 7 has no
     * entry.
     */
    public static final ValueLabels photometricLabels = new ValueLabels(5);
    public static final ValueLabels ditherLabels = new ValueLabels(6);
    /**
     * Type 7 holds only normal/reversed. The mirror and rotate labels for EXIF orientation live in
     * orientationLabels (type 8).
     */
    public static final ValueLabels fillOrderLabels = new ValueLabels(7);
    /**
     * Maps orientation codes 1 to 8 to labels; codes 5 and above are the ones ImageLoadedUpdate
     * treats as turned by 90 or 270 degrees, so their width and height swap.
     */
    public static final ValueLabels orientationLabels = new ValueLabels(8);
    public static final ValueLabels precisionLabels = new ValueLabels(9);
    /**
     * Type 10 maps 1, 2 and 3 to none, inches and centimeters.
     */
    public static final ValueLabels resolutionUnitLabels = new ValueLabels(10);
    public static final TagLabels planarConfigurationLabels = new TagLabels(0);
    public static final EmptyLabels defaultTable = new EmptyLabels();
    public static final TagLabels yCbCrPositioningLabels = new TagLabels(1);
    public static final TagLabels exposureProgramLabels = new TagLabels(2);
    public static final TagLabels sensitivityTypeLabels = new TagLabels(3);
    public static final TagLabels meteringModeLabels = new TagLabels(4);
    public static final TagLabels lightSourceLabels = new TagLabels(5);
    public static final TagLabels flashLabels = new TagLabels(6);
    public static final TagLabels sensingMethodLabels = new TagLabels(7);
    public static final TagLabels fileSourceLabels = new TagLabels(8);
    public static final TagLabels sceneTypeLabels = new TagLabels(10);
    public static final TagLabels colorSpaceLabels = new TagLabels(11);
    public static final TagLabels focalPlaneResolutionUnitLabels = new TagLabels(12);
    public static final TagLabels securityClassificationLabels = new TagLabels(13);
    public static final TagLabels customRenderedLabels = new TagLabels(14);
    public static final TagLabels exposureModeLabels = new TagLabels(15);
    public static final TagLabels whiteBalanceLabels = new TagLabels(16);
    public static final TagLabels sceneCaptureTypeLabels = new TagLabels(17);
    public static final TagLabels gainControlLabels = new TagLabels(18);
    public static final TagLabels contrastLabels = new TagLabels(19);
    public static final TagLabels saturationLabels = new TagLabels(21);
    public static final TagLabels sharpnessLabels = new TagLabels(22);
    public static final TagLabels subjectDistanceRangeLabels = new TagLabels(23);
    public static final TagLabels gpsLatitudeRefLabels = new TagLabels(24);
    public static final TagLabels gpsLongitudeRefLabels = new TagLabels(25);
    public static final TagLabels gpsAltitudeRefLabels = new TagLabels(26);
    public static final TagLabels gpsStatusLabels = new TagLabels(27);
    public static final TagLabels gpsMeasureModeLabels = new TagLabels(28);
    public static final TagLabels gpsSpeedRefLabels = new TagLabels(29);
    /**
     * Type 0 is not a case in the ValueLabels switch, so it takes the default branch and holds the
     * same M and T north references as referenceLabels, which uses type 2.
     */
    public static final ValueLabels defaultLabels = new ValueLabels(0);
    /**
     * Keys are the strings "M" and "T", so lookups must use a String, not a char.
     */
    public static final ValueLabels referenceLabels = new ValueLabels(2);
    /**
     * Type 3 uses the single-letter string keys K, M and N for kilometers, miles and nautical
     * miles.
     */
    public static final ValueLabels distanceLabels = new ValueLabels(3);
    /**
     * Type 4 maps 0 and 1 to no correction and differential corrected.
     */
    public static final ValueLabels correctionLabels = new ValueLabels(4);
}
