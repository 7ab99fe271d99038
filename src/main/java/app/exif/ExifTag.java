/*
 * Catalogues the EXIF tags the reader handles, each with its numeric code, the section its
 * directory belongs to, a string resource for its caption and a value-label table. GPS codes carry
 * an offset in value, so they never equal IFD0 or interoperability codes such as 1 and 2. Once all
 * constants exist, TAGS_BY_SECTION maps each section's file codes back to tags. Callers such as
 * BitmapLoader.readOrientation pass tags to MetadataReader and read the results keyed by the tag
 * itself.
 */
package app.exif;

import com.minetix.mediabrowser.R;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

// EXIF tags the reader knows; labelResId 0 marks tags that are never shown
public enum ExifTag {
    // IFD0
    NEW_SUBFILE_TYPE(0x00FE, ReferenceSystem.STANDARD, R.string.tag_new_subfile_type, LookupTables.newSubfileTypeLabels),
    IMAGE_WIDTH(0x0100, ReferenceSystem.STANDARD, R.string.tag_image_width, LookupTables.defaultTable),
    IMAGE_HEIGHT(0x0101, ReferenceSystem.STANDARD, R.string.tag_image_height, LookupTables.defaultTable),
    COMPRESSION(0x0103, ReferenceSystem.STANDARD, R.string.tag_compression, LookupTables.compressionLabels),
    PHOTOMETRIC_INTERPRETATION(0x0106, ReferenceSystem.STANDARD, R.string.tag_photometric_interpretation, LookupTables.photometricLabels),
    THRESHOLDING(0x0107, ReferenceSystem.STANDARD, R.string.tag_thresholding, LookupTables.ditherLabels),
    FILL_ORDER(0x010A, ReferenceSystem.STANDARD, R.string.tag_fill_order, LookupTables.fillOrderLabels),
    MAKE(0x010F, ReferenceSystem.STANDARD, R.string.tag_make, LookupTables.defaultTable),
    MODEL(0x0110, ReferenceSystem.STANDARD, R.string.tag_model, LookupTables.defaultTable),
    ORIENTATION(0x0112, ReferenceSystem.STANDARD, R.string.tag_orientation, LookupTables.orientationLabels),
    X_RESOLUTION(0x011A, ReferenceSystem.STANDARD, R.string.tag_x_resolution, LookupTables.defaultTable),
    Y_RESOLUTION(0x011B, ReferenceSystem.STANDARD, R.string.tag_y_resolution, LookupTables.defaultTable),
    PLANAR_CONFIGURATION(0x011C, ReferenceSystem.STANDARD, R.string.tag_planar_configuration, LookupTables.planarConfigurationLabels),
    RESOLUTION_UNIT(0x0128, ReferenceSystem.STANDARD, R.string.tag_resolution_unit, LookupTables.resolutionUnitLabels),
    SOFTWARE(0x0131, ReferenceSystem.STANDARD, R.string.tag_software, LookupTables.defaultTable),
    DATE_TIME(0x0132, ReferenceSystem.STANDARD, R.string.tag_date_time, LookupTables.defaultTable),
    ARTIST(0x013B, ReferenceSystem.STANDARD, R.string.tag_artist, LookupTables.defaultTable),
    Y_CB_CR_POSITIONING(0x0213, ReferenceSystem.STANDARD, R.string.tag_y_cb_cr_positioning, LookupTables.yCbCrPositioningLabels),
    COPYRIGHT(0x8298, ReferenceSystem.STANDARD, R.string.tag_copyright, LookupTables.defaultTable),
    /**
     * In the EXIF standard, this tag, EXIF_GPS and INTEROP_OFFSET hold the offsets of the
     * sub-directories rather than values. That is why all three have caption 0 and are never
     * listed for display.
     */
    EXIF_OFFSET(0x8769, ReferenceSystem.STANDARD, 0, LookupTables.defaultTable),
    EXIF_GPS(0x8825, ReferenceSystem.STANDARD, 0, LookupTables.defaultTable),

    // Exif sub-IFD
    EXPOSURE_TIME(0x829A, ReferenceSystem.STANDARD, R.string.tag_exposure_time, LookupTables.defaultTable),
    F_NUMBER(0x829D, ReferenceSystem.STANDARD, R.string.tag_f_number, LookupTables.defaultTable),
    EXPOSURE_PROGRAM(0x8822, ReferenceSystem.STANDARD, R.string.tag_exposure_program, LookupTables.exposureProgramLabels),
    ISO(0x8827, ReferenceSystem.STANDARD, R.string.tag_iso, LookupTables.defaultTable),
    SENSITIVITY_TYPE(0x8830, ReferenceSystem.STANDARD, R.string.tag_sensitivity_type, LookupTables.sensitivityTypeLabels),
    EXIF_VERSION(0x9000, ReferenceSystem.STANDARD, R.string.tag_exif_version, LookupTables.defaultTable),
    DATE_TIME_ORIGINAL(0x9003, ReferenceSystem.STANDARD, R.string.tag_date_time_original, LookupTables.defaultTable),
    DATE_TIME_DIGITIZED(0x9004, ReferenceSystem.STANDARD, R.string.tag_date_time_digitized, LookupTables.defaultTable),
    COMPONENTS_CONFIGURATION(0x9101, ReferenceSystem.STANDARD, R.string.tag_components_configuration, LookupTables.componentsConfigurationLabels),
    SHUTTER_SPEED(0x9201, ReferenceSystem.STANDARD, R.string.tag_shutter_speed, LookupTables.defaultTable),
    APERTURE(0x9202, ReferenceSystem.STANDARD, R.string.tag_aperture, LookupTables.defaultTable),
    EXPOSURE_BIAS(0x9204, ReferenceSystem.STANDARD, R.string.tag_exposure_bias, LookupTables.defaultTable),
    MAX_APERTURE(0x9205, ReferenceSystem.STANDARD, R.string.tag_max_aperture, LookupTables.defaultTable),
    METERING_MODE(0x9207, ReferenceSystem.STANDARD, R.string.tag_metering_mode, LookupTables.meteringModeLabels),
    LIGHT_SOURCE(0x9208, ReferenceSystem.STANDARD, R.string.tag_light_source, LookupTables.lightSourceLabels),
    FLASH(0x9209, ReferenceSystem.STANDARD, R.string.tag_flash, LookupTables.flashLabels),
    FOCAL_LENGTH(0x920A, ReferenceSystem.STANDARD, R.string.tag_focal_length, LookupTables.defaultTable),
    SECURITY_CLASSIFICATION(0x9212, ReferenceSystem.STANDARD, R.string.tag_security_classification, LookupTables.securityClassificationLabels),
    MAKER_NOTE(0x927C, ReferenceSystem.STANDARD, R.string.tag_maker_note, LookupTables.defaultTable),
    USER_COMMENT(0x9286, ReferenceSystem.STANDARD, R.string.tag_user_comment, LookupTables.defaultTable),
    FLASHPIX_VERSION(0xA000, ReferenceSystem.STANDARD, R.string.tag_flashpix_version, LookupTables.defaultTable),
    COLOR_SPACE(0xA001, ReferenceSystem.STANDARD, R.string.tag_color_space, LookupTables.colorSpaceLabels),
    PIXEL_X_DIMENSION(0xA002, ReferenceSystem.STANDARD, R.string.tag_pixel_x_dimension, LookupTables.defaultTable),
    PIXEL_Y_DIMENSION(0xA003, ReferenceSystem.STANDARD, R.string.tag_pixel_y_dimension, LookupTables.defaultTable),
    INTEROP_OFFSET(0xA005, ReferenceSystem.STANDARD, 0, LookupTables.defaultTable),
    FOCAL_PLANE_RESOLUTION_UNIT(0xA210, ReferenceSystem.STANDARD, R.string.tag_focal_plane_resolution_unit, LookupTables.focalPlaneResolutionUnitLabels),
    SENSING_METHOD(0xA217, ReferenceSystem.STANDARD, R.string.tag_sensing_method, LookupTables.sensingMethodLabels),
    FILE_SOURCE(0xA300, ReferenceSystem.STANDARD, R.string.tag_file_source, LookupTables.fileSourceLabels),
    SCENE_TYPE(0xA301, ReferenceSystem.STANDARD, R.string.tag_scene_type, LookupTables.sceneTypeLabels),
    CUSTOM_RENDERED(0xA401, ReferenceSystem.STANDARD, R.string.tag_custom_rendered, LookupTables.customRenderedLabels),
    EXPOSURE_MODE(0xA402, ReferenceSystem.STANDARD, R.string.tag_exposure_mode, LookupTables.exposureModeLabels),
    WHITE_BALANCE(0xA403, ReferenceSystem.STANDARD, R.string.tag_white_balance, LookupTables.whiteBalanceLabels),
    FOCAL_LENGTH_35MM(0xA405, ReferenceSystem.STANDARD, R.string.tag_focal_length_35mm, LookupTables.defaultTable),
    SCENE_CAPTURE_TYPE(0xA406, ReferenceSystem.STANDARD, R.string.tag_scene_capture_type, LookupTables.sceneCaptureTypeLabels),
    GAIN_CONTROL(0xA407, ReferenceSystem.STANDARD, R.string.tag_gain_control, LookupTables.gainControlLabels),
    CONTRAST(0xA408, ReferenceSystem.STANDARD, R.string.tag_contrast, LookupTables.contrastLabels),
    SATURATION(0xA409, ReferenceSystem.STANDARD, R.string.tag_saturation, LookupTables.saturationLabels),
    SHARPNESS(0xA40A, ReferenceSystem.STANDARD, R.string.tag_sharpness, LookupTables.sharpnessLabels),
    SUBJECT_DISTANCE_RANGE(0xA40C, ReferenceSystem.STANDARD, R.string.tag_subject_distance_range, LookupTables.subjectDistanceRangeLabels),
    LENS_MAKE(0xA433, ReferenceSystem.STANDARD, R.string.tag_lens_make, LookupTables.defaultTable),
    LENS_MODEL(0xA434, ReferenceSystem.STANDARD, R.string.tag_lens_model, LookupTables.defaultTable),

    // Interoperability IFD, read into the standard section
    INTEROP_INDEX(0x0001, ReferenceSystem.STANDARD, R.string.tag_interop_index, LookupTables.defaultTable),
    INTEROP_VERSION(0x0002, ReferenceSystem.STANDARD, R.string.tag_interop_version, LookupTables.defaultTable),

    // GPS IFD: raw code + 65536
    GPS_VERSION_ID(0x10000, ReferenceSystem.GPS, R.string.tag_gps_version_id, LookupTables.defaultTable),
    GPS_LATITUDE_REF(0x10001, ReferenceSystem.GPS, R.string.tag_gps_latitude_ref, LookupTables.gpsLatitudeRefLabels),
    GPS_LATITUDE(0x10002, ReferenceSystem.GPS, R.string.tag_gps_latitude, LookupTables.defaultTable),
    GPS_LONGITUDE_REF(0x10003, ReferenceSystem.GPS, R.string.tag_gps_longitude_ref, LookupTables.gpsLongitudeRefLabels),
    GPS_LONGITUDE(0x10004, ReferenceSystem.GPS, R.string.tag_gps_longitude, LookupTables.defaultTable),
    GPS_ALTITUDE_REF(0x10005, ReferenceSystem.GPS, R.string.tag_gps_altitude_ref, LookupTables.gpsAltitudeRefLabels),
    GPS_ALTITUDE(0x10006, ReferenceSystem.GPS, R.string.tag_gps_altitude, LookupTables.defaultTable),
    GPS_TIMESTAMP(0x10007, ReferenceSystem.GPS, R.string.tag_gps_timestamp, LookupTables.defaultTable),
    GPS_SATELLITES(0x10008, ReferenceSystem.GPS, R.string.tag_gps_satellites, LookupTables.defaultTable),
    GPS_STATUS(0x10009, ReferenceSystem.GPS, R.string.tag_gps_status, LookupTables.gpsStatusLabels),
    GPS_MEASURE_MODE(0x1000A, ReferenceSystem.GPS, R.string.tag_gps_measure_mode, LookupTables.gpsMeasureModeLabels),
    GPS_SPEED_REF(0x1000C, ReferenceSystem.GPS, R.string.tag_gps_speed_ref, LookupTables.gpsSpeedRefLabels),
    GPS_SPEED(0x1000D, ReferenceSystem.GPS, R.string.tag_gps_speed, LookupTables.defaultTable),
    /**
     * GPS_TRACK_REF, GPS_IMG_DIRECTION_REF and GPS_DEST_BEARING_REF share one referenceLabels
     * table, so a change to that map reaches all three tags.
     */
    GPS_TRACK_REF(0x1000E, ReferenceSystem.GPS, R.string.tag_gps_track_ref, LookupTables.referenceLabels),
    GPS_IMG_DIRECTION_REF(0x10010, ReferenceSystem.GPS, R.string.tag_gps_img_direction_ref, LookupTables.referenceLabels),
    GPS_IMG_DIRECTION(0x10011, ReferenceSystem.GPS, R.string.tag_gps_img_direction, LookupTables.defaultTable),
    GPS_MAP_DATUM(0x10012, ReferenceSystem.GPS, R.string.tag_gps_map_datum, LookupTables.defaultTable),
    GPS_DEST_BEARING_REF(0x10017, ReferenceSystem.GPS, R.string.tag_gps_dest_bearing_ref, LookupTables.referenceLabels),
    GPS_DEST_DISTANCE_REF(0x10019, ReferenceSystem.GPS, R.string.tag_gps_dest_distance_ref, LookupTables.distanceLabels),
    GPS_PROCESSING_METHOD(0x1001B, ReferenceSystem.GPS, R.string.tag_gps_processing_method, LookupTables.defaultTable),
    GPS_DATE_STAMP(0x1001D, ReferenceSystem.GPS, R.string.tag_gps_date_stamp, LookupTables.defaultTable),
    GPS_DIFFERENTIAL(0x1001E, ReferenceSystem.GPS, R.string.tag_gps_differential, LookupTables.correctionLabels),

    /**
     * UNKNOWN has value -1, which matches no code a directory can hold. The static block below
     * leaves it out of TAGS_BY_SECTION, so no file code resolves to it through that map.
     */
    UNKNOWN(-1, ReferenceSystem.STANDARD, 0, LookupTables.defaultTable);

    /**
     * For each section, the raw tag code as read from the file (GPS without the 65536 offset).
     * UNKNOWN is in no section.
     */
    public static final Map<ReferenceSystem, Map<Integer, ExifTag>> TAGS_BY_SECTION = new EnumMap<>(ReferenceSystem.class);

    static {
        // Every tag's key in TAGS_BY_SECTION is whatever this function returns for it.
        final GpsKeyFunction rawCode = new GpsKeyFunction();
        // Each section gets its own empty map before any tag is added. As a result, get(system)
        // never returns null, even for a section with no tags, and the put in the loop below
        // always finds a map.
        for (ReferenceSystem system : ReferenceSystem.values())
            TAGS_BY_SECTION.put(system, new HashMap<>());
        // Enum constants are built before the other statics, so values() is complete here. The
        // constructor must not touch TAGS_BY_SECTION, because that field is still null while the
        // constants are being built.
        for (ExifTag tag : values())
            if (tag != UNKNOWN)
                TAGS_BY_SECTION.get(tag.system).put(rawCode.applyAsInt(tag), tag);
    }

    /**
     * The code as declared: it includes the 65536 offset for GPS tags and is -1 for UNKNOWN.
     */
    public final int value;
    public final ReferenceSystem system;
    /**
     * Android resource ids are never 0, so 0 cannot be mistaken for a real caption.
     */
    public final int labelResId;
    /**
     * Several tags hold the same map instance, so a change made through one tag is seen by all of
     * them.
     */
    public final Map labels;

    /**
     * Only stores the arguments; TAGS_BY_SECTION is filled later by the static block.
     */
    ExifTag(int value, ReferenceSystem system, int labelResId, Map labels) {
        this.value = value;
        this.system = system;
        this.labelResId = labelResId;
        this.labels = labels;
    }
}
