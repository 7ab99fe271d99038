/*
 * Fills itself once in the constructor from a switch on type, and every case returns right after
 * its puts, so the contents of one case never reach another. Keys are boxed Integers, Strings or
 * MatrixType constants depending on the table, and values are string resource ids, MIME type
 * strings, MatrixStack objects or float arrays. Because the class is an ordinary HashMap, a caller
 * can still add or remove entries after construction.
 */
package app.exif;

import com.minetix.mediabrowser.R;

import app.matrix.MatrixStack;
import app.matrix.MatrixType;

import java.util.HashMap;

/**
 * Lookup table selected by its type: resource string IDs for EXIF values, MIME types by file extension,
 * or orientation transforms by EXIF orientation.
 */
public final class ValueLabels extends HashMap<Object, Object> {
    /**
     * Any int is accepted; values 1 to 14 choose a table, and everything else falls to the default
     * branch.
     */
    public ValueLabels(int type) {
        switch (type) {
            // The default branch comes first in the source, but it still catches only types
            // without their own case, for example 0, 15 or -1, and gives each of them the north
            // reference pair.
            default:
                put("M", R.string.magnetic_north);
                put("T", R.string.true_north);
                return;
            case 1:
                // Integer keys are autoboxed to Integer, so get(3) finds an entry while get(3L) or
                // get((short) 3) returns null.
                put(1, R.string.uncompressed);
                put(2, R.string.ccitt_1d);
                put(3, R.string.t4_group_3_fax);
                put(4, R.string.t6_group_4_fax);
                put(5, R.string.lzw);
                put(6, R.string.jpeg_old_style);
                put(7, R.string.jpeg);
                put(8, R.string.adobe_deflate);
                put(9, R.string.jbig_b_w);
                put(10, R.string.jbig_color);
                put(99, R.string.jpeg);
                return;
            case 2:
                put("M", R.string.magnetic_north);
                put("T", R.string.true_north);
                return;
            case 3:
                put("K", R.string.kilometers);
                put("M", R.string.miles);
                put("N", R.string.nautical_miles);
                return;
            case 4:
                put(0, R.string.no_correction);
                put(1, R.string.differential_corrected);
                return;
            case 5:
                put(0, R.string.white_is_zero);
                put(1, R.string.black_is_zero);
                put(2, R.string.rgb);
                put(3, R.string.rgb_palette);
                put(4, R.string.transparency_mask);
                put(5, R.string.cmyk);
                put(6, R.string.y_cb_cr);
                put(8, R.string.cielab);
                put(9, R.string.icc_lab);
                put(10, R.string.itu_lab);
                // These keys are above the short range of 32767, so they are stored as plain
                // Integer keys like the small codes.
                put(32803, R.string.color_filter_array);
                put(32844, R.string.pixar_log_l);
                put(32845, R.string.pixar_log_luv);
                put(32892, R.string.sequential_color_filter);
                put(34892, R.string.linear_raw);
                put(51177, R.string.depth_map);
                put(52527, R.string.semantic_mask);
                return;
            case 6:
                put(1, R.string.no_dither_or_halftone);
                put(2, R.string.ordered_dither_or_halfton);
                put(3, R.string.randomized_dither);
                return;
            case 7:
                put(1, R.string.normal);
                put(2, R.string.reversed);
                return;
            case 8:
                put(1, R.string.horizontal);
                put(2, R.string.mirror_horizontal);
                put(3, R.string.rotate_180);
                put(4, R.string.mirror_vertical);
                put(5, R.string.mirror_horizontal_rotate_270);
                put(6, R.string.rotate_90);
                put(7, R.string.mirror_horizontal_rotate_90);
                put(8, R.string.rotate_270);
                return;
            case 9:
                // Type 9 maps codes 1 to 5 to labels for 0.1 down to 1e-6.
                put(1, R.string.number0_1);
                put(2, R.string.number0_001);
                put(3, R.string.number0_0001);
                put(4, R.string.number1e_minus5);
                put(5, R.string.number1e_minus6);
                return;
            case 10:
                put(1, R.string.none);
                put(2, R.string.inches);
                put(3, R.string.centimeters);
                return;
            case 11:
                // Each MatrixType constant gets its own new MatrixStack, so no two keys share one
                // stack.
                for (MatrixType matrixType : MatrixType.values())
                    put(matrixType, new MatrixStack());
                return;
            case 12:
                // Extension keys are lower case, so lookup is case-sensitive: "JPG" misses while
                // "jpg" and "jpeg" both give image/jpeg.
                put("bmp", "image/bmp");
                put("gif", "image/gif");
                put("jpg", "image/jpeg");
                put("jpeg", "image/jpeg");
                put("png", "image/png");
                put("webp", "image/webp");
                put("heic", "image/heic");
                put("heif", "image/heif");
                put("avif", "image/avif");
                return;
            case 13:
                // Type 13 holds only the three video extensions mp4, mkv and 3gp.
                put("mp4", "video/mp4");
                put("mkv", "video/x-matroska");
                put("3gp", "video/3gpp");
                return;
            case 14:
                // Going by the notes, a -1 in the first two entries mirrors the x or y axis and
                // the third entry is the clockwise turn in degrees. Orientation 1 has no entry, so
                // get(1) returns null.
                put(2, new float[]{-1, 1, 0, 1, 0});  // mirror horizontal
                put(3, new float[]{-1, -1, 0, 1, 1});  // mirror horizontal and vertical
                put(4, new float[]{1, -1, 0, 0, 1});  // mirror vertical
                put(5, new float[]{-1, 1, 270, 0, 0});  // mirror horizontal and rotate 270 CW
                put(6, new float[]{1, 1, 90, 1, 0});  // rotate 90 CW
                put(7, new float[]{-1, 1, 90, 1, 1});  // mirror horizontal and rotate 90 CW
                put(8, new float[]{1, 1, 270, 0, 1});  // rotate 270 CW
                return;
        }
    }
}
