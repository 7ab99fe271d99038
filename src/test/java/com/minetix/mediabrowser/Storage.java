/*
 * Prepares a Robolectric environment for the media tests and builds test files for them. root()
 * points the shadowed external storage at a new temp folder, grants the storage and media-read
 * permissions and runs one native decode on the test thread. jpeg() writes a one-colour JPEG, and
 * app1() can then splice an APP1 segment into it. exif() assembles that segment's payload from
 * entry tables whose value bytes come from shorts() and rationals(). waitFor() polls a condition
 * while draining the main looper, so results that background loaders post reach the test.
 */
package com.minetix.mediabrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Test set-up: the primary storage is a fresh folder and the storage permissions are granted.
 */
final class Storage {
    /**
     * Each call makes a new folder, so a test never sees files from another call; both the storage
     * directory and the external-dir list are pointed at it.
     */
    static File root() throws IOException {
        final File root = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.addExternalDir(root.getAbsolutePath());
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        // The host's first native decode fills its JNI class table, which two loader threads at
        // once can break (an abort): so it is done here, on the test thread.
        BitmapFactory.decodeFile(jpeg(Files.createTempDirectory("first").toFile(), "first.jpg", 1, 1, Color.BLACK).getPath());
        return root;
    }

    /** A JPEG of the given size and colour. */
    static File jpeg(File folder, String name, int width, int height, int color) throws IOException {
        // ARGB_8888 plus eraseColor fills every pixel with the one colour; JPEG at quality 90 is
        // lossy, so a decode reads back only close to that colour.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        final File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Puts an APP1 segment with the payload right after the JPEG's start marker. */
    static void app1(File jpeg, byte[] payload) throws IOException {
        final byte[] image = Files.readAllBytes(jpeg.toPath());
        // Four extra bytes hold the FF E1 marker and the two-byte length: a 100-byte payload grows
        // the file by 104 bytes.
        final ByteBuffer out = ByteBuffer.allocate(image.length + payload.length + 4);
        // The length is big endian (ByteBuffer's default order) and counts its own two bytes plus
        // the payload but not the marker, so 100 payload bytes give 102.
        out.put(image, 0, 2).put((byte) 0xFF).put((byte) 0xE1).putShort((short) (payload.length + 2)).put(payload);
        // The rest of the original follows the new segment, so any segments the file already had
        // come after it.
        out.put(image, 2, image.length - 2);
        Files.write(jpeg.toPath(), out.array());
    }

    /**
     * An Exif APP1 payload, little endian: IFD0's entries, then the GPS IFD's when gps is not null.
     * An entry is {tag, TIFF type, count, value bytes}.
     */
    static byte[] exif(Object[][] ifd0, Object[][] gps) {
        // The whole payload must fit in 4096 bytes; larger tables overflow the buffer.
        final ByteBuffer tiff = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        // The 6-byte Exif prefix is followed by the TIFF header: II byte order, 42, and IFD0 at
        // TIFF offset 8, which is where ifd() starts writing.
        tiff.put("Exif\0\0II".getBytes(StandardCharsets.ISO_8859_1)).putShort((short) 42).putInt(8);
        ifd(tiff, ifd0, gps);
        return Arrays.copyOf(tiff.array(), tiff.position());
    }

    private static void ifd(ByteBuffer tiff, Object[][] entries, Object[][] gps) {
        // TIFF offsets count from the byte-order mark, 6 bytes after the payload start; for IFD0
        // the position is 14, which gives 8.
        final int start = tiff.position() - 6;
        final int count = entries.length + (gps != null ? 1 : 0);
        // data is the TIFF offset just past this IFD (2 count bytes, 12 per entry, 4 for the next
        // link); with 3 entries at offset 8 it is 50, and values longer than 4 bytes are laid out
        // from there.
        int data = start + 2 + 12 * count + 4;
        final ByteBuffer values = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
        tiff.putShort((short) count);
        for (Object[] entry : entries) {
            final byte[] value = (byte[]) entry[3];
            tiff.putShort((short) (int) (Integer) entry[0]).putShort((short) (int) (Integer) entry[1]).putInt((Integer) entry[2]);
            // Values over 4 bytes go to the side buffer and the entry holds their offset; shorter
            // ones are zero padded to fill the 4-byte value field.
            if (value.length > 4) {
                tiff.putInt(data + values.position());
                values.put(value);
            } else {
                tiff.put(Arrays.copyOf(value, 4));
            }
        }
        if (gps != null) {
            // The GPS pointer is type 4 with count 1 and points just past this IFD's long values,
            // which is exactly where the recursive call below starts writing.
            tiff.putShort((short) 0x8825).putShort((short) 4).putInt(1).putInt(data + values.position());
        }
        // A zero next-IFD link ends the chain, then the long values follow, so the position now
        // equals the offset the GPS pointer was given.
        tiff.putInt(0).put(values.array(), 0, values.position());
        if (gps != null) {
            // Passing null for gps stops the recursion after one level.
            ifd(tiff, gps, null);
        }
    }

    /** Little-endian bytes of TIFF values: shorts as 2 bytes, rationals as numerator and denominator. */
    static byte[] shorts(int... values) {
        final ByteBuffer out = ByteBuffer.allocate(values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            out.putShort((short) value);
        }
        return out.array();
    }

    /**
     * Each int becomes 4 bytes, so a RATIONAL takes two values, numerator then denominator:
     * rationals(1, 250) is 8 bytes.
     */
    static byte[] rationals(int... values) {
        final ByteBuffer out = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            out.putInt(value);
        }
        return out.array();
    }

    static File folder(File parent, String name) {
        final File folder = new File(parent, name);
        folder.mkdirs();
        return folder;
    }

    /** Runs the main looper until the condition holds, for work that background threads post. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 200 rounds of 25 ms, about five seconds; the sleep gives
        // background threads time, and idle() runs what they posted to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked again so that a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }
}
