/*
 * Runs long note operations as background threads inside a foreground service and mirrors their
 * progress in status notifications. Each start command promotes the service to the foreground,
 * asks BaseTask.getTask to build a task from the intent, records it in a shared list and starts
 * its thread. Tasks call back into updateNotification while working and into taskFinished when
 * their run ends. The service stops itself only once that list is empty. The list is guarded by
 * synchronizing on itself, because these callbacks arrive from task threads while start commands
 * arrive on the service's thread.
 */
package de.lorleren.android.noteeverything.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import de.lorleren.android.noteeverything.NoteEverything;
import de.lorleren.android.noteeverything.PackageChecker;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.tasks.BaseTask;
import de.lorleren.android.noteeverything.util.CrashlyticsHelper;
import de.lorleren.android.noteeverything.util.L;
import de.lorleren.android.noteeverything.util.WakeLocks;

import java.util.ArrayList;

public class LongLastingTasksService extends Service {

    /**
     * Tasks currently running: created in onCreate, added in processIntent, removed in
     * taskFinished, and accessed under its own lock.
     */
    private ArrayList<BaseTask> mTasks;
    private NotificationManager mNotificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: callers reach it through startService or startForegroundService, as
        // BaseTask.startTask does.
        throw new UnsupportedOperationException("Cannot bind to LongLastinTasksService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.d("Service onCreate");
        CrashlyticsHelper.getInstance().logMessage("LongLastingTasksService onCreate");

        mTasks = new ArrayList<>();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d("Service onStart");
        CrashlyticsHelper.getInstance().logMessage("LongLastingTasksService onStart");

        // A notification is built on every start because a service started with
        // startForegroundService has to call startForeground.
        final Notification notification = new NotificationCompat.Builder(this, "de.lorleren.android.noteeverything.service")
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Note Everything Service")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .build();

        // The data-sync service type is passed from Android Q on, where the three-argument
        // overload exists; startId doubles as the foreground notification id.
        if (PackageChecker.minSdk(Build.VERSION_CODES.Q)) {
            startForeground(startId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(startId, notification);
        }

        CrashlyticsHelper.getInstance().logMessage("LongLastingTasksService startForeground called");

        processIntent(intent);
        // Not sticky: if the process is killed, the system does not recreate the service to resume
        // interrupted tasks.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        L.d("Service onDestroy");
        // Releases the CPU wake lock even if the service is destroyed with tasks still in the
        // list.
        WakeLocks.releaseCpuLock();
        super.onDestroy();
    }

    private void processIntent(Intent intent) {
        CrashlyticsHelper.getInstance().logMessage("LongLastingTasksService processIntent");

        // A null task means a null intent, an unknown action or a singleton task that already
        // exists; stopService then stops the service only if no other task is active.
        BaseTask task = BaseTask.getTask(this, intent);
        if (task != null) {
            // Keeps the CPU awake while the task thread runs; stopService releases the lock once
            // the last task is gone.
            WakeLocks.acquireCpuWakeLock(getApplicationContext());
            synchronized (mTasks) {
                mTasks.add(task);
            }

            CrashlyticsHelper.getInstance().logMessage("LongLastingTasksService starting task: " + task.getClass().getSimpleName());
            task.start();
        } else {
            stopService();
        }
    }

    /**
     * Called from BaseTask.run after the task's last notification update; the removal and the
     * emptiness check in stopService run while holding the same lock, which Java lets the same
     * thread re-enter.
     */
    public void taskFinished(BaseTask task) {
        L.d("task finished");
        synchronized (mTasks) {
            mTasks.remove(task);
            stopService();
        }
    }

    private void stopService() {
        L.d("stopService");
        synchronized (mTasks) {
            if (mTasks.size() == 0) {
                WakeLocks.releaseCpuLock();
                L.d("service stopped");
                this.stopSelf();
            }
        }
    }

    /**
     * Copies the list under the lock and builds notifications outside it, so notification work
     * does not block task threads that are starting or finishing.
     */
    public void updateNotification() {
        ArrayList<BaseTask> oldtasks;
        synchronized (mTasks) {
            oldtasks = new ArrayList<>(mTasks);
        }
        for (BaseTask task : oldtasks) {
            showNotification(task);
        }
    }

    private void showNotification(BaseTask task) {
        // A current progress of -1 is the tasks' done signal, for example BatchDeleteTask sets it
        // after its loop, so the notification is removed instead of redrawn.
        if (task.getCurrentProcess() == -1) {
            // clear notification
            mNotificationManager.cancel(task.getTaskId());
        } else {
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
            contentView.setTextViewText(R.id.txtStatusText, task.getProgressStatusText());
            // A max of -1, the BaseTask default, means the total is unknown, so the bar is
            // indeterminate.
            if (task.getMaxProcess() == -1) {
                contentView.setProgressBar(R.id.pgrProgress, 0, 0, true);
            } else {
                contentView.setProgressBar(R.id.pgrProgress, task.getMaxProcess(), task.getCurrentProcess(), false);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "de.lorleren.android.noteeverything.service_status");
            builder.setSmallIcon(R.drawable.icon);
            builder.setContentTitle(task.getProgressStatusText());
            builder.setCustomContentView(contentView);

            // A task that has stopped or reached its max, e.g. 5 of 5, is re-posted as a
            // dismissable notification; otherwise it stays ongoing.
            if (!task.isRunning() || task.getCurrentProcess() == task.getMaxProcess()) {
                mNotificationManager.cancel(task.getTaskId());
                // don't put ongoing notifications so they can be eliminated from the notification list
                builder.setOngoing(false);
                builder.setAutoCancel(true);
            } else {
                builder.setOngoing(true);
            }

            Intent notificationIntent = new Intent(this, NoteEverything.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);


            // The task id is the notification id, so each update replaces the same entry.
            mNotificationManager.notify(task.getTaskId(), builder.build());
        }
    }

}
