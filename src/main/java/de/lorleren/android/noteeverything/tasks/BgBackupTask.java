/*
 * Copies the notes database to a hidden backup file in the background, about once a day.
 * checkForBgBackup starts the task through the service when the activity is in front and the last
 * success is older than 23 h 55 min; a static instance keeps at most one such task alive.
 * doTheWork skips an empty database. It writes to a user-chosen document tree while its permission
 * is still granted, and to the app data directory when no tree is set. It then records the success
 * time that the next check compares against. Any failure is logged and swallowed, so no error
 * status reaches the notification.
 */
package de.lorleren.android.noteeverything.tasks;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.documentfile.provider.DocumentFile;

import de.lorleren.android.noteeverything.AutomaticBackups;
import de.lorleren.android.noteeverything.NEActivity;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.DBBackup;
import de.lorleren.android.noteeverything.provider.DBNotes;
import de.lorleren.android.noteeverything.service.LongLastingTasksService;
import de.lorleren.android.noteeverything.util.FileUtil;
import de.lorleren.android.noteeverything.util.L;
import de.lorleren.android.noteeverything.util.StorageAccessHelper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

public class BgBackupTask extends BaseTask {

    /**
     * Name of the single backup file, looked up on each run and created only when missing.
     */
    public static final String BG_BACKUP_FILE = ".bgbackup";
    public static final String PREF_LAST_BG_BACKUP = "last_bgbackup_success";

    private static BgBackupTask instance;

    public static BgBackupTask getInstance(LongLastingTasksService ctx, Intent intent) {
        if (instance != null) {
            return null;
        }
        //noinspection AssignmentToStaticFieldFromInstanceMethod
        instance = new BgBackupTask(ctx, intent);
        return instance;
    }

    private BgBackupTask(LongLastingTasksService ctx, Intent intent) {
        super(ctx, intent);
    }

    @Override
    public void doTheWork() {
        try {
            // Progress -1 makes the service cancel this task's notification instead of drawing a
            // progress bar.
            setCurrentProgress(-1);
            long count = 0;
            Cursor c = getContext().getContentResolver().query(DBNotes.CONTENT_URI_COUNT, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    count = c.getLong(0);
                }
                c.close();
            }
            // A missing cursor or row leaves count at 0, which also skips the backup.
            if (count <= 0) {
                // skip if less than 1 note
                L.i("Skipping automatic background database backup due to lack of notes.");
                return;
            }
            L.i("Starting automatic background database backup...");
            // check for a scheduled backup in a specific location
            DocumentFile backupDir = null;

            // A stored tree URI is used only while the app still holds a grant for it.
            Uri uri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("automatic_backup_document_uri", ""));
            if (uri != null && !uri.equals(Uri.EMPTY)) {
                if (StorageAccessHelper.hasGrant(getContext(), uri)) {
                    backupDir = DocumentFile.fromTreeUri(getContext(), uri);
                } else {
                    // fallback - send notification
                    firePermissionMissingNotification();
                    // Throwing ends the run early; the catch below logs it, so the success time
                    // stays unchanged and the next check tries again.
                    throw new Exception(getContext().getText(R.string.file_permission_missing).toString());
                }


            }
            if (backupDir == null) {
                // fallback - IS data dir
                backupDir = DocumentFile.fromFile(FileUtil.getAppDataDir(getContext(), -1));
            }

            DocumentFile backupFile = backupDir.findFile(BG_BACKUP_FILE);
            if (backupFile == null) {
                backupFile = backupDir.createFile("", BG_BACKUP_FILE);
            }
            L.i("Dumping database...");
            // dump DB
            InputStream dbinput = null;
            dbinput = getContext().getContentResolver().openInputStream(DBBackup.CONTENT_URI_NOTESDB);
            // The file is opened for writing through its URI, so tree documents and plain files
            // are handled the same way.
            ParcelFileDescriptor pfd = getContext().getContentResolver().openFileDescriptor(backupFile.getUri(), "w");
            //noinspection AutoCloseableResource
            FileOutputStream fout = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
            // copy inputstream to File
            L.i("Copying database...");
            FileUtil.copy(dbinput, fout, true, true);

            L.i("Background database backup completed successfully");
            // The success time is written only after the copy returns, so a failed copy keeps the
            // old time.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong(PREF_LAST_BG_BACKUP, System.currentTimeMillis()).commit();


        } catch (Exception e) {
            L.e("BgBackup-Error", e);
            // ignore
        } finally {
            // Cleared even after a failure, so a later check can start a new task.
            instance = null;
        }
    }

    public static void checkForBgBackup(final Context c) {
        // give the ui some time to start up
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
                long lastBackup = prefs.getLong(PREF_LAST_BG_BACKUP, 0);
                long now = System.currentTimeMillis();
                // 86,100,000 ms is 23 h 55 min, so a backup that succeeded at 9:00 allows the next
                // one from 8:55 the following day.
                if (NEActivity.isInForeground && now - lastBackup > 86100000L) { // 5 minutes below 24 hrs
                    BgBackupTask.startTask(c, BgBackupTask.class, new Intent());
                }
            }
        }, 1000*5);
    }

    private void firePermissionMissingNotification() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "de.lorleren.android.noteeverything.service_status");
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(getContext().getText(R.string.file_permission_missing));
        builder.setContentText(getContext().getText(R.string.file_permission_missing_message));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Intent notificationIntent = new Intent(getContext(), AutomaticBackups.class);
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);

        final NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(getContext());
        // Without the notification permission the method returns before posting, and the user sees
        // no hint.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A random id means each call adds a new notification instead of replacing an earlier one.
        mNotificationManager.notify((new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE)), builder.build());

    }

}
