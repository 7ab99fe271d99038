/*
 * Wraps an InputStream and keeps position equal to the number of bytes actually read or skipped,
 * so callers can track offsets within the stream.
 */
package app.files;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream byte by byte and counts the bytes consumed.
 */
public final class ByteSource implements Closeable {
    public final InputStream input;
    public long position = 0;

    public ByteSource(InputStream input) {
        this.input = input;
    }

    /**
     * Returns the next byte as 0 to 255, or -1 at the end.
     */
    public int read() throws IOException {
        final int value = input.read();
        if (value >= 0) {
            position++;
        }
        return value;
    }

    /**
     * Skips as far as the stream goes and returns the number of bytes skipped.
     */
    public long skip(long count) throws IOException {
        // Reads rather than InputStream.skip: FileInputStream.skip moves past the end of the file
        // and counts those bytes, which would hide a truncated segment.
        final byte[] buffer = new byte[8192];
        long skipped = 0;
        while (skipped < count) {
            // The requested length never exceeds 8192, so the int cast is exact. It stays positive
            // while bytes remain, so read blocks until at least one byte arrives.
            final int step = input.read(buffer, 0, (int) Math.min(buffer.length, count - skipped));
            if (step < 0) {
                break;
            }
            skipped += step;
        }
        // At the end of the stream the result is less than count, and a count of 0 or less returns
        // 0.
        position += skipped;
        return skipped;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
