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
        long skipped = 0;
        while (skipped < count) {
            long step = input.skip(count - skipped);
            // skip may stop early; a read tells whether the end was reached
            if (step <= 0) {
                if (input.read() < 0) {
                    break;
                }
                step = 1;
            }
            skipped += step;
        }
        position += skipped;
        return skipped;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
