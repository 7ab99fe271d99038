/*
 * Html.TagHandler that ignores every unknown tag, so such tags add nothing.
 */
package app.files;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public final class NoOpTagHandler implements Html.TagHandler {

    @Override
    public final void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    }
}
