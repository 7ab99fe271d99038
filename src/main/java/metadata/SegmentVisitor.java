/*
 * Callback from scanSegments with each APP1 identifier, the position after it and its bytes left;
 * other results leave the source where the visitor stopped.
 */
package metadata;

import java.io.IOException;

import app.files.ByteSource;

// This interface is applied during a single-pass read of the file, to process each APP1 segment encountered.
// Returning 2 stops the scan, returning 1 makes the scanner skip the remaining length of the segment.
public interface SegmentVisitor
{
	public int visitSegment(String segmentTag, long offset, ByteSource source, int remaining) throws IOException;
}
