/*
 * Runs a job to completion and then cleans up its progress dialog. run builds the job from the
 * factory, passing it the progress updater and a check that reads the done flag. After the job
 * returns, run removes the pending UI update from the handler and hides the dialog on the UI
 * thread.
 */
package app.ui;

import app.common.TaskFactory;
import app.common.UiUpdateTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public final class ProgressTask implements Runnable {
    public final BiConsumer updater;
    public final AtomicBoolean done;
    public final Activity activity;
    public final Dialog dialog;
    public final Handler handler;
    public final Runnable pendingUpdate;
    public final BiFunction taskFactory;

    public ProgressTask(TaskFactory taskFactory,
                        ProgressUpdater updater, AtomicBoolean done, Handler handler,
                        UiUpdateTask pendingUpdate, Activity activity, AlertDialog dialog) {
        this.taskFactory = taskFactory;
        this.updater = updater;
        this.done = done;
        this.handler = handler;
        this.pendingUpdate=pendingUpdate;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // The job can poll this supplier; it turns true once anything sets the shared done flag.
        Supplier<Boolean> checker = () -> done.get();
        ((Runnable) taskFactory.apply(updater, checker)).run();
        // Removing the queued update before hiding stops it from running after the job has ended.
        handler.removeCallbacks(pendingUpdate);
        // Action 1 hides the dialog, and dialog calls have to happen on the UI thread.
        activity.runOnUiThread(new DialogVisibilityTask(dialog, 1));
    }
}
