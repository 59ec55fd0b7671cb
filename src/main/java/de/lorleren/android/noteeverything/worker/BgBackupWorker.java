/*
 * Copies the raw notes database over a single .bgbackup file, but only when the database holds at
 * least one note. The file goes in the saved backup folder or, without one, the app data
 * directory. performWork counts notes, resolves the folder, finds or creates the file and records
 * last_bgbackup_success. Any error is only logged, and the worker still returns success.
 * shouldNotify returns false, so none of the inherited progress notifications are posted; the only
 * visible notification is the permission prompt.
 */
package de.lorleren.android.noteeverything.worker;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.work.WorkerParameters;

import de.lorleren.android.noteeverything.preferences.BackupSettingsFragment;
import de.lorleren.android.noteeverything.preferences.PreferencesActivity;

import java.io.File;
import java.io.InputStream;

import unnamed.NotesProviderContract;
import unnamed.NotificationBuilder;
import unnamed.Continuation2;
import unnamed.LocalStorageFile;
import unnamed.NotificationPoster;
import unnamed.XorShiftRandom;
import unnamed.StringUtils;
import de.lorleren.android.noteeverything.util.FileUtil;
import unnamed.NotesDatabase;
import unnamed.SuccessResult;
import unnamed.UriPermissions;
import unnamed.NotificationHelper;
import unnamed.ColorStateListResolver;
import unnamed.LogUtils;
import unnamed.AppLogger;
import unnamed.PreferenceNames;
import unnamed.IntentFactory;

public final class BgBackupWorker extends BaseWorker {

    public final boolean silent;

    public BgBackupWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // Always silent, so finishNotification cancels rather than keeps the status notification.
        silent = true;
    }

    @Override
    public final boolean isSilent() {
        return silent;
    }

    @Override
    public final Object performWork(Continuation2 continuation) {
        ContentResolver resolver = contentResolver;
        Context context = getApplicationContext();
        try {
            // The count is read from the first column of the first row; a null or empty cursor
            // leaves it at 0.
            Cursor noteCountCursor = context.getContentResolver().query(NotesProviderContract.COUNT_URI, (String[]) null, (String) null, (String[]) null, (String) null);
            long notesCount = 0;
            if (noteCountCursor != null) {
                if (noteCountCursor.moveToNext()) {
                    notesCount = noteCountCursor.getLong(0);
                }
                noteCountCursor.close();
            }
            // With no notes nothing is written, so an empty database never replaces an existing
            // .bgbackup.
            if (notesCount > 0) {
                SharedPreferences prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), 0);
                String uriString = prefs.getString("automatic_backup_document_uri", "");
                Uri uri = Uri.parse(uriString != null ? uriString : "");
                boolean hasSavedFolder = !StringUtils.isEqual(uri, Uri.EMPTY);
                NotificationHelper backupFolder = null;
                if (hasSavedFolder) {
                    // Without a persisted permission the user is prompted and the run stops here;
                    // the exception is only logged.
                    if (!UriPermissions.hasPermission(context, uri)) {
                        showPermissionNotification();
                        throw new Exception(getStringRes(2131755331));
                    }
                    backupFolder = NotificationHelper.fromTreeUri(context, uri);
                }
                NotificationHelper actualFolder = backupFolder;
                if (actualFolder == null) {
                    File storageDir = FileUtil.getAppDataDir(context, -1, true);
                    actualFolder = new LocalStorageFile(storageDir);
                }
                NotificationHelper actualFolderFinal = actualFolder;
                NotificationHelper backupFile = null;
                // Reusing an existing .bgbackup makes each run overwrite one file instead of
                // adding new ones.
                for (NotificationHelper f : actualFolderFinal.listFiles()) {
                    if (".bgbackup".equals(f.getName())) {
                        backupFile = f;
                        break;
                    }
                }
                if (backupFile == null) {
                    // Created with an empty MIME type; a null result raises the exception below.
                    backupFile = actualFolderFinal.createFile("", ".bgbackup");
                }
                if (backupFile != null) {
                    InputStream inputStream = resolver.openInputStream(NotesDatabase.DB_URI);
                    // Opened in "w" mode, so the database bytes are written over the existing
                    // file.
                    ParcelFileDescriptor fileDescriptor = resolver.openFileDescriptor(backupFile.getUri(), "w");
                    ParcelFileDescriptor.AutoCloseOutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor);
                    FileUtil.copy(inputStream, outputStream, true, true);
                    // The timestamp is stored only after the copy returns without throwing.
                    context.getSharedPreferences(PreferenceNames.getPreferencesName(context), 0).edit().putLong("last_bgbackup_success", System.currentTimeMillis()).apply();
                } else {
                    throw new Exception("Could not create backup file");
                }
            }
        } catch (Exception ex) {
            // Every failure, a missing permission included, is logged and swallowed, so
            // performWork returns SuccessResult in every case.
            AppLogger.logger.error(ex);
        }
        return new SuccessResult();
    }

    /**
     * Shows the same prompt as BackupWorker's, but draws the notification id from an
     * XorShiftRandom seeded from the current time.
     */
    public final void showPermissionNotification() {
        Context context = getApplicationContext();
        NotificationBuilder builder = new NotificationBuilder(context, "de.lorleren.android.noteeverything.service_status");
        builder.notification.icon = 2131231019;
        builder.setContentTitle(getStringRes(2131755331));
        builder.setContentText(getStringRes(2131755332));
        builder.priority = 0;
        int defaultResult = PreferencesActivity.defaultResult;
        Intent intent = IntentFactory.createIntent(context, BackupSettingsFragment.class);
        builder.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationPoster poster = new NotificationPoster(context);
        if (ColorStateListResolver.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Notification id comes from a generator seeded with the current time
        long currentTimeMillis = System.currentTimeMillis();
        int low = (int) currentTimeMillis;
        int high = (int) (currentTimeMillis >> 32);
        int inverted = ~low;
        XorShiftRandom random = new XorShiftRandom();
        random.x = low;
        random.y = high;
        random.z = 0;
        random.w = 0;
        random.v = inverted;
        random.addend = low << 10 ^ high >>> 4;
        // The state comes from the low and high halves of the time and the inverted low half; 64
        // outputs are discarded before the one used as the id.
        if ((low | high | inverted) != 0) {
            for (int i = 0; i < 64; i++) {
                random.nextInt();
            }
            poster.notify(random.nextInt(), builder.build());
            return;
        }
        LogUtils.fail("Initial state must have at least one non-zero element.");
    }

    @Override
    public final boolean shouldNotify() {
        return false;
    }
}
