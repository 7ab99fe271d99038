/*
 * On each scroll, walks every adapter position and matches thumbnail loading to what is visible. A
 * position from the grid's first to its last visible position gets a load scheduled when it shows
 * a regular file, has no image yet and has no job already queued. A position outside that range
 * has its queued job removed from activity.scheduledImageJobs and cancelled. Jobs are keyed by the
 * item's View.
 */
package app.common;

import android.view.View;
import android.widget.ImageView;

import com.minetix.mediabrowser.FileBrowserActivity;
import com.minetix.mediabrowser.R;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

public final class ThumbnailScrollListener implements View.OnScrollChangeListener {
    public final FileBrowserActivity activity;

    public ThumbnailScrollListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        if (activity.gridView.getAdapter() == null) {
            return;
        }

        for(int i = 0; i < activity.gridView.getAdapter().getCount(); i++) {
            // A null convert view and parent ask the adapter for its view of position i; a null
            // result is skipped.
            View view = activity.gridView.getAdapter().getView(i, null, null);

            if(view == null) {
                continue;
            }

            File file = (File) view.getTag();
            ImageView iv = view.findViewById(R.id.itemIcon);

            // Notify running jobs to stop execution if not visible
            int firstVisiblePosition = activity.gridView.getFirstVisiblePosition();
            ConcurrentHashMap<View, ScheduledFuture<?>> scheduledImageJobs = activity.scheduledImageJobs;
            
            if(i >= firstVisiblePosition && i <= activity.gridView.getLastVisiblePosition()) {
                // Directories, and items whose icon already holds a drawable, need no load.
                if(file != null && !file.isDirectory() && iv.getDrawable() == null) {
                    // Do not schedule again if already running
                    if(!scheduledImageJobs.containsKey(view)) {
                        activity.scheduleImageLoad(view);
                    }
                }
            } else {
                ScheduledFuture<?> job = scheduledImageJobs.remove(view);
                if(job != null) {
                    // cancel(false) stops a job that has not started but lets a running one
                    // finish.
                    job.cancel(false);
                }
            }
        }
    }
}
