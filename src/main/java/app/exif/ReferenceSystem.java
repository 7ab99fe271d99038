/*
 * Names two reference systems, standard and GPS, with no data attached.
 */
package app.exif;

public enum ReferenceSystem {
    STANDARD, GPS;
    ReferenceSystem() {}
}
