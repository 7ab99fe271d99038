/*
 * Applies a UI change chosen by type: 0 puts search results into the browser grid, and any other
 * value schedules a visibility change for a Dialog.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;

import app.files.FileItem;
import app.ui.DialogVisibilityTask;
import com.minetix.mediabrowser.FileBrowserActivity;

import java.util.List;

public final class UiUpdateTask implements Runnable {

	public final int type;
	public final Activity host;
	public final Object parameter;

	public UiUpdateTask(Activity activity, Object parameter, int type) {
		this.type = type;
		host = activity;
		this.parameter = parameter;
	}

	@Override
	public void run() {
		switch (type) {
			case 0:
				final FileBrowserActivity activity = (FileBrowserActivity) host;
				@SuppressWarnings("unchecked")
				final List<FileItem> results = (List<FileItem>) parameter;
				activity.gridView.setAdapter(new BrowserAdapter(activity, results));
				break;
			default:
				final Dialog dialog = (Dialog) parameter;
				// runOnUiThread runs the action at once when already on the UI thread and queues
				// it otherwise.
				host.runOnUiThread(new DialogVisibilityTask(dialog, 0));
				break;
		}
	}
}
