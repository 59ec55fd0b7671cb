/*
 * Writes a zip backup of the notes database, two preference XML files and the app's stored note
 * files. The target is a user-chosen document tree folder or, without one, the app data directory.
 * performWork runs the steps in a fixed order and reports seven progress steps through the
 * inherited notification. On success it may prune old automatic backups with deleteOldBackups and
 * hand the file to GoogleDriveUploader. zipDirectory recursively adds the stored files, optionally
 * only those whose names notes reference. Failures are logged, recorded in preferences for
 * automatic runs, and set failed so isSilent no longer hides the failure notification.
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
import de.lorleren.android.noteeverything.remoteconfig.RemoteConfigExtension_ktKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.NotesProviderContract;
import unnamed.StringConcat;
import unnamed.RandomHolder;
import unnamed.NotificationBuilder;
import unnamed.KeyComparator;
import unnamed.BackupGuard;
import unnamed.Continuation2;
import unnamed.LocalStorageFile;
import unnamed.ListCopier;
import unnamed.NotificationPoster;
import unnamed.StringUtils;
import de.lorleren.android.noteeverything.util.FileUtil;
import unnamed.PreferencesHelper;
import unnamed.ListSorter;
import unnamed.FailureResult;
import unnamed.NotesDatabase;
import unnamed.RemoteConfigHolder;
import unnamed.SuccessResult;
import unnamed.UriPermissions;
import unnamed.StringUtils2;
import unnamed.NotificationHelper;
import unnamed.ColorStateListResolver;
import unnamed.GoogleDriveUploader;
import unnamed.SecureRandomProvider;
import unnamed.AppLogger;
import unnamed.PreferenceNames;
import unnamed.IntentFactory;

public final class BackupWorker extends BaseWorker {

    /**
     * Set only in performWork's catch block; once true, isSilent returns false, so an automatic
     * backup's failure notification is kept instead of cancelled.
     */
    public boolean failed;
    public final boolean automaticBackup;

    public BackupWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // Read from the worker's input data with a default of false, so a request without the key
        // is treated as a manual backup.
        automaticBackup = getInputData().getBoolean("automaticBackup", false);
        title = getStringRes(2131756046);
        updateNotification();
    }

    @Override
    public final boolean isSilent() {
        // Automatic backups stay silent unless they failed; manual backups are never silent.
        return automaticBackup && !failed;
    }

    /**
     * Builds the name without an extension, e.g. "autobackup_" or "manualbackup_" followed by the
     * local time formatted as yyyyMMdd_HHmmss.
     */
    public static String backupFileName(BackupWorker worker, boolean automaticBackup) {
        String prefix = automaticBackup ? "autobackup_" : "manualbackup_";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sdf.format(new Date());
        return StringConcat.concat(prefix, date);
    }

    /**
     * Posts a separate notification that opens BackupSettingsFragment so the user can grant folder
     * access again. Its id is random in [0, Integer.MAX_VALUE). The builder is filled first, and
     * nothing is posted when POST_NOTIFICATIONS is not granted.
     */
    public final void showPermissionNotification() {
        // Create a notification to open the backup preferences fragment
        Context context = getApplicationContext();
        NotificationBuilder builder = new NotificationBuilder(context, "de.lorleren.android.noteeverything.service_status");
        builder.notification.icon = 2131231019;
        builder.setContentTitle(getStringRes(2131755331));
        builder.setContentText(getStringRes(2131755332));
        builder.priority = 0;
        int defaultResult = PreferencesActivity.defaultResult;
        Intent intent = IntentFactory.createIntent(context, BackupSettingsFragment.class);
        builder.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        if (ColorStateListResolver.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationPoster poster = new NotificationPoster(context);
        SecureRandomProvider randomProvider = RandomHolder.provider;
        poster.notify(RandomHolder.provider.get().nextInt(Integer.MAX_VALUE), builder.build());
    }

    /**
     * Prunes automatic backups in backupFolder down to the auto_backup_keepbackups setting. Only
     * names starting with autobackup_ and ending in .zip count, so manual backups and other files
     * are never touched.
     */
    public static void deleteOldBackups(Context context, NotificationHelper backupFolder) {
        // Get backup retention preference
        SharedPreferences prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        String keepBackupsStr = prefs.getString("auto_backup_keepbackups", "7");
        int keepBackups = 7;
        // A missing or non-numeric setting keeps the default of 7, and values below 1 are raised
        // to 1, so at least one automatic backup always survives.
        Integer keepBackupsInt = keepBackupsStr != null ? StringUtils2.toIntOrNull(keepBackupsStr) : null;
        if (keepBackupsInt != null) {
            keepBackups = keepBackupsInt;
        }
        if (keepBackups < 1) {
            keepBackups = 1;
        }

        // Find and delete old automatic backups
        ArrayList<NotificationHelper> oldBackups = new ArrayList<>();
        for (NotificationHelper file : backupFolder.listFiles()) {
            String name = file.getName();
            if (name == null) {
                name = "";
            }
            if (name.startsWith("autobackup_") && StringUtils2.endsWith(name, ".zip", false)) {
                oldBackups.add(file);
            }
        }
        // Nothing is deleted until the count exceeds the limit. With 10 matching files and a limit
        // of 7, the list is sorted and 10 - 7 = 3 entries taken from it are deleted.
        if (oldBackups.size() > keepBackups) {
            if (oldBackups.size() > 1) {
                ListSorter.sort(oldBackups, new KeyComparator((byte) 9));
            }
            for (NotificationHelper f : (List<NotificationHelper>) ListCopier.copyFirst(oldBackups.size() - keepBackups, oldBackups)) {
                f.delete();
            }
        }
    }

    @Override
    public final Object performWork(Continuation2 continuation) {
        Context context = getApplicationContext();
        ContentResolver resolver = contentResolver;
        boolean automaticBackupFinal = automaticBackup;
        try {
            String targetFolderName = null;
            // Each of the seven steps below raises progress by one, from resolving the folder to
            // finishing the zip, so the bar reaches 7 of 7 on success.
            setProgress(0);
            setMax(7);
            SharedPreferences prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
            String uriString = prefs.getString("automatic_backup_document_uri", "");
            Uri uri = Uri.parse(uriString != null ? uriString : "");
            NotificationHelper backupFolder = null;
            NotificationHelper file;
            // A saved document tree URI selects the backup folder; without one, backupFolder stays
            // null and the fallback below uses the app data directory.
            if (!StringUtils.isEqual(uri, Uri.EMPTY)) {
                // Without a persisted permission for the saved tree, the user is notified and the
                // backup fails rather than falling back to local storage.
                if (!UriPermissions.hasPermission(context, uri)) {
                    showPermissionNotification();
                    throw new Exception("Permission required");
                }
                file = NotificationHelper.fromTreeUri(context, uri);
                backupFolder = file;
            }
            if (backupFolder != null) {
                // The folder's display name is quoted for the success message; a tree without a
                // name leaves targetFolderName null, and that message is skipped.
                if (backupFolder.getName() != null) {
                    targetFolderName = "\"" + backupFolder.getName() + "\"";
                }
            } else {
                try {
                    File file2 = FileUtil.getAppDataDir(context, -1, true);
                    backupFolder = new LocalStorageFile(file2);
                } catch (Exception storageException) {
                    throw new RuntimeException("Shared storage not available");
                }
                targetFolderName = getStringRes(2131755412);
            }
            setProgress(progress + 1);
            BackupGuard.instance.setRunning(automaticBackupFinal);
            String baseFileName = backupFileName(this, automaticBackupFinal);
            // The name is passed without ".zip" and the MIME type is given separately; a null
            // result leads to the error thrown after this block.
            NotificationHelper backupFile = backupFolder.createFile("application/zip", baseFileName);
            if (backupFile != null) {
                // The zip stream owns the descriptor through AutoCloseOutputStream, so closing
                // zipOutputStream also closes the file.
                ParcelFileDescriptor fileDescriptor = resolver.openFileDescriptor(backupFile.getUri(), "w");
                ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor);
                ZipOutputStream zipOutputStream = new ZipOutputStream(autoCloseOutputStream);
                try {
                setProgress(progress + 1);
                PreferencesHelper prefsHelper = new PreferencesHelper(context);
                int version = prefsHelper.versionCode;
                // The entry name carries the app version code, and write(int) stores only its low
                // eight bits as the entry's body.
                zipOutputStream.putNextEntry(new ZipEntry("version" + version + ".code"));
                zipOutputStream.write(version);
                zipOutputStream.closeEntry();
                setProgress(progress + 1);
                zipOutputStream.putNextEntry(new ZipEntry("notes.db"));
                InputStream inputStream = resolver.openInputStream(NotesDatabase.DB_URI);
                FileUtil.copy(inputStream, zipOutputStream, true, false);
                zipOutputStream.closeEntry();
                setProgress(progress + 1);
                File prefsFile = new File(FileUtil.getSharedPrefsDir(context), "de.lorleren.android.noteeverything_preferences.xml");
                // Both preference files are optional; a missing file adds no entry but still
                // advances progress, keeping the step count at seven.
                if (prefsFile.exists()) {
                    zipOutputStream.putNextEntry(new ZipEntry("prefs.xml"));
                    InputStream inputStreamPrefs = new FileInputStream(prefsFile);
                    FileUtil.copy(inputStreamPrefs, zipOutputStream, true, false);
                    zipOutputStream.closeEntry();
                }
                setProgress(progress + 1);
                File helpFile = new File(FileUtil.getSharedPrefsDir(context), "help_screens.xml");
                if (helpFile.exists()) {
                    zipOutputStream.putNextEntry(new ZipEntry("helpscreens.xml"));
                    InputStream inputStreamHelp = new FileInputStream(helpFile);
                    FileUtil.copy(inputStreamHelp, zipOutputStream, true, false);
                    zipOutputStream.closeEntry();
                }
                setProgress(progress + 1);
                ArrayList<String> fileNames = new ArrayList<>();
                // Collects the display names of files referenced by notes whose data_uri lies
                // under the app's files provider. zipDirectory uses them when the remote config
                // limits backups to files in use.
                Cursor cursor = context.getContentResolver().query(NotesProviderContract.NOTES_URI, new String[]{"_id", "data_uri"}, "data_uri LIKE ?", new String[]{"content://de.lorleren.android.noteeverything.files/%"}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (true) {
                            String dataUriStr = cursor.getString(1);
                            NotificationHelper file1 = NotificationHelper.fromSingleUri(context, Uri.parse(dataUriStr));
                            String backupFolderName = file1.getName();
                            // A note whose URI resolves to no name adds nothing, so its file
                            // counts as unused under that filter.
                            if (backupFolderName != null) {
                                fileNames.add(backupFolderName);
                            }
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                    cursor.close();
                }
                File externalStorageDirectory = FileUtil.getAppDataDir(context, -2, true);
                String folderPathPrefix = externalStorageDirectory.getAbsolutePath();
                // The same root is passed as both directory and prefix, so entry names come out
                // relative to it.
                zipDirectory(context, folderPathPrefix, folderPathPrefix, zipOutputStream, fileNames);
                zipOutputStream.close();
                } catch (Exception writeException) {
                    try {
                        zipOutputStream.close();
                    } catch (Exception closeException) {
                        // The original exception is reported below.
                    }
                    backupFile.delete();
                    throw writeException;
                }
                setProgress(progress + 1);
                if (automaticBackupFinal) {
                    // commit writes synchronously, recording the success time and clearing the
                    // last failure before old backups are pruned.
                    SharedPreferences.Editor editor = prefs.edit().putLong("last_autobackup_success", System.currentTimeMillis()).putLong("last_backup_failure", 0L).putString("last_backup_failure_reason", "");
                    editor.commit();
                    deleteOldBackups(context, backupFolder);
                }
                title = getStringRes(2131756047);
                updateNotification();
                if (targetFolderName != null) {
                    String text = context.getString(2131755979, targetFolderName);
                    this.text = text;
                    updateNotification();
                }
                boolean gdriveBackup = prefs.getBoolean("gdrive_backup", false);
                if (gdriveBackup) {
                    Uri backupUri = backupFile.getUri();
                    // The upload name adds ".zip" to the base name, e.g.
                    // autobackup_yyyyMMdd_HHmmss.zip.
                    GoogleDriveUploader.upload(context, backupUri, baseFileName + ".zip", automaticBackupFinal);
                }
                return new SuccessResult();
            }
            // Reached only when createFile returned null; the folder URI is appended to the
            // message.
            StringBuilder sb = new StringBuilder();
            sb.append("Could not create backup file");
            sb.append(backupFolder.getUri());
            RuntimeException exception = new RuntimeException(sb.toString());
            AppLogger.logger.error(exception);
            throw exception;
        } catch (Exception e) {
            // The failure title is the localized prefix followed by the exception message. For
            // automatic runs, the time and reason are saved with apply, and
            // last_autobackup_success is left unchanged.
            AppLogger.logger.error(e);
            failed = true;
            title = getStringRes(2131756048) + e.getMessage();
            updateNotification();
            if (automaticBackupFinal) {
                String name = PreferenceNames.getPreferencesName(context);
                int mode = 0;
                SharedPreferences prefs2 = context.getSharedPreferences(name, mode);
                SharedPreferences.Editor editor = prefs2.edit();
                long now = System.currentTimeMillis();
                String strMessage = e.getMessage();
                editor.putLong("last_backup_failure", now).putString("last_backup_failure_reason", strMessage).apply();
            }
            return new FailureResult();
        } finally {
            // Runs after success and failure alike, leaving the bar at 1 of 1.
            setProgress(1);
            setMax(1);
        }
    }

    /**
     * Walks dirPath recursively and adds each regular file as an entry named by its path with the
     * folderPath prefix removed. For example, root /data/files and file /data/files/img/a.jpg give
     * the entry /img/a.jpg. Exceptions, checked ones included, are rethrown unchanged through
     * sneakyThrow.
     */
    public static void zipDirectory(Context context, String dirPath, String folderPath, ZipOutputStream zipOutputStream, ArrayList<String> usedFiles) {
        try {
            File srcFile = new File(dirPath);
            String[] list1 = srcFile.list();
            if (list1 != null) {
                for (String file : list1) {
                    File srcFile2 = new File(srcFile, file);
                    if (srcFile2.isDirectory()) {
                        // This is the same directory performWork uses as its local backup folder,
                        // so skipping it keeps earlier backups out of the new zip.
                        if (!srcFile2.equals(FileUtil.getAppDataDir(context, -1, true))) {
                            String path = srcFile2.getPath();
                            zipDirectory(context, path, folderPath, zipOutputStream, usedFiles);
                        }
                    } else {
                        try {
                            // .nomedia markers are never archived.
                            if (!".nomedia".equals(srcFile2.getName())) {
                                RemoteConfigHolder config = RemoteConfigHolder.getInstance();
                                boolean onlyUsedFiles = RemoteConfigExtension_ktKt.getBackupOnlyFilesInUse(config);
                                // The remote config flag is read for each file. When it is set,
                                // only files whose bare name appears in usedFiles are added,
                                // matched by name regardless of subdirectory.
                                if (!onlyUsedFiles || usedFiles.contains(srcFile2.getName())) {
                                    String path2 = srcFile2.getPath();
                                    int length = folderPath.length();
                                    String zipFile = path2.substring(length);
                                    ZipEntry entry = new ZipEntry(zipFile);
                                    zipOutputStream.putNextEntry(entry);
                                    FileInputStream inputStream = new FileInputStream(srcFile2);
                                    FileUtil.copy(inputStream, zipOutputStream, true, false);
                                    zipOutputStream.closeEntry();
                                }
                            }
                        } catch (Exception ex) {
                            // Logs the path of the failing file before rethrowing, which aborts
                            // the whole backup.
                            AppLogger.logger.warn("Tried to zip file: " + srcFile2.getPath());
                            throw ex;
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring checked exceptions
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
