package app.exif;

/**
 * Each table is built once when the class loads and is shared. They are mutable HashMaps, so a put
 * through one reference changes it for every user.
 */
public abstract class LookupTables {
    /**
     * Types 9 and 20 go to histogramTable and gpsTable, so unitTable numbering skips them.
     */
    public static final TagLabels histogramTable = new TagLabels(9);
    public static final TagLabels gpsTable = new TagLabels(20);
    public static final ValueLabels compressionLabels = new ValueLabels(1);
    public static final ValueLabels photometricLabels = new ValueLabels(5);
    public static final ValueLabels ditherLabels = new ValueLabels(6);
    /**
     * Type 7 holds only normal/reversed. The mirror and rotate labels for EXIF orientation live in
     * mirrorLabels (type 8).
     */
    public static final ValueLabels orientationLabels = new ValueLabels(7);
    public static final ValueLabels mirrorLabels = new ValueLabels(8);
    public static final ValueLabels precisionLabels = new ValueLabels(9);
    public static final ValueLabels resolutionUnitLabels = new ValueLabels(10);
    public static final TagLabels noneTable = new TagLabels(0);
    public static final EmptyLabels defaultTable = new EmptyLabels();
    public static final TagLabels unitTable1 = new TagLabels(1);
    public static final TagLabels unitTable2 = new TagLabels(2);
    public static final TagLabels unitTable3 = new TagLabels(3);
    public static final TagLabels unitTable4 = new TagLabels(4);
    public static final TagLabels unitTable5 = new TagLabels(5);
    public static final TagLabels unitTable6 = new TagLabels(6);
    public static final TagLabels unitTable7 = new TagLabels(7);
    public static final TagLabels unitTable8 = new TagLabels(8);
    public static final TagLabels unitTable10 = new TagLabels(10);
    public static final TagLabels unitTable11 = new TagLabels(11);
    public static final TagLabels unitTable12 = new TagLabels(12);
    public static final TagLabels unitTable13 = new TagLabels(13);
    public static final TagLabels unitTable14 = new TagLabels(14);
    public static final TagLabels unitTable15 = new TagLabels(15);
    public static final TagLabels unitTable16 = new TagLabels(16);
    public static final TagLabels unitTable17 = new TagLabels(17);
    public static final TagLabels unitTable18 = new TagLabels(18);
    public static final TagLabels unitTable19 = new TagLabels(19);
    public static final TagLabels unitTable21 = new TagLabels(21);
    public static final TagLabels unitTable22 = new TagLabels(22);
    public static final TagLabels unitTable23 = new TagLabels(23);
    public static final TagLabels unitTable24 = new TagLabels(24);
    public static final TagLabels unitTable25 = new TagLabels(25);
    public static final TagLabels unitTable26 = new TagLabels(26);
    public static final TagLabels unitTable27 = new TagLabels(27);
    public static final TagLabels unitTable28 = new TagLabels(28);
    public static final TagLabels unitTable29 = new TagLabels(29);
    /**
     * Type 0 has no case and falls to default, giving the same entries as referenceLabels.
     */
    public static final ValueLabels defaultLabels = new ValueLabels(0);
    public static final ValueLabels referenceLabels = new ValueLabels(2);
    public static final ValueLabels distanceLabels = new ValueLabels(3);
    public static final ValueLabels correctionLabels = new ValueLabels(4);
}
