/*
 * Builds the background job for a host activity once a progress handler and a cancel check are
 * supplied, picking the BackgroundTask kind from type. Type 0 makes the folder search from a query
 * string. Type 1 makes the folder size scan from a File. Any other value makes the media expansion
 * from a list of Files.
 */
package app.common;

import android.app.Activity;

import com.minetix.mediabrowser.FileBrowserActivity;
import com.minetix.mediabrowser.FileSizesActivity;
import com.minetix.mediabrowser.MediaActivity;

import java.io.File;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public final class TaskFactory implements BiFunction<BiConsumer<String, Double>, Supplier<Boolean>, Runnable> {

    public final int type;
    public final Activity host;
    /**
     * Must match type: a String for 0, a File for 1 and a List of Files otherwise, or apply fails
     * with ClassCastException.
     */
    public final Object parameter;

    public TaskFactory(Activity activity, Object parameter, int type) {
        this.type = type;
        host = activity;
        this.parameter = parameter;
    }

    @Override
    public Runnable apply(BiConsumer<String, Double> progressHandler, Supplier<Boolean> isCancelled) {
        return switch (type) {
            case 0 -> {
                final FileBrowserActivity activity = (FileBrowserActivity) host;
                final String parameter = (String) this.parameter;
                yield new BackgroundTask(activity, parameter, progressHandler, isCancelled, 1);
            }
            case 1 -> {
                final FileSizesActivity activity = (FileSizesActivity) host;
                final File parameter = (File) this.parameter;
                yield new BackgroundTask(activity, parameter, progressHandler, isCancelled, 2);
            }
            default -> {
                @SuppressWarnings("unchecked")
                final List<File> parameter = (List<File>) this.parameter;
                final MediaActivity activity = (MediaActivity) host;
                yield new BackgroundTask(activity, parameter, progressHandler, isCancelled, 3);
            }
        };
    }
}
