/*
 * Base of every background task: a thread that runs doTheWork, keeps progress values for the
 * service's notifications and reports back to the service when done. getTask turns an intent's
 * action into a task, and startTask builds that action from a class's simple name, so the two must
 * agree on names. run marks the task as running, calls doTheWork at background priority, and turns
 * any exception into an error status text. It then refreshes notifications and calls taskFinished.
 */
package de.lorleren.android.noteeverything.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import de.lorleren.android.noteeverything.PackageChecker;
import de.lorleren.android.noteeverything.service.LongLastingTasksService;
import de.lorleren.android.noteeverything.util.L;

import java.util.Random;

public abstract class BaseTask extends Thread {

    /**
     * Returns null for a null intent, an unknown action, or a singleton task whose instance
     * already exists; the service treats null as nothing to run.
     */
    public static BaseTask getTask(LongLastingTasksService ctx, Intent intent) {
        if (intent == null) return null;
        final String action = intent.getAction();
        if ("ImportTask".equals(action)) {
            return new ImportTask(ctx, intent);
        }
        if ("BackupTask".equals(action)) {
            return BackupTask.getInstance(ctx, intent);
        }
        if ("RestoreTask".equals(action)) {
            return RestoreTask.getInstance(ctx, intent);
        }
        if ("EmptyTrashTask".equals(action)) {
            return new EmptyTrashTask(ctx, intent);
        }
        if ("BatchDeleteTask".equals(action)) {
            return new BatchDeleteTask(ctx, intent);
        }
        if ("BatchMoveTask".equals(action)) {
            return new BatchMoveTask(ctx, intent);
        }
        if ("ExportToSDTask".equals(action)) {
            return ExportToSDTask.getInstance(ctx, intent);
        }
        if ("BgBackupTask".equals(action)) {
            return BgBackupTask.getInstance(ctx, intent);
        }
        return null;
    }

    private LongLastingTasksService mContext ;
    private Intent mIntent;

    private int mTaskId;
    private int mCurrentProgress = 0;
    /**
     * -1 means the total is unknown and makes the service show an indeterminate bar.
     */
    private int mMaxProgress = -1;
    private String mProgressStatusText = "";

    private boolean isRunning = false;

    public BaseTask(LongLastingTasksService ctx, Intent intent) {
        mContext = ctx;
        mIntent = intent;

        // The default notification id is a random non-negative int from a time-seeded generator;
        // BackupTask replaces it with its work's id.
        Random rnd = new Random(System.currentTimeMillis());
        mTaskId = rnd.nextInt(Integer.MAX_VALUE);
    }

    public abstract void doTheWork();

    @Override
    public final void run() {
        L.d("task run");
        isRunning = true;
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try {
            doTheWork();
            L.d("work finished");
        } catch (Exception e) {
            L.d("exception while working");
            e.printStackTrace();
            // The error text becomes the status shown by the final notification update in finally.
            setProgressStatusText("Error: " + e.getMessage());
        } finally {
            L.d("task finally");
            isRunning = false;
            // Notifications are updated before taskFinished so the task is still in the service's
            // list and its last state is shown or cleared.
            updateNotification();
            mContext.taskFinished(this);
        }

    }

    public static void startTask(Context ctx, Class cls, Intent intent) {
        // For example BatchDeleteTask.class gives the action "BatchDeleteTask", which getTask
        // matches; the intent is then pointed at the service.
        intent.setAction(cls.getSimpleName());
        intent.setClass(ctx, LongLastingTasksService.class);
        // From Android O the service is started with startForegroundService, which is why the
        // service calls startForeground on each command.
        if (PackageChecker.minSdk(Build.VERSION_CODES.O)) {
            ctx.startForegroundService(intent);
        } else {
            ctx.startService(intent);
        }
    }

    public int getTaskId() {
        return this.mTaskId;
    }

    public void setTaskId(int id) {
        this.mTaskId = id;
    }

    public int getCurrentProcess() {
        return this.mCurrentProgress;
    }

    public void setCurrentProgress(int progress) {
        this.mCurrentProgress = progress;
    }

    public int getMaxProcess() {
        return this.mMaxProgress;
    }

    public void setMaxProgress(int max) {
        this.mMaxProgress = max;
    }

    public String getProgressStatusText() {
        return this.mProgressStatusText;
    }

    public void setProgressStatusText(String progressStatusText) {
        this.mProgressStatusText = progressStatusText;
    }

    public void updateNotification() {
        mContext.updateNotification();
    }

    public boolean isRunning() {
        return isRunning;
    }

    public LongLastingTasksService getContext() {
        return mContext;
    }

    public Intent getIntent() {
        return mIntent;
    }


}
