/*
 * Scans JPEG files marker by marker and hands each APP1 segment to a SegmentVisitor, which the
 * public readers supply as an ExifHandler or XmpParser; results are thrown away when the scan does
 * not complete. readIfd walks TIFF image file directories through a RandomAccessFile, recursing
 * into EXIF, interop and GPS sub-directories and decoding each entry by type into boxed values.
 * Multi-byte values are always assembled low byte first and then swapped by the endian helpers for
 * big-endian data. DOM helpers find rdf:RDF, the panorama description and its properties, and
 * showProgressDialog runs a TaskFactory job on a single worker thread, sharing a flag with the
 * dialog listeners.
 */
package metadata;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.minetix.mediabrowser.R;

import app.exif.Coordinate;
import app.exif.ExifFormat;
import app.exif.ExifHandler;
import app.exif.ExifTag;
import app.exif.GpsKeyFunction;
import app.exif.ReferenceSystem;

import static app.exif.ExifFormat.*;

import app.common.TaskFactory;
import app.common.UiUpdateTask;
import app.files.ByteSource;
import app.files.FileUtils;
import app.ui.CancelFlagListener;
import app.ui.DismissFlagListener;
import app.ui.ProgressTask;
import app.ui.ProgressUpdater;
import app.xmp.XmpParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This class reads XMP and EXIF metadata from JPEG files, if present.
 * It also provides helpers for panorama XMP data and a progress dialog for background tasks.
 * JPEG segments are scanned, passing the APP1 segments into implementations of the SegmentVisitor interface.
*/

public abstract class MetadataReader
{
	private static final String TAG = "mediaBrowser";
	private static final String RDF_SYNTAX = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	/**
	 * Namespace URI matched both as the value of an xmlns declaration and as the namespace of
	 * panorama child elements and attributes.
	 */
	private static final String PANORAMA_NS = "http://ns.google.com/photos/1.0/panorama/";
	// Smallest two-byte value that is a marker (0xFF followed by a non-zero byte).
	private static final int MARKER_MIN = 0xFF01;
	/**
	 * Markers 0xD0 through 0xD9 (RST0 to RST7, SOI and EOI) carry no length field; the scanner
	 * tests this range only after EOI and DRI were handled.
	 */
	private static final int MARKER_RST0 = 0xD0;
	private static final int MARKER_EOI = 0xD9;
	private static final int MARKER_DRI = 0xDD;
	private static final int MARKER_APP1 = 0xE1;
	private static final int BUFFER_SIZE = 65536;
	/**
	 * Results a SegmentVisitor returns; any other value means the visitor consumed what it wanted
	 * and marker search resumes from the current source position.
	 */
	public static final int VISIT_SKIP = 1;
	public static final int VISIT_STOP = 2;
	// Values are assembled low byte first and swapped for this byte order.
	private static final int BIG_ENDIAN = 2;

	/**
	 * Tags sort first by the integer key of GpsKeyFunction and then by natural order, which breaks
	 * ties between equal keys; tagField is passed on to the handler unchanged.
	 */
	public static Map readExifTags(File file, List tagField) throws IOException
	{
		final TreeMap tags = new TreeMap(Comparator.comparingInt(new GpsKeyFunction()).thenComparing(Comparator.naturalOrder()));
		final ExifHandler handler = new ExifHandler(tags, file, tagField);
		final boolean complete = scanSegments(file, handler);

		// A non-JPEG extension or a short skip discards whatever the handler had already put into
		// tags.
		if(!complete)
		{
			return Collections.emptyMap();
		}
		return tags;
	}
	
	/**
	 * Returns only the first document the XmpParser added, or null when the scan failed or found
	 * none.
	 */
	public static Document readXmpDocument(File file) throws IOException
	{
		final ArrayList documents = new ArrayList();
		final XmpParser parser = new XmpParser(documents);
		final boolean complete = scanSegments(file, parser);

		if(complete && !documents.isEmpty())
		{
			return (Document) documents.get(0);
		}
		return null;		
	}

	// This method passes each APP1 segment to a SegmentVisitor,
	// so that it can be separately processed.
	// It returns false if the file is no JPEG or a segment could not be skipped completely.
	public static boolean scanSegments(File file, SegmentVisitor visitor) throws IOException
	{
		final String extension = FileUtils.getExtension(file);
		
		if(!"jpg".equalsIgnoreCase(extension) && !"jpeg".equalsIgnoreCase(extension))
		{
			return false;
		}

		try (final ByteSource source = new ByteSource(new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE)))
		{
			while(true)
			{
				// Each pass of the outer loop handles one marker and its segment; after a segment
				// is skipped the next byte is expected to be 0xFF.
				int value = source.read();
				int marker;

				// Search for the next marker, shifting in one byte at a time.
				while(true)
				{
					if(value < 0)
					{
						marker = -1;
						break;
					}
					if(value >= MARKER_MIN)
					{
						marker = value & 0xFF;
						break;
					}
					// Keeps the last byte as the high byte and appends the next one: 0xFF then
					// 0xD8 gives 0xFFD8, a marker, while a stuffed 0xFF00 stays below MARKER_MIN
					// and is shifted on. A read of -1 ORs in all one bits, so the value turns
					// negative and ends the search.
					value = ((value & 0xFF) << 8) | source.read();
				}
				// Running out of input counts as a finished scan, not a failure.
				if(marker < 0 || marker == MARKER_EOI)
				{
					return true;
				}
				if(marker == MARKER_DRI)
				{
					// The DRI segment is skipped as four fixed bytes, its 2-byte length plus its
					// 2-byte restart interval.
					if(source.skip(4) != 4)
					{
						return false;
					}
					continue;
				}
				// Markers without a length field
				if(marker >= MARKER_RST0 && marker <= MARKER_EOI)
				{
					continue;
				}
				// The big-endian length includes its own two bytes; if either read returns -1, the
				// OR makes the result negative.
				final int length = (source.read() << 8) | source.read();

				if(length < 0)
				{
					// A length cut off by the end of input is treated like end of data.
					return true;
				}
				if(marker == MARKER_APP1)
				{
					// The APP1 identifier is read up to its zero terminator or the end of input,
					// each byte becoming one char.
					final StringBuilder builder = new StringBuilder();
					int next = 0;

					while(true)
					{
						next = source.read();

						if(next <= 0)
						{
							break;
						}
						builder.append((char) next);
					}
					String segmentTag = builder.toString();
					long offset;
					
					synchronized(source)
					{
						offset = source.position;
					}
					// remaining excludes the two length bytes, the identifier and its terminator:
					// length 100 with identifier "Exif" leaves 100 - 4 - 3 = 93 bytes. offset is
					// the source position just past the terminator.
					final int result = visitor.visitSegment(segmentTag, offset, source, length - segmentTag.length() - 3);

					if(result == VISIT_STOP)
					{
						// Stopping early still reports a complete scan.
						return true;
					}
					else if(result == VISIT_SKIP)
					{
						// The scanner skips the same count it reported to the visitor; a short
						// skip means the file ended inside the segment.
						final long toSkip = length - segmentTag.length() - 3;
						final long skipped = source.skip(toSkip);

						if(skipped != toSkip)
						{
							return false;
						}
					}
				}
				else
				{
					// Any other segment is skipped by its length minus the two length bytes
					// already read.
					final long toSkip = length - 2;
					final long skipped = source.skip(toSkip);

					if(skipped != toSkip)
					{
						return false;
					}
				}
			}
		}
	}
	
	/**
	 * Picks the first rdf:Description that itself carries an xmlns-prefixed attribute naming the
	 * panorama namespace; a declaration placed only on an ancestor is not matched. A null root
	 * yields null.
	 */
	public static Element findPanoramaDescription(Element rdfRoot)
	{
		if(rdfRoot == null)
		{
			return null;
		}
		final NodeList descriptions = rdfRoot.getElementsByTagNameNS(RDF_SYNTAX, "Description");
		
		for(int i = 0; i < descriptions.getLength(); i ++)
		{
			final Element element = (Element) descriptions.item(i);
			final NamedNodeMap attributes = element.getAttributes();
			
			for(int j = 0; j < attributes.getLength(); j ++)
			{
				final Attr attribute = (Attr) attributes.item(j);
				
				if("xmlns".equals(attribute.getPrefix()) && PANORAMA_NS.equals(attribute.getValue()))
				{
					return element;
				}
			}
		}
		return null;		
	}
	
	/**
	 * Returns the first rdf:RDF element anywhere in the document, or null if there is none.
	 */
	public static Element findRdfRoot(Document xmpDocument)
	{
		final NodeList nodes = xmpDocument.getElementsByTagNameNS(RDF_SYNTAX, "RDF");

		if(nodes == null || nodes.getLength() < 1)
		{
			return null;
		}
		return (Element) nodes.item(0);
	}
	
	/**
	 * Swaps the two low bytes for big-endian data: bytes 0x12, 0x34 assembled low first give
	 * 0x3412, which becomes 0x1234. Any other endian value returns the input unchanged.
	 */
	public static int toEndianShort(int endian, int value)
	{
		if(endian == BIG_ENDIAN)
		{
			value = ((value & 0xFF) << 8) + ((value & 0xFF00) >> 8);
		}
		return value;
	}

	public static long toEndianLong(int endian, long value)
	{
		if(endian == BIG_ENDIAN)
		{
			// Reverses four bytes: 0x78563412 becomes 0x12345678. The last term keeps every bit
			// above bit 23, so the input must fit in 32 bits for a pure byte swap.
			value = ((value & 0xFFl) << 24) + ((value & 0xFF00l) << 8) + ((value & 0xFF0000l) >> 8) + ((value & ~0xFFFFFFl) >> 24);
		}
		return value;
	}
	
	/**
	 * Returns x as longitude and y as latitude, each negated for a "W" or "S" reference, so 12.5
	 * with "W" gives -12.5. Both coordinates are needed, otherwise null; a missing reference
	 * counts as east or north.
	 */
	public static PointF getGpsLocation(Map values)
	{
		final Coordinate longitude = (Coordinate) values.get(ExifTag.GPS_LONGITUDE);
		final Coordinate latitude = (Coordinate) values.get(ExifTag.GPS_LATITUDE);
		
		if(longitude != null && latitude != null)
		{
			final boolean longitudeWest = "W".equals(values.get(ExifTag.GPS_LONGITUDE_REF));
			final double longitudeValue = longitudeWest ? -longitude.degrees : longitude.degrees;
			final boolean latitudeSouth = "S".equals(values.get(ExifTag.GPS_LATITUDE_REF));
			final double latitudeValue = latitudeSouth ? -latitude.degrees : latitude.degrees;
			return new PointF((float) longitudeValue, (float) latitudeValue);
		}
		return null;
	}
	
	// If the set is null or empty, all fields are read;
	// otherwise only those that are explicitly present in the set.
	// An IFD whose offset is already in visited (a sub-IFD pointing back) is not read again.
	public static void readIfd(Map tags, RandomAccessFile file, long offset, long ifdOffset, ReferenceSystem section, int endian, Collection include, Set visited) throws IOException
	{
		// offset is the file position that IFD offsets count from, and ifdOffset is relative to
		// it. Adding to visited first means a cycle of sub-IFD pointers ends instead of recursing
		// forever.
		if(!visited.add(ifdOffset))
		{
			return;
		}
		// Holds the 4-byte value/offset field of each entry.
		final byte[] valueField = new byte[4];
		// The caller's position is restored at the end, so a recursive sub-IFD read leaves the
		// pointer at the parent's next entry.
		final long position = file.getFilePointer();
		file.seek(offset + ifdOffset);
		// The entry count is followed by 12-byte entries: tag, type, count, and a 4-byte value or
		// offset.
		final int entryCount = toEndianShort(endian, file.readUnsignedByte() + (file.readUnsignedByte() << 8));
		
		for(int i = 0; i < entryCount; i ++)
		{
			final int tagCode =  toEndianShort(endian, file.readUnsignedByte() + (file.readUnsignedByte() << 8));
			// Codes are looked up only in the current section's map; codes absent there become
			// UNKNOWN.
			final Map<Integer, ExifTag> map = ExifTag.TAGS_BY_SECTION.get(section);
			ExifTag tag = (map == null) ? null : map.get(tagCode);
			
			if(tag == null)
			{
				tag = ExifTag.UNKNOWN;
			}
			final int typeCode = toEndianShort(endian, file.readUnsignedByte() + (file.readUnsignedByte() << 8));
			// Unrecognised type codes fall back to FORMAT_DEFAULT.
			int type = FORMAT_DEFAULT;
			
			for(int format : ExifFormat.formats())
			{
				if(ExifFormat.typeCode(format) == typeCode)
				{
					type = format;
					break;
				}
			}
			final long countField = toEndianLong(endian, file.readUnsignedByte() + ((long) file.readUnsignedByte() << 8) + ((long) file.readUnsignedByte() << 16) + ((long) file.readUnsignedByte() << 24));
			// Computed in long so count times component size cannot wrap; the int casts below are
			// used only in the branch reached after the range check.
			final long sizeField = (long) ExifFormat.componentSize(type) * countField;
			final int count = (int) countField;
			final int size = (int) sizeField;
			file.read(valueField, 0, 4);
			// For values of up to 4 bytes this is the inline value read as one integer, otherwise
			// the data offset; it is also the result kept for types decoded nowhere below.
			final long valueOffset = readEndianInt(endian, valueField, 0);
			
			// Skip fields that a non-empty set of inclusions does not include
			// (except for the sub-IFDs, which are always followed).
			if(include != null && !include.isEmpty() && !include.contains(tag) 
					&& tag != ExifTag.EXIF_OFFSET && tag != ExifTag.INTEROP_OFFSET && tag != ExifTag.EXIF_GPS)
			{
				continue;
			}
			else if(tag == ExifTag.EXIF_OFFSET || tag == ExifTag.INTEROP_OFFSET)
			{
				// Sub-IFDs recurse with the same base offset and visited set; EXIF and interop
				// pointers use the STANDARD section, the GPS pointer the GPS section.
				readIfd(tags, file, offset, valueOffset, ReferenceSystem.STANDARD, endian, include, visited);
			}
			else if(tag == ExifTag.EXIF_GPS)
			{
				readIfd(tags, file, offset, valueOffset, ReferenceSystem.GPS, endian, include, visited);
			}
			// Skip fields whose count or value extent does not fit into the file.
			else if(countField < 0 || countField > Integer.MAX_VALUE || sizeField < 0 || sizeField > Integer.MAX_VALUE
					|| (sizeField > 4 && offset + valueOffset + sizeField > file.length()))
			{
				// Example: 20 bytes at valueOffset 1000 with base 12 need 1032 bytes of file;
				// otherwise the entry is dropped and the loop continues with the next entry,
				// already at the file pointer.
				continue;
			}
			else
			{
				final byte[] valueBytes;				
		
				// Values larger than 4 bytes are stored at the offset.
				if(size > 4)
				{
					// Reading the external value moves the pointer, so the entry position is saved
					// and restored to keep entries read in sequence.
					final long recordPosition = file.getFilePointer();
					file.seek(offset + valueOffset);
					valueBytes = new byte[size];
					file.read(valueBytes);
					file.seek(recordPosition);
				}
				else
				{
					// Small values come straight from the 4-byte field; a single SHORT, for
					// instance, occupies its first two bytes.
					valueBytes = valueField;
				}
				Object value = valueOffset;
				
				if(tag == ExifTag.MAKER_NOTE)
				{
					// Maker notes are stored raw, without cutting to count.
					value = valueBytes;
				}
				else if(type == FORMAT_UNDEFINED)
				{
					// UNDEFINED data is cut to count bytes, dropping the padding of the inline
					// field.
					value = Arrays.copyOf(valueBytes, count);
				}
				else if(type == FORMAT_ASCII)
				{
					// Trailing NUL bytes are trimmed before decoding, so "ABC\0" becomes "ABC".
					int length = count;

					while(length > 0 && valueBytes[length - 1] == 0)
					{
						length --;
					}
					try
					{
						value = new String(valueBytes, 0, length, StandardCharsets.UTF_8);
					}
					catch(Exception e)
					{
						value = new String(valueBytes, 0, length, StandardCharsets.ISO_8859_1);
					}
				}
				else if(type == FORMAT_RATIONAL || type == FORMAT_SIGNED_RATIONAL)
				{
					final double[] doubles = new double[count];
					value = doubles;
					
					for(int j = 0; j < count; j ++)
					{
						// Each rational takes 8 bytes, numerator then denominator, both first read
						// unsigned.
						long numerator = readEndianInt(endian, valueBytes, j * 8);
						long denominator = readEndianInt(endian, valueBytes, j * 8 + 4);
						
						if(type == FORMAT_SIGNED_RATIONAL)
						{
							// Converts to two's complement, so 0xFFFFFFFF becomes -1.
							numerator = (numerator >= 0x80000000l) ? numerator - 0x100000000l : numerator;
							denominator = (denominator >= 0x80000000l) ? denominator - 0x100000000l : denominator;
						}
						// Out-of-range numerators and zero denominators yield zero.
						doubles[j] = (numerator < -0x7FFFFFFFl || numerator > 0x7FFFFFFFl || denominator == 0x0l) ? 0.0d : (double) numerator / denominator;
					}
					// A single rational becomes a Double, so 1/250 gives 0.004; several stay a
					// double[].
					value = (count == 1) ? Double.valueOf(doubles[0]) : value;
				}
				else if(type == FORMAT_SHORT || type == FORMAT_BYTE)
				{
					final int[] values = new int[count];
					value = values;
					
					for(int j = 0; j < count; j ++)
					{
						int v = 0;
						
						if(type == FORMAT_SHORT)
						{
							// Each byte is made unsigned, the pair is assembled low first and then
							// swapped for big-endian data, like whole fields.
							final int low = (valueBytes[j * 2] >= 0) ? valueBytes[j * 2] : valueBytes[j * 2] + 256;
							final int high = (valueBytes[j * 2 + 1] >= 0) ? valueBytes[j * 2 + 1] : valueBytes[j * 2 + 1] + 256;
							v = toEndianShort(endian, low + (high << 8));
						}
						else
						{
							// Turn signed byte into unsigned byte
							v = (valueBytes[j] >= 0) ? valueBytes[j] : valueBytes[j] + 256;
						}
						values[j] = v;
					}
					// A single value is boxed as Integer, several stay an int[].
					value = (count == 1) ? values[0] : value;
				}
				else if(type == FORMAT_LONG || type == FORMAT_SIGNED_LONG)
				{
					final long[] values = new long[count];
					value = values;

					for(int j = 0; j < count; j ++)
					{
						values[j] = readEndianInt(endian, valueBytes, j * 4);
						// Signed values at or above 0x80000000 are shifted down by 2^32, so
						// 0xFFFFFFFE becomes -2.
						values[j] = (type == FORMAT_SIGNED_LONG && values[j] >= 0x80000000l) ? values[j] - 0x100000000l : values[j];
					}
					// A single value is boxed as Long, several stay a long[].
					value = (count == 1) ? values[0] : value;
				}

				// Version and comment tags arrive here as UNDEFINED byte arrays and are turned
				// into text with trailing NULs trimmed.
				if(value instanceof byte[] && (tag == ExifTag.EXIF_VERSION || tag == ExifTag.FLASHPIX_VERSION || tag == ExifTag.USER_COMMENT || tag == ExifTag.INTEROP_VERSION))
				{
					int length = count;
					
					while(length > 0 && valueBytes[length - 1] == 0)
					{
						length --;
					}
					try
					{
						value = new String(valueBytes, 0, length, StandardCharsets.UTF_8);
					}
					catch(Exception e)
					{
						value = new String(valueBytes, 0, length, StandardCharsets.ISO_8859_1);
					}
				}
				// Shutter speed value v becomes the exposure time 2^-v seconds: 8 gives 1/256 s,
				// about 0.0039.
				value = (tag == ExifTag.SHUTTER_SPEED && value instanceof Double) ? Double.valueOf(Math.pow(2.0d, -((Double) value).doubleValue())) : value;
				// Aperture value v becomes the f-number 2^(v/2): 4 gives 4.0, 5 about 5.66.
				value = ((tag == ExifTag.APERTURE || tag == ExifTag.MAX_APERTURE) && value instanceof Double) ? Double.valueOf(Math.pow(2.0d, ((Double) value).doubleValue() / 2)) : value;
				
				// GPS coordinates are stored as degrees, minutes and seconds.
				if((tag == ExifTag.GPS_LATITUDE || tag == ExifTag.GPS_LONGITUDE) && value instanceof double[])
				{
					final double[] fields = (double[]) value;
					// Missing minutes or seconds count as zero.
					final double degrees = (fields.length > 0) ? fields[0] : 0.0d;
					final double minutes = (fields.length > 1) ? fields[1] : 0.0d;
					final double seconds = (fields.length > 2) ? fields[2] : 0.0d;
					value = new Coordinate(degrees, minutes, seconds);
				}
				else
				{
					if(tag == ExifTag.GPS_TIMESTAMP && value instanceof double[])
					{
						final double[] fields = (double[]) value;
						
						if(fields.length >= 3)
						{
							// The int casts truncate fractions, so 14, 30 and 5.5 give 14:30:05.
							value = LocalTime.of((int) fields[0], (int) fields[1], (int) fields[2]);
						}
					}
				}
				// Tags with labelResId zero and null values are never stored.
				if(value != null && tag.labelResId != 0)
				{
					tags.put(tag, value);
				}
				if(tag == ExifTag.UNKNOWN)
				{
					Log.i(TAG, "Unknown EXIF tag: " + Integer.toHexString(tagCode) + ", value = " + value);
				}
			}			
		}
		// Restores the position saved on entry.
		file.seek(position);
	}

	public static long readEndianInt(int endian, byte[] buffer, int offset)
	{
		// Reads four bytes low first as unsigned values, then swaps for big-endian: bytes 00 00 01
		// 00 assemble to 0x00010000 and give 256.
		long value = (buffer[offset + 0] >= 0 ? buffer[offset + 0] : buffer[offset + 0] + 256) 
		| ((long) (buffer[offset + 1] >= 0 ? buffer[offset + 1] : buffer[offset + 1] + 256) << 8);
		value |= ((long) (buffer[offset + 2] >= 0 ? buffer[offset + 2] : buffer[offset + 2] + 256) << 16);
		value |= ((long) (buffer[offset + 3] >= 0 ? buffer[offset + 3] : buffer[offset + 3] + 256) << 24);
		return toEndianLong(endian, value);
	}
	
	/**
	 * Reads a panorama property as the text of the first matching element anywhere below
	 * description, falling back to a panorama-namespace attribute on description when that gives
	 * no text.
	 */
	public static String getPanoramaAttribute(Element description, String name)
	{
		final NodeList children = description.getElementsByTagNameNS(PANORAMA_NS, name);
		final Element match = (children.getLength() > 0) ? (Element) children.item(0) : null;
		String value = null;
	
		if(match != null)
		{
			// Only the first text or CDATA child of the match counts; other node types are passed
			// over.
			Node child = match.getFirstChild();
			
			while(child != null)
			{
				if(child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				{
					value = child.getNodeValue();
					break;
				}
				child = child.getNextSibling();
			}
		}
		if(value == null)
		{
			value = description.getAttributeNS(PANORAMA_NS, name);
		}
		return value;
	}
	
	/**
	 * The AtomicBoolean is shared by the dismiss and cancel listeners and the ProgressTask; the
	 * UiUpdateTask is posted to the main thread after 200 ms and also handed to the task along
	 * with the main-thread handler.
	 */
	public static void showProgressDialog(Activity invoker, String caption, TaskFactory factory)
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		final AtomicBoolean flag = new AtomicBoolean(false);
		final AlertDialog dialog = new AlertDialog.Builder(invoker).setView(R.layout.progress).setTitle(caption).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DismissFlagListener(flag));
		dialog.setOnCancelListener(new CancelFlagListener(flag));
		final UiUpdateTask updateTask = new UiUpdateTask(invoker, dialog, 1);
		handler.postDelayed(updateTask, 200L);
		final ProgressUpdater updater = new ProgressUpdater(invoker, dialog);
		final ProgressTask progressTask = new ProgressTask(factory, updater, flag, handler, updateTask, invoker, dialog);
		executor.execute(progressTask);
		// The worker thread ends once the task is done.
		executor.shutdown();
	}
}
