/*
 * Handles only a segment whose id equals the standard XMP namespace id: it reads all size bytes,
 * decodes them as UTF-8 and parses the text into a namespace-aware DOM that is appended to
 * documents. That segment ends the visit with VISIT_STOP, while any other id returns VISIT_SKIP
 * without reading anything. Any failure in reading or parsing reaches the caller as an
 * IOException.
 */
package app.xmp;

import app.files.ByteSource;
import metadata.MetadataReader;
import metadata.SegmentVisitor;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;

public final class XmpParser implements SegmentVisitor {
    public final List documents;

    public XmpParser(ArrayList documents) {
        this.documents = documents;
    }

    @Override
    public int visitSegment(String id, long offset, ByteSource source, int size) throws IOException {
        boolean standard = "http://ns.adobe.com/xap/1.0/".equals(id);
        try {
            if (standard) {
                // The buffer is exactly size bytes long, and the bytes are read one at a time from
                // source.
                byte[] bytes = new byte[size];
                // XMP is UTF-8, so the bytes are decoded as such.
                for (int i = 0; i < size; i++)
                    bytes[i] = (byte) source.read();
                String xml = new String(bytes, StandardCharsets.UTF_8);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                try {
                    // refuse DOCTYPE declarations so that no external entities are resolved
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // the platform parser does not support this feature
                }
                // The shared list grows by one document for each matching segment.
                documents.add(dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
                return MetadataReader.VISIT_STOP;
            } else
                return MetadataReader.VISIT_SKIP;
        } catch (Exception e) {
            // Checked and unchecked failures alike are wrapped here, and the original exception is
            // kept as the cause.
            throw new IOException("Error parsing XMP", e);
        }
    }
}
