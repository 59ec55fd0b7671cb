/*
 * Shared base for the app's CoroutineWorkers: it keeps one ongoing status notification keyed by
 * the hash of the work id. Subclasses change its title, text and progress fields through
 * setProgress, setMax and updateNotification. doWork runs a WorkerTask for this worker inside
 * withContext. Subclasses supply performWork and isSilent, and may override shouldNotify.
 */
package de.lorleren.android.noteeverything.worker;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import kotlin.coroutines.Continuation;

import unnamed.bt0;
import unnamed.NotificationBuilder;
import unnamed.Continuation2;
import unnamed.StringUtils;
import unnamed.ls0;
import unnamed.DispatcherHolder;
import unnamed.WorkerTask;
import unnamed.ForegroundInfoBuilder;

public abstract class BaseWorker extends CoroutineWorker {

    public final NotificationBuilder notificationBuilder;
    public final NotificationManager notificationManager;
    /**
     * progress and max feed the notification's bar; max starts at -1, which shows an indeterminate
     * bar.
     */
    public int progress;
    public int max;
    public String title;
    public String text;
    public final boolean notifications;
    public final WorkerParameters parameters;
    public final ContentResolver contentResolver;

    public BaseWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        parameters = workerParams;
        Object systemService = getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager = (NotificationManager) systemService;
        title = "";
        text = "";
        max = -1;
        // Always true here; a subclass that must not post overrides shouldNotify instead.
        notifications = true;
        NotificationBuilder builder = new NotificationBuilder(getApplicationContext(), "de.lorleren.android.noteeverything.service_status");
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.notification.icon = 2131231019;
        builder.priority = -1;
        // These two flags are reversed by finishNotification when the work ends.
        builder.setFlag(2, true);
        builder.setFlag(16, false);
        notificationBuilder = builder;
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        this.contentResolver = contentResolver;
    }

    @Override
    public final Object doWork(Continuation continuation) {
        bt0 defaultDispatcher = DispatcherHolder.defaultDispatcher;
        return StringUtils.withContext(ls0.c, new WorkerTask(this, null, (byte) 4), continuation);
    }

    @Override
    public final Object e() {
        // Uses the same id as updateNotification, so foreground status and progress updates share
        // one notification.
        return new ForegroundInfoBuilder(getId().hashCode(), buildNotification(), 0);
    }

    public final Notification buildNotification() {
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        // Only max == -1 is indeterminate; max 0 with progress 0 shows an empty determinate bar.
        boolean indeterminate = max == -1;
        notificationBuilder.progressMax = max;
        notificationBuilder.progress = progress;
        notificationBuilder.progressIndeterminate = indeterminate;
        Notification notification = notificationBuilder.build();
        return notification;
    }

    public abstract Object performWork(Continuation2 continuation);

    public abstract boolean isSilent();

    public boolean shouldNotify() {
        return notifications;
    }

    public final String getStringRes(int id) {
        String string = getApplicationContext().getString(id);
        return string;
    }

    /**
     * Each setter posts at once, so a loop calling setProgress updates the notification once per
     * item.
     */
    public final void setProgress(int value) {
        progress = value;
        updateNotification();
    }

    public final void setMax(int value) {
        max = value;
        updateNotification();
    }

    public final void updateNotification() {
        if (!shouldNotify()) {
            return;
        }
        int hashCode = getId().hashCode();
        Notification notification = buildNotification();
        notificationManager.notify(hashCode, notification);
    }

    public final void finishNotification() {
        // Silent workers have their notification cancelled. Others keep it with both flags swapped
        // and progress cleared to 0 of 0, each setter posting along the way.
        if (isSilent()) {
            int hashCode = getId().hashCode();
            notificationManager.cancel(hashCode);
            return;
        }
        notificationBuilder.setFlag(2, false);
        notificationBuilder.setFlag(16, true);
        setProgress(0);
        setMax(0);
        updateNotification();
    }
}
