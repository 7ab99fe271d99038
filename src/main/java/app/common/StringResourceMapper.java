/*
 * Maps a SortOrder to its display label by looking up its labelRes string resource through the
 * browser activity.
 */
package app.common;

import app.files.SortOrder;
import com.minetix.mediabrowser.FileBrowserActivity;

import java.util.function.Function;

public final class StringResourceMapper implements Function<SortOrder, String> {

    public final FileBrowserActivity context;

    public StringResourceMapper(FileBrowserActivity activity) {
        context = activity;
    }

    @Override
    public String apply(SortOrder e) {
        return context.getString(e.labelRes);
    }
}
