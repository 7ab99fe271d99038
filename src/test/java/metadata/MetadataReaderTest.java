/*
 * Tests MetadataReader's Exif and XMP parsing on JPEG files built byte by byte in a temporary
 * folder. tiff() flattens an Ifd tree into a TIFF block in either byte order. exif() or xmp()
 * wraps content into APP1 segments, and jpeg() places them between a start marker, a JFIF APP0 and
 * an end marker. The tests read these files back through readExifTags, getGpsLocation,
 * readXmpDocument, the panorama lookups and BitmapLoader.readOrientation. They compare exact value
 * types and check that damaged files give no tags, an IOException or orientation 1.
 */
package metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import app.exif.Coordinate;
import app.exif.ExifTag;
import app.files.BitmapLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MetadataReaderTest {
    /**
     * These are TIFF field type codes; tiff() picks the byte width of each value from them: 2 for
     * SHORT, 1 for ASCII and UNDEFINED, 4 otherwise.
     */
    private static final int ASCII = 2, SHORT = 3, LONG = 4, RATIONAL = 5, UNDEFINED = 7, SRATIONAL = 10;
    /**
     * CreatorTool holds a non-ASCII character, so the XMP test can tell whether the bytes were
     * read as UTF-8.
     */
    private static final String RDF_OPEN = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
            + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
            + "<rdf:Description rdf:about=\"\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\" xmp:CreatorTool=\"C\u00e1mara\"/>";
    private static final String RDF_CLOSE = "</rdf:RDF></x:xmpmeta>";
    /**
     * The width is given as an attribute and the left crop as an element, so the lookup is checked
     * in both forms.
     */
    private static final String PANORAMA_XMP = RDF_OPEN
            + "<rdf:Description rdf:about=\"\" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\""
            + " GPano:FullPanoWidthPixels=\"4000\">"
            + "<GPano:CroppedAreaLeftPixels>1000</GPano:CroppedAreaLeftPixels></rdf:Description>" + RDF_CLOSE;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** IFD0 with Make, Model, Orientation, an unknown tag and the Exif and GPS sub-IFDs. */
    private static Ifd camera() {
        final Ifd exif = new Ifd()
                .put(0x829A, RATIONAL, 1, 250)            // ExposureTime 1/250
                .put(0x9201, SRATIONAL, 8, 1)             // ShutterSpeedValue 8 -> 2^-8 s
                .put(0x9202, RATIONAL, 6, 1)              // ApertureValue 6 -> f/2^3
                .put(0x9204, SRATIONAL, -1, 3)            // ExposureBiasValue -1/3
                .put(0xA002, LONG, 70000);                // PixelXDimension, needs the upper bytes
        // 12° 30' 36'' S and 8° 30' 0'' W, which are 12.51 and 8.5 in decimal degrees and become
        // negative through the S and W references.
        final Ifd gps = new Ifd()
                .text(0x0001, "S\0")
                .put(0x0002, RATIONAL, 12, 1, 30, 1, 36, 1)
                .text(0x0003, "W\0")
                .put(0x0004, RATIONAL, 8, 1, 30, 1, 0, 1);
        return new Ifd()
                .text(0x010F, "Canon\0\0")                // 7 bytes: stored after the IFDs
                .text(0x0110, "X1\0")                     // 3 bytes: inside the entry
                .put(0x0112, SHORT, 6)
                .put(0x8769, exif)
                .put(0x8825, gps)
                .put(0x9999, SHORT, 1);                   // unknown tag
    }

    @Test
    public void decodesEveryFormatAndSubIfdAlikeInBothByteOrders() throws IOException {
        // The value types matter to equals: Integer for a SHORT, Long for a LONG, Double for
        // rationals, and strings without their trailing NULs.
        final Map<Object, Object> expected = new HashMap<>();
        expected.put(ExifTag.MAKE, "Canon");
        expected.put(ExifTag.MODEL, "X1");
        expected.put(ExifTag.ORIENTATION, 6);
        // 1/250 is 0.004, while the APEX values 8 and 6 give 1/256 s and f/8.
        expected.put(ExifTag.EXPOSURE_TIME, 0.004);
        expected.put(ExifTag.SHUTTER_SPEED, 1 / 256d);
        expected.put(ExifTag.APERTURE, 8.0);
        expected.put(ExifTag.EXPOSURE_BIAS, -1 / 3d);
        expected.put(ExifTag.PIXEL_X_DIMENSION, 70000L);
        expected.put(ExifTag.GPS_LATITUDE_REF, "S");
        expected.put(ExifTag.GPS_LONGITUDE_REF, "W");
        for (ByteOrder order : new ByteOrder[]{ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN}) {
            // The XMP segment in front must be skipped by its length to reach the Exif one.
            final File file = jpeg("photo.jpg", xmp(PANORAMA_XMP), exif(tiff(order, camera())));
            // null as the include list reads every known tag.
            final Map<?, ?> read = MetadataReader.readExifTags(file, null);

            final PointF location = MetadataReader.getGpsLocation(read);
            // x is the longitude and y the latitude: -8.5 and -(12 + 30/60 + 36/3600) = -12.51.
            assertEquals(order + " west longitude", -8.5f, location.x, 1e-5f);
            assertEquals(order + " south latitude", -12.51f, location.y, 1e-5f);
            final Map<Object, Object> rest = new HashMap<>(read);
            // The coordinates are removed before the map comparison because they are checked by
            // degrees within a tolerance.
            assertEquals(order + " latitude d/m/s", 12.51, ((Coordinate) rest.remove(ExifTag.GPS_LATITUDE)).degrees, 1e-9);
            assertEquals(order + " longitude d/m/s", 8.5, ((Coordinate) rest.remove(ExifTag.GPS_LONGITUDE)).degrees, 1e-9);
            // Exact types and values; no unknown tag and no sub-IFD pointer is stored.
            assertEquals(order.toString(), expected, rest);
        }
    }

    @Test
    public void interopAndGpsTagsWithTheSameRawCodesStayApart() throws IOException {
        // Interop and GPS both use raw codes 1 and 2, so the reader has to key them by the IFD
        // they came from.
        final Ifd interop = new Ifd()
                .text(0x0001, "R98\0")
                .put(0x0002, UNDEFINED, '0', '1', '0', '0');
        final Ifd gps = new Ifd()
                .text(0x0001, "N\0")
                .put(0x0002, RATIONAL, 48, 1, 8, 1, 0, 1);
        final Ifd root = new Ifd()
                .put(0x8769, new Ifd().put(0xA005, interop))
                .put(0x8825, gps);
        final Map<?, ?> tags = MetadataReader.readExifTags(jpeg("interop.jpg", exif(tiff(ByteOrder.LITTLE_ENDIAN, root))), null);

        // Two interop tags and two GPS tags make 4; the pointer entries add nothing.
        assertEquals(4, tags.size());
        assertEquals("R98", tags.get(ExifTag.INTEROP_INDEX));
        // The four UNDEFINED version bytes come back as the string 0100.
        assertEquals("0100", tags.get(ExifTag.INTEROP_VERSION));
        assertEquals("N", tags.get(ExifTag.GPS_LATITUDE_REF));
        // 48 + 8/60 degrees; the seconds value 0/1 adds nothing.
        assertEquals(48 + 8 / 60d, ((Coordinate) tags.get(ExifTag.GPS_LATITUDE)).degrees, 1e-9);
        // Without a longitude there is no location.
        assertNull(MetadataReader.getGpsLocation(tags));
    }

    @Test
    public void includeListKeepsOnlyListedTagsButStillFollowsSubIfds() throws IOException {
        final File file = jpeg("photo.jpg", exif(tiff(ByteOrder.BIG_ENDIAN, camera())));

        assertEquals(Collections.singletonMap(ExifTag.ORIENTATION, 6),
                MetadataReader.readExifTags(file, Collections.singletonList(ExifTag.ORIENTATION)));
        // ExposureTime lives in the Exif sub-IFD, so pointers are followed even though they are
        // not listed.
        assertEquals(Collections.singletonMap(ExifTag.EXPOSURE_TIME, 0.004),
                MetadataReader.readExifTags(file, Collections.singletonList(ExifTag.EXPOSURE_TIME)));
        // An empty list reads every tag, as null does: the 10 expected values plus the two
        // coordinates give 12.
        assertEquals(12, MetadataReader.readExifTags(file, Collections.emptyList()).size());
        assertEquals(6, BitmapLoader.readOrientation(file));

        // A damaged Exif pointer that leads back to IFD0 (offset 8) is not followed again.
        final File loop = jpeg("loop.jpg", exif(tiff(ByteOrder.BIG_ENDIAN, new Ifd().put(0x0112, SHORT, 3).put(0x8769, LONG, 8))));
        // readOrientation still gives IFD0's value 3 although the Exif pointer (LONG 8) points
        // back at IFD0.
        assertEquals(3, BitmapLoader.readOrientation(loop));
    }

    @Test
    public void unreadableFilesGiveNoTags() throws IOException {
        final byte[] tiff = tiff(ByteOrder.LITTLE_ENDIAN, camera());
        // good holds the whole valid JPEG, reused below under other names and cut short.
        final byte[] good = bytes(jpeg("good.jpg", exif(tiff)));

        // Only .jpg/.jpeg files are scanned.
        final File png = write("photo.png", good);
        // These are the same bytes as good.jpg, but the .png name makes the reader skip the file,
        // and readOrientation gives 1.
        assertTrue(MetadataReader.readExifTags(png, null).isEmpty());
        assertEquals(1, BitmapLoader.readOrientation(png));

        // The file ends inside the Exif segment (past the TIFF header): nothing is read, not even IFD0.
        final File truncated = write("cut.jpg", Arrays.copyOf(good, good.length - 12));
        // Dropping 12 bytes removes the end marker and the last 10 bytes of the Exif segment, so
        // the segment's length runs past the end of the file.
        assertTrue(MetadataReader.readExifTags(truncated, null).isEmpty());

        // A byte order other than II/MM, or a TIFF version below 42, is an error.
        final byte[] badOrder = tiff.clone();
        // The first two TIFF bytes are the byte-order mark.
        badOrder[0] = badOrder[1] = 'X';
        final File badOrderFile = jpeg("order.jpg", exif(badOrder));
        assertThrows(IOException.class, () -> MetadataReader.readExifTags(badOrderFile, null));
        // readExifTags throws on this file, while readOrientation gives 1 for it instead.
        assertEquals(1, BitmapLoader.readOrientation(badOrderFile));
        final byte[] badVersion = tiff.clone();
        // In little endian, byte 2 is the low byte of 42, so this makes the version 41.
        badVersion[2] = 41;
        assertThrows(IOException.class, () -> MetadataReader.readExifTags(jpeg("version.jpg", exif(badVersion)), null));
    }

    @Test
    public void findsPanoramaAttributesInAttributeAndElementForm() throws IOException {
        // Exif comes first here, the reverse of the first test's segment order.
        final byte[] exif = exif(tiff(ByteOrder.LITTLE_ENDIAN, camera()));
        // The Exif segment in front must be skipped by its length to reach the XMP one.
        final Element pano = panoramaDescription(jpeg("pano.jpg", exif, xmp(PANORAMA_XMP)));
        assertNotNull(pano);
        assertEquals("4000", MetadataReader.getPanoramaAttribute(pano, "FullPanoWidthPixels"));
        assertEquals("1000", MetadataReader.getPanoramaAttribute(pano, "CroppedAreaLeftPixels"));
        // XMP is UTF-8
        assertEquals("C\u00e1mara", ((Element) pano.getPreviousSibling()).getAttribute("xmp:CreatorTool"));

        // Only a description that declares the panorama namespace counts.
        assertNull(panoramaDescription(jpeg("plain.jpg", exif, xmp(RDF_OPEN + RDF_CLOSE))));
        // A JPEG without an XMP segment gives a null document rather than an exception.
        assertNull(MetadataReader.readXmpDocument(jpeg("noxmp.jpg", exif)));
    }

    /**
     * Asserts that the file has an XMP document, then returns the description under its RDF root
     * that declares the panorama namespace, or null if none does.
     */
    private static Element panoramaDescription(File file) throws IOException {
        final Document document = MetadataReader.readXmpDocument(file);
        assertNotNull(document);
        return MetadataReader.findPanoramaDescription(MetadataReader.findRdfRoot(document));
    }

    // ---- a tiny JPEG/TIFF builder ----

    /** One IFD; each entry is {tag, type, long[] values} or {tag, LONG, child IFD}. */
    private static final class Ifd {
        /**
         * Entries are {tag, type, long[]} or {tag, LONG, Ifd}; tiff() tells them apart by the
         * third element.
         */
        final List<Object[]> entries = new ArrayList<>();
        /**
         * tiff() sets this before writing anything, so a parent's pointer can name a child that is
         * written after the parent.
         */
        int offset;

        /** Rationals are given as numerator, denominator pairs. */
        Ifd put(int tag, int type, long... values) {
            // The count is derived later in tiff(), so values holds every number, two per
            // rational.
            entries.add(new Object[]{tag, type, values});
            return this;
        }

        Ifd put(int tag, Ifd child) {
            // The child is not written here; tiff() lays it out and stores its offset as this
            // entry's value.
            entries.add(new Object[]{tag, LONG, child});
            return this;
        }

        Ifd text(int tag, String text) {
            // Each ASCII byte becomes one value; the caller supplies the NUL terminators.
            final byte[] b = text.getBytes(StandardCharsets.US_ASCII);
            final long[] values = new long[b.length];
            for (int i = 0; i < b.length; i++) values[i] = b[i];
            return put(tag, ASCII, values);
        }
    }

    /** TIFF header, the IFDs one after another, then the values longer than 4 bytes. */
    private static byte[] tiff(ByteOrder order, Ifd root) {
        // collect walks depth first (root, then each child with its own children), and the IFDs
        // are written in that order.
        final List<Ifd> all = new ArrayList<>();
        collect(root, all);
        // Offsets start at 8, right after the header; each IFD takes 2 count bytes, 12 per entry
        // and 4 for the next link, so 6 entries take 80 bytes. After the loop, data is the first
        // byte past all IFDs, where the long values go.
        int data = 8;
        for (Ifd ifd : all) {
            ifd.offset = data;
            data += 6 + 12 * ifd.entries.size();
        }
        final ByteBuffer b = ByteBuffer.allocate(2048).order(order);
        // The marker and every multi-byte number use the chosen order, so the same tree can be
        // tested both ways.
        b.put((order == ByteOrder.BIG_ENDIAN ? "MM" : "II").getBytes(StandardCharsets.US_ASCII)).putShort((short) 42).putInt(8);
        for (Ifd ifd : all) {
            b.putShort((short) ifd.entries.size());
            for (Object[] e : ifd.entries) {
                final int type = (Integer) e[1];
                b.putShort((short) (int) (Integer) e[0]).putShort((short) type);
                if (e[2] instanceof Ifd) {
                    // A sub-IFD pointer has count 1 and the child's offset computed above.
                    b.putInt(1).putInt(((Ifd) e[2]).offset);
                    continue;
                }
                final long[] values = (long[]) e[2];
                // The buffer is sized for 4 bytes per value, the widest case; only position()
                // bytes of it are used.
                final ByteBuffer v = ByteBuffer.allocate(values.length * 4).order(order);
                for (long x : values) {
                    if (type == SHORT) v.putShort((short) x);
                    else if (type == ASCII || type == UNDEFINED) v.put((byte) x);
                    else v.putInt((int) x);
                }
                // Rationals are counted in pairs, so 12/1, 30/1, 36/1 gives a count of 3 from 6
                // numbers.
                b.putInt(type == RATIONAL || type == SRATIONAL ? values.length / 2 : values.length);
                // Up to 4 bytes sit in the entry, zero padded: X1\0 fits there, Canon\0\0 does
                // not.
                if (v.position() <= 4) {
                    b.put(Arrays.copyOf(v.array(), 4));
                } else {
                    b.putInt(data);
                    // The absolute put writes at data without moving the position, so entries go
                    // on in sequence while the values grow from past the last IFD.
                    b.put(data, v.array(), 0, v.position());
                    data += v.position();
                }
            }
            // Every IFD ends its chain with a zero next link; sub-IFDs are reached only through
            // pointers.
            b.putInt(0);
        }
        // The block is cut at data: the IFDs plus every long value.
        return Arrays.copyOf(b.array(), data);
    }

    private static void collect(Ifd ifd, List<Ifd> all) {
        all.add(ifd);
        for (Object[] e : ifd.entries) {
            if (e[2] instanceof Ifd) collect((Ifd) e[2], all);
        }
    }

    private static byte[] exif(byte[] tiff) {
        // The extra zero byte, after the NUL that app1 adds, completes the 6-byte Exif prefix in
        // front of the TIFF header.
        return app1("Exif", concat(new byte[1], tiff));
    }

    private static byte[] xmp(String xml) {
        // The XMP namespace URI is the segment id, followed by a NUL and the UTF-8 XML.
        return app1("http://ns.adobe.com/xap/1.0/", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** APP1: the id, a NUL, then the data. */
    private static byte[] app1(String id, byte[] data) {
        return segment(0xE1, concat(id.getBytes(StandardCharsets.US_ASCII), new byte[1], data));
    }

    private static byte[] segment(int marker, byte[] body) {
        // The big-endian length counts its own 2 bytes plus the body but not the marker.
        final int length = body.length + 2;
        return concat(new byte[]{(byte) 0xFF, (byte) marker, (byte) (length >> 8), (byte) length}, body);
    }

    /** SOI, a JFIF APP0, the given segments, EOI. */
    private File jpeg(String name, byte[]... segments) throws IOException {
        // The JFIF APP0 with 10 zero bytes comes before the tested segments, so the reader always
        // has to skip at least one other segment.
        final byte[] app0 = segment(0xE0, concat("JFIF".getBytes(StandardCharsets.US_ASCII), new byte[10]));
        final byte[] body = concat(new byte[]{(byte) 0xFF, (byte) 0xD8}, app0, concat(segments),
                new byte[]{(byte) 0xFF, (byte) 0xD9});
        return write(name, body);
    }

    private File write(String name, byte[] content) throws IOException {
        final File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    private static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] concat(byte[]... parts) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }
}
