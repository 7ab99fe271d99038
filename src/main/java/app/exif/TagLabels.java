/*
 * Builds one lookup table from a tag's raw values to string resource ids, and the constructor's
 * integer selector picks the table. Each instance holds a single table, because every case fills
 * its own entries and returns. So the same key, such as "S" or 1, can carry different labels in
 * different instances. Depending on the table, keys are boxed Integers or one-letter Strings, and
 * a lookup must use the same key type, since an Integer never equals a Long or a String. A value
 * with no entry, such as 5 to 8 in the light-source table, gives null from get.
 */
package app.exif;

import com.minetix.mediabrowser.R;

import java.util.HashMap;

// Maps the values of an EXIF tag to string resources; the argument selects the tag
public final class TagLabels extends HashMap {
    /**
     * The raw HashMap accepts mixed key types, and every value put here is an R.string resource id
     * boxed as an Integer.
     */
    public TagLabels(int type) {
        switch (type) {
            // Selector 0 and any selector not listed below gets this two-entry table, including
            // negatives and values above 0x1d. Its place first in the switch does not change which
            // case matches.
            default: {
                this.put(1, R.string.chunky);
                this.put(2, R.string.planar);
                // Each case returns at its end, so no later case adds entries to the same map.
                return;
            }

            case 1: {
                this.put(1, R.string.centered);
                this.put(2, R.string.co_sited);
                return;
            }

            // Keys 0 to 9 are contiguous here, so any value above 9 has no label.
            case 2: {
                this.put(0, R.string.not_defined);
                this.put(1, R.string.manual);
                this.put(2, R.string.program_ae);
                this.put(3, R.string.aperture_priority_ae);
                this.put(4, R.string.shutter_speed_priority_ae);
                this.put(5, R.string.creative_slow_speed);
                this.put(6, R.string.action_high_speed);
                this.put(7, R.string.portrait);
                this.put(8, R.string.landscape);
                this.put(9, R.string.bulb);
                return;
            }

            case 3: {
                this.put(0, R.string.unknown);
                this.put(1, R.string.standard_output_sensitivity);
                this.put(2, R.string.recommended_exposure_index);
                this.put(3, R.string.iso_speed);
                this.put(4, R.string.standard_output_sens_and_rei);
                this.put(5, R.string.standard_output_sens_and_iso_speed);
                this.put(6, R.string.recommended_exposure_inedx_and_iso_speed);
                this.put(7, R.string.standard_output_sens_rei_and_iso_speed);
                return;
            }

            case 4: {
                this.put(0, R.string.unknown);
                this.put(1, R.string.average);
                this.put(2, R.string.center_weighted_average);
                this.put(3, R.string.spot);
                this.put(4, R.string.multi_spot);
                this.put(5, R.string.multi_segment);
                this.put(6, R.string.partial);
                // 0xff (255) stands apart from the run 0 to 6, so values 7 to 254 give null.
                this.put(0xff, R.string.other);
                return;
            }

            case 5: {
                this.put(0, R.string.unknown);
                this.put(1, R.string.daylight);
                this.put(2, R.string.fluorescent);
                this.put(3, R.string.tungsten_incadescent);
                this.put(4, R.string.flash);
                // Value 9 follows 4, and 5 to 8 are left without direct entries.
                this.put(9, R.string.fine_weather);
                // The nested ExifFormat.rangeKey calls are evaluated innermost first: the
                // innermost gets cloudy with 10 and 11. Each enclosing call gets the next
                // resource, this map, the inner result and the next number, up to light_d50 with
                // 24. The outermost result becomes the key for iso_studio_tungsten. Every call
                // receives this map with the five entries above already in it.
                this.put(ExifFormat.rangeKey(R.string.light_d50, this, ExifFormat.rangeKey(R.string.light_d75, this, ExifFormat.rangeKey(R.string.light_d65, this, ExifFormat.rangeKey(R.string.light_d55, this, ExifFormat.rangeKey(R.string.standard_light_c, this, ExifFormat.rangeKey(R.string.standard_light_b, this, ExifFormat.rangeKey(R.string.standard_light_a, this, ExifFormat.rangeKey(R.string.warm_white_fluorescent, this, ExifFormat.rangeKey(R.string.white_fluorescent, this, ExifFormat.rangeKey(R.string.cool_white_fluorescent, this, ExifFormat.rangeKey(R.string.day_white_fluorescent, this, ExifFormat.rangeKey(R.string.daylight_fluorescent, this, ExifFormat.rangeKey(R.string.shade, this, ExifFormat.rangeKey(R.string.cloudy, this, 10, 11), 12), 13), 14), 15), 16), 17), 18), 19), 20), 21), 22), 23), 24), R.string.iso_studio_tungsten);
                // Put after the chain, so it goes in only once every rangeKey call has returned.
                this.put(0xff, R.string.other);
                return;
            }

            // Direct keys 0, 1, 5, 7, 8 and 9 are put before the chain below starts; 2 to 4 and 6
            // get no direct entry.
            case 6: {
                this.put(0, R.string.no_flash);
                this.put(1, R.string.flash_fired);
                this.put(5, R.string.flash_fired_return_not_detected);
                this.put(7, R.string.flash_fired_return_detected);
                this.put(8, R.string.flash_on_not_fired);
                this.put(9, R.string.flash_on_fired);
                // Same nesting as the light-source table: flash_on_return_not_detected gets 13 and
                // 15 innermost. The enclosing calls take 16, 20, 24 and so on up to 95 with
                // flash_auto_fired_red_eye_ret_not_detected. The outermost result keys
                // flash_auto_fired_red_eye_return_detected.
                this.put(ExifFormat.rangeKey(R.string.flash_auto_fired_red_eye_ret_not_detected, this, ExifFormat.rangeKey(R.string.flash_auto_fired_red_eye_reduction, this, ExifFormat.rangeKey(R.string.flash_auto_not_fired_red_eye, this, ExifFormat.rangeKey(R.string.flash_off_red_eye_reduction, this, ExifFormat.rangeKey(R.string.flash_on_red_eye_return_detected, this, ExifFormat.rangeKey(R.string.flash_on_red_eye_ret_not_detected, this, ExifFormat.rangeKey(R.string.flash_on_red_eye_reduction, this, ExifFormat.rangeKey(R.string.flash_fired_red_eye_return_detected, this, ExifFormat.rangeKey(R.string.flash_fired_red_eye_ret_not_detected, this, ExifFormat.rangeKey(R.string.flash_fired_red_eye_reduction, this, ExifFormat.rangeKey(R.string.flash_off_no_function, this, ExifFormat.rangeKey(R.string.flash_no_function, this, ExifFormat.rangeKey(R.string.flash_auto_fired_return_detected, this, ExifFormat.rangeKey(R.string.flash_auto_fired_return_not_detected, this, ExifFormat.rangeKey(R.string.flash_auto_fired, this, ExifFormat.rangeKey(R.string.flash_auto_not_fired, this, ExifFormat.rangeKey(R.string.flash_off_not_fired_return_not_detected, this, ExifFormat.rangeKey(R.string.flash_off_not_fired, this, ExifFormat.rangeKey(R.string.flash_on_return_detected, this, ExifFormat.rangeKey(R.string.flash_on_return_not_detected, this, 13, 15), 16), 20), 24), 25), 29), 31), 32), 48), 65), 69), 71), 73), 77), 79), 80), 88), 89), 93), 95), R.string.flash_auto_fired_red_eye_return_detected);
                return;
            }

            case 7: {
                this.put(1, R.string.monochrome_area);
                this.put(2, R.string.one_chip_color_area);
                this.put(3, R.string.two_chip_color_area);
                this.put(4, R.string.three_chip_color_area);
                this.put(5, R.string.color_sequential_area);
                this.put(6, R.string.monochrome_linear);
                this.put(7, R.string.trilinear);
                this.put(8, R.string.color_sequential_linear);
                return;
            }

            case 8: {
                this.put(1, R.string.film_scanner);
                this.put(2, R.string.reflection_print_scanner);
                this.put(3, R.string.digital_camera);
                return;
            }

            case 9: {
                this.put(1, R.string.component_y);
                this.put(2, R.string.component_cb);
                this.put(3, R.string.component_cr);
                this.put(4, R.string.component_r);
                this.put(5, R.string.component_g);
                this.put(6, R.string.component_b);
                return;
            }

            // Only value 1 has a label in this table.
            case 0xa: {
                this.put(1, R.string.directly_photographed);
                return;
            }

            case 0xb: {
                this.put(1, R.string.srgb);
                this.put(2, R.string.adobe_rgb);
                // A two-level chain: wide_gamut_rgb gets 0xfffd and 0xfffe, and icc_profile gets
                // that result and 0xffff. The outer result keys uncalibrated.
                this.put(ExifFormat.rangeKey(R.string.icc_profile, this, ExifFormat.rangeKey(R.string.wide_gamut_rgb, this, 0xfffd, 0xfffe), 0xffff), R.string.uncalibrated);
                return;
            }

            case 0xc: {
                this.put(1, R.string.none);
                this.put(2, R.string.inches);
                this.put(3, R.string.centimeters);
                this.put(4, R.string.millimeters);
                this.put(5, R.string.micrometers);
                return;
            }

            case 0xd: {
                // This table and tables 0x18, 0x19, 0x1b and 0x1d key on one-letter Strings. They
                // must be looked up with a String such as "C", since a Character 'C' never equals
                // it.
                this.put("C", R.string.confidential);
                this.put("R", R.string.restricted);
                this.put("S", R.string.secret);
                this.put("T", R.string.top_secret);
                this.put("U", R.string.unclassified);
                return;
            }

            case 0xe: {
                // Keys 0 to 4 and 6 to 8 are set; 5 has no entry.
                this.put(0, R.string.normal);
                this.put(1, R.string.custom);
                this.put(2, R.string.hdr_no_original_saved);
                this.put(3, R.string.hdr_original_saved);
                this.put(4, R.string.original_for_hdr);
                this.put(6, R.string.panorama);
                this.put(7, R.string.portrait_hdr);
                this.put(8, R.string.portrait);
                return;
            }

            case 0xf: {
                this.put(0, R.string.auto);
                this.put(1, R.string.manual);
                this.put(2, R.string.auto_bracket);
                return;
            }

            case 0x10: {
                this.put(0, R.string.auto);
                this.put(1, R.string.manual);
                return;
            }

            case 0x11: {
                this.put(0, R.string.standard);
                this.put(1, R.string.landscape);
                this.put(2, R.string.portrait);
                this.put(3, R.string.night);
                this.put(4, R.string.other);
                return;
            }

            case 0x12: {
                this.put(0, R.string.none);
                this.put(1, R.string.low_gain_up);
                this.put(2, R.string.high_gain_up);
                this.put(3, R.string.low_gain_down);
                this.put(4, R.string.high_gain_down);
                return;
            }

            // Same three entries as selector 0x15, but built separately for each selector.
            case 0x13: {
                this.put(0, R.string.normal);
                this.put(1, R.string.low);
                this.put(2, R.string.high);
                return;
            }

            case 0x14: {
                this.put(0, R.string.full_resolution_image);
                this.put(1, R.string.reduced_resolution_image);
                this.put(2, R.string.single_page_of_multi);
                this.put(3, R.string.single_page_of_multi_reduced);
                this.put(4, R.string.transparency_mask);
                this.put(5, R.string.transparency_mask_of_reduced_res_image);
                this.put(6, R.string.transparency_mask_of_multi_page_image);
                this.put(7, R.string.transparency_mask_of_reduced_multi_image);
                this.put(8, R.string.depth_map);
                this.put(9, R.string.depth_map_of_reduced_res_image);
                // A three-level chain: enhanced_image_data gets 16 and 65537, and
                // alternate_reduced_res_image gets that result and 65540. semantic_mask gets that
                // result and -1, and the outer result keys invalid.
                this.put(ExifFormat.rangeKey(R.string.semantic_mask, this, ExifFormat.rangeKey(R.string.alternate_reduced_res_image, this, ExifFormat.rangeKey(R.string.enhanced_image_data, this, 16, 65537), 65540), -1), R.string.invalid);
                return;
            }

            case 0x15: {
                this.put(0, R.string.normal);
                this.put(1, R.string.low);
                this.put(2, R.string.high);
                return;
            }

            case 0x16: {
                this.put(0, R.string.normal);
                this.put(1, R.string.soft);
                this.put(2, R.string.hard);
                return;
            }

            case 0x17: {
                this.put(0, R.string.unknown);
                this.put(1, R.string.macro);
                this.put(2, R.string.distance_close);
                this.put(3, R.string.distant);
                return;
            }

            case 0x18: {
                this.put("N", R.string.north);
                this.put("S", R.string.south);
                return;
            }

            case 0x19: {
                this.put("E", R.string.east);
                this.put("W", R.string.west);
                return;
            }

            // Integer keys 0 and 1, unlike the letter-keyed tables around it.
            case 0x1a: {
                this.put(0, R.string.above_sea_level);
                this.put(1, R.string.below_sea_level);
                return;
            }

            case 0x1b: {
                this.put("A", R.string.measurement_active);
                this.put("V", R.string.measurement_void);
                return;
            }

            // Only 2 and 3 are mapped.
            case 0x1c: {
                this.put(2, R.string._2d_measurement);
                this.put(3, R.string._3d_measurement);
                return;
            }

            // The last case has no return and needs none, since nothing follows it. A case added
            // below it would be reached by fall-through.
            case 0x1d: {
                this.put("K", R.string.kmh);
                this.put("M", R.string.mph);
                this.put("N", R.string.knots);
            }
        }
    }
}
