/*
 * Runs manual and automatic backups through the task service, and decides when to trigger an
 * automatic backup or remind users to back up. A static instance keeps only one backup task alive:
 * getInstance returns null while one exists, and doTheWork clears the instance when the work ends.
 * Progress, status text, running state and the notification id all come from the BackupWork
 * object, so the service's notifications reflect that work. Two static helpers run apart from the
 * task. ensureBackupScheduling checks after a delay whether an automatic backup is overdue and
 * triggers it by broadcast. backupReminder shows a dialog asking users to back up, with its timing
 * kept in shared preferences.
 */
package de.lorleren.android.noteeverything.tasks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.lorleren.android.noteeverything.MultiReceiver;
import de.lorleren.android.noteeverything.PackageChecker;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.DBNotes;
import de.lorleren.android.noteeverything.service.LongLastingTasksService;
import de.lorleren.android.noteeverything.tasks.work.BackupWork;

public class BackupTask extends BaseTask {

    /**
     * Preference holding the reminder state: 0 means not yet scheduled, -1 means the user declined
     * for good, and any other value is the time in milliseconds from which the reminder may show.
     */
    public static final String PREF_CHECK_FOR_BACKUP_TIME = "check_for_backup_time";

    private static BackupTask instance;
    private BackupWork work;

    /**
     * Gets the task singleton.
     */
    public static BackupTask getInstance(LongLastingTasksService ctx, Intent intent) {
        // A second backup request while one exists yields null, which makes the service skip it.
        if (instance != null) {
            return null;
        }
        //noinspection AssignmentToStaticFieldFromInstanceMethod
        instance = new BackupTask(ctx, intent);
        return instance;
    }

    private BackupTask(LongLastingTasksService ctx, Intent intent) {
        super(ctx, intent);
        // The automatic_backup extra tells the work whether this run is automatic; without it the
        // run counts as manual.
        work = new BackupWork(getContext(), getIntent().getBooleanExtra("automatic_backup", false));
        // Replaces BaseTask's random id with the work's id, so the notification id follows the
        // work.
        this.setTaskId(work.getWorkId());
    }

    @Override
    public int getCurrentProcess() {
        return this.work.getCurrentProgress();
    }

    @Override
    public String getProgressStatusText() {
        return this.work.getProgressStatusText();
    }

    @Override
    public int getMaxProcess() {
        return this.work.getMaxProgress();
    }

    @Override
    public boolean isRunning() {
        return this.work.isRunning();
    }

    @Override
    public void doTheWork() {
        try {
            this.work.doTheWork();
            // Posts a final notification after the work; the instance is cleared even if the work
            // throws, so the next request can create a new task.
            updateNotification();
        } finally {
            //noinspection AssignmentToStaticFieldFromInstanceMethod
            instance = null;
        }
    }

    public static void ensureBackupScheduling(final Context ctx) {
        // The Handler binds to the calling thread's Looper, so this must be called on a Looper
        // thread such as the main thread; the check runs 3 seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // check if automatic backup is enabled
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                // Automatic backup counts as enabled when the preference was never set.
                if (prefs.getBoolean("automatic_backup", true)) {
                    // if automatic backup is enabled, ensure backup exists
                    long last_backup = PreferenceManager.getDefaultSharedPreferences(ctx).getLong("last_autobackup_success", 0);
                    long automatic_backup_schedule_mode = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("automatic_backup_schedule_mode", 0);
                    long scheduled_interval = 0;
                    // Mode 0 means a daily interval; any other mode means weekly.
                    if (automatic_backup_schedule_mode != 0) {
                        scheduled_interval = 7;
                    } else {
                        scheduled_interval = 1;
                    }

                    // interval in days plus one hour
                    if (System.currentTimeMillis() - last_backup > 1000 * 60 * 60 + 24 * 1000 * 60 * 60 * scheduled_interval) {
                        // check PRO
                        PackageChecker packageChecker = new PackageChecker(ctx);
                        final boolean isPro = packageChecker.isProVersion();
                        if (isPro) {
                            // go for backup
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(ctx, MultiReceiver.class);
                                    intent.setAction("de.lorleren.android.noteeverything.automatic_backup");
                                    ctx.sendBroadcast(intent);
                                }
                            }, 10 * 1000); // 10 secs
                            BackupWork.scheduleNextBackup(ctx);
                        }
                    }
                }
            }
        }, 3 * 1000);
    }

    public static void backupReminder(final Context ctx) {
        // Don't show for PRO users...
        PackageChecker pc = new PackageChecker(ctx);
        if (pc.isProVersion()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        long checkTime = prefs.getLong(PREF_CHECK_FOR_BACKUP_TIME, 0);
        // States are read from PREF_CHECK_FOR_BACKUP_TIME as documented on that constant; -1 ends
        // the check for good.
        if (checkTime == -1) {
            // check was dismissed
            return;
        }
        // The first call only plants a date 28 days ahead; the 1000L keeps the product long, since
        // 2,419,200,000 ms would not fit in an int.
        if (checkTime == 0) {
            checkTime = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 28; // 4 weeks
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(PREF_CHECK_FOR_BACKUP_TIME, checkTime).commit();
            return;
        }
        if (System.currentTimeMillis() < checkTime) {
            // not time to check yet
            return;
        }
        // should check; get db count
        long count = 0;
        // If the count query gives no cursor or no row, count stays 0 and the reminder is not
        // shown.
        Cursor c = ctx.getContentResolver().query(DBNotes.CONTENT_URI_COUNT, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getLong(0);
            }
            c.close();
        }
        if (count <= 3) {
            // no check if less than 4 notes
            return;
        }
        // prompt the user to back up the data
        new MaterialAlertDialogBuilder(ctx)
                .setTitle(R.string.backup)
                .setMessage(R.string.backup_hint)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    // Resetting to 0 makes the next call plant a new date 28 days ahead; then the
                    // backup link opens, and a missing viewer or a refused start is ignored.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // don't ask again for four weeks
                        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(BackupTask.PREF_CHECK_FOR_BACKUP_TIME, 0).commit();
                        // open link
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(ctx.getText(R.string.url_backup).toString()));
                        try {
                            ctx.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // ignore
                        } catch (SecurityException e) {
                            // ignore
                        }
                    }
                })
                .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // never ask again
                        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(BackupTask.PREF_CHECK_FOR_BACKUP_TIME, -1).commit();
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    // Same reset as the positive button, so the reminder comes back 28 days after
                    // the next call.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ask again later
                        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(BackupTask.PREF_CHECK_FOR_BACKUP_TIME, 0).commit();
                    }
                })
                .show();
    }
}
