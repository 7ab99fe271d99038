package app.exif;

import app.common.IndexUtils;
import app.files.ByteSource;
import metadata.MetadataReader;
import metadata.SegmentVisitor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ExifHandler implements SegmentVisitor {
    public final Map tagMap;
    public final File file;
    public final Collection outputTags;

    public ExifHandler(TreeMap tagMap, File file, List outputTags) {
        this.tagMap = tagMap;
        this.file = file;
        this.outputTags = outputTags;
    }

    @Override
    public int visitSegment(String id, long offset, ByteSource source, int size) throws IOException {
        if (id.equals("Exif")) {
            // Size covers one padding byte plus the 8-byte TIFF header (order 2, version 2, offset
            // 4), so size - 9 bytes remain after the header.
            // read and ignore padding byte
            source.read();
            // read byte order
            int endian = 3;
            int marker = MetadataReader.toEndianShort(endian, source.read() + (source.read() << 8));
            // find the byte order whose marker matches the one read
            for (int f : IndexUtils.copyPrefix(endian))
                if (ExifFormat.byteOrderMarker(f) == marker) {
                    endian = f;
                    break;
                }
            // read TIFF version (expected to be 42)
            int version = MetadataReader.toEndianShort(endian, source.read() + (source.read() << 8));
            // read offset to 0th IFD
            long ifdOffset = MetadataReader.toEndianLong(endian,
                    source.read() + ((long) source.read() << 8)
                            + ((long) source.read() << 16)
                            + ((long) source.read() << 24));
            if (endian == 3)
                throw new IOException("Invalid EXIF byte order");
            // Any version from 42 upward is accepted.
            if (version < 42)
                throw new IOException("Invalid EXIF version");
            // read remaining data just so that the main loop knows where the next segment is
            if (source.skip(size - 9) == size - 9)
                try (RandomAccessFile fin = new RandomAccessFile(file, "r")) {
                    MetadataReader.readIfd(tagMap, fin, offset + 1, ifdOffset, ReferenceSystem.STANDARD, endian, outputTags, new HashSet());
                }
            return MetadataReader.VISIT_STOP;
        } else
            return MetadataReader.VISIT_SKIP;
    }
}
