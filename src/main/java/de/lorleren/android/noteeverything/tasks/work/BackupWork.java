/*
 * Creates one zip backup of the notes database, preferences, help screens and app data directory,
 * then re-arms the alarm for the next automatic run. doTheWork picks the target folder, either a
 * granted document tree stored in preferences or the app's own backup directory. For automatic
 * runs it first calls rotateFiles to free a slot, then streams each part into a new zip entry. Its
 * finally block always closes the streams, sets progress and calls scheduleNextBackup, which takes
 * the next daily or weekly slot from getNextBackupTime. getBackupFilename supplies both the new
 * file's name and the names rotateFiles searches for.
 */
package de.lorleren.android.noteeverything.tasks.work;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.documentfile.provider.DocumentFile;

import de.lorleren.android.noteeverything.AutomaticBackups;
import de.lorleren.android.noteeverything.MultiReceiver;
import de.lorleren.android.noteeverything.PackageChecker;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.DBBackup;
import de.lorleren.android.noteeverything.util.AlarmManagerExtensionKt;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.util.CrashlyticsHelper;
import de.lorleren.android.noteeverything.util.FileComparator;
import de.lorleren.android.noteeverything.util.FileUtil;
import de.lorleren.android.noteeverything.util.L;
import de.lorleren.android.noteeverything.util.StorageAccessHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackupWork extends BaseWork {

  public static final String PREF_AUTOMATIC_BACKUP = "automatic_backup";
  public static final String PREF_AUTOMATIC_BACKUP_SCHEDULE_MODE = "automatic_backup_schedule_mode";
  public static final String PREF_LAST_AUTO_BACKUP = "last_autobackup_success";

  public static final String PREFIX_MANUAL = "manualbackup_";

  /**
   * Decides whether old archives are rotated, which file name prefix is used, whether the
   * last-success time is stored, and the final progress value.
   */
  private boolean automaticBackup = false;

  public BackupWork(Context context, boolean automaticBackup) {
    super(context);
    this.automaticBackup = automaticBackup;
  }

  @Override
  public void doTheWork() {

    boolean success = true;
    ParcelFileDescriptor.AutoCloseOutputStream output = null;
    ZipOutputStream outZip = null;

    try {

      setProgressStatusText(getContext().getText(R.string.task_backup).toString());
      updateNotification();

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
      Uri selectedUri = Uri.parse(prefs.getString("automatic_backup_document_uri", ""));
      DocumentFile backupFile;

      // A missing or empty stored URI means no folder was picked, so the app directory fallback
      // below is used.
      if (selectedUri == null || selectedUri.equals(Uri.EMPTY))
      {
        // Use default app backup directory
        backupFile = null;
      }
      else
      {
        // A folder whose grant is no longer held aborts the run through the outer catch after
        // notifying the user; the finally block still reschedules.
        boolean valid = StorageAccessHelper.hasGrant(getContext(), selectedUri);
        if (!valid)
        {
          firePermissionMissingNotification();
          throw new Exception(getContext().getText(R.string.file_permission_missing).toString());
        }
        backupFile = DocumentFile.fromTreeUri(getContext(), selectedUri);
      }

      if (backupFile == null)
      {
        try {
          // A failure resolving the fallback directory becomes a RuntimeException, which the outer
          // catch also handles, so the backup is marked failed rather than crashing.
          backupFile = DocumentFile.fromFile(FileUtil.getAppDataDir(getContext(), -1));
        } catch (Exception e) {
          throw new RuntimeException("Shared storage not available");
        }
      }

      if (automaticBackup) {
        L.i("Starting automatic backup");
        // Rotation runs before the new file is created, so the new archive is never counted or
        // deleted by it.
        rotateFiles(getContext(), backupFile);
      } else {
        L.i("Starting manual backup");
      }

      AnalyticsHelper.getInstance().logBackup(automaticBackup);

      // Automatic runs pass the unextended name "autobackup_last" with the zip MIME type; manual
      // runs get a timestamped name.
      DocumentFile zipFile = backupFile.createFile("application/zip", getBackupFilename(automaticBackup));
      if (zipFile == null) {
        throw new Exception("Could not create backup file in backup dir: " + backupFile.getUri());
      }
      L.i("Backup to:", zipFile.getUri());
      ParcelFileDescriptor pfd = getContext().getContentResolver().openFileDescriptor(zipFile.getUri(), "w");
      output = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
      outZip = new ZipOutputStream(output);

      // Write version for identification in restore dialog
      int versionCode = new PackageChecker(getContext()).getVersionCode();
      outZip.putNextEntry(new ZipEntry("version" + versionCode + ".code"));
      // write(int) stores only the low byte of the version code, so the full number is carried by
      // the entry name. Example: version 300 gives entry "version300.code" holding the byte 44.
      outZip.write(versionCode);
      outZip.closeEntry();

      // Write database
      outZip.putNextEntry(new ZipEntry("notes.db"));
      L.i("Dumping database...");

      InputStream input = getContext().getContentResolver().openInputStream(DBBackup.CONTENT_URI_NOTESDB);
      L.i("Zipping database...");
      FileUtil.copy(input, outZip, true, false);
      outZip.closeEntry();

      // Write preferences
      File prefsFile = FileUtil.getPrefsFile(getContext());
      if (prefsFile.exists()) {
        L.i("Zipping preferences from: ", prefsFile.getAbsolutePath());
        outZip.putNextEntry(new ZipEntry("prefs.xml"));
        FileUtil.copy(new FileInputStream(prefsFile), outZip, true, false);
        outZip.closeEntry();
      } else {
        L.i("Shared preferences not found, skipping");
      }

      // Write help screens
      File helpFile = FileUtil.getHelpScreensFile(getContext());
      if (helpFile.exists()) {
        L.i("Zipping help screens: ", helpFile.getAbsolutePath());
        outZip.putNextEntry(new ZipEntry("helpscreens.xml"));
        FileUtil.copy(new FileInputStream(helpFile), outZip, true, false);
        outZip.closeEntry();
      } else {
        L.i("Help screens not found, skipping");
      }

      // Write files
      String dataDir = FileUtil.getAppDataDir(getContext(), -2).getAbsolutePath();
      L.i("Zipping datadir:", dataDir);
      zipDir(getContext(), dataDir, dataDir, outZip);

      // Closing here writes the zip directory inside the try, so a failing close counts as a
      // backup error; the second close in finally is only a safety net.
      outZip.close();
      setProgressStatusText(getContext().getText(R.string.task_backup_done).toString());

      if (automaticBackup) {
        // Set time of last successful backup
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong(PREF_LAST_AUTO_BACKUP, System.currentTimeMillis())
            .commit();
      }

    } catch (Exception ex) {
      CrashlyticsHelper.getInstance().logNonFatal(ex);
      success = false;
      setProgressStatusText(getContext().getText(R.string.task_backup_error) + ex.getMessage());
      Log.e("NoteEverything", "Backup-Error", ex);
    } finally {
      if (outZip != null) {
        try {
          outZip.close();
        } catch (Exception e) {
          Log.e("NoteEverything", "Backup-Error", e);
        }
      }
      if (output != null) {
        try {
          output.close();
        } catch (Exception e) {
          Log.e("NoteEverything", "Backup-Error", e);
        }
      }
      setCurrentProgress(100);
      setMaxProgress(100);
      // Only a successful automatic run ends with progress -1; manual runs and failures stay at
      // 100 of 100.
      if (automaticBackup && success) {
        setCurrentProgress(-1);
      }
      // Rescheduling happens on every outcome, so one failed backup does not end the automatic
      // chain.
      scheduleNextBackup(getContext());
    }

  }

  /**
   * Opens the AutomaticBackups screen when tapped. It posts nothing if the POST_NOTIFICATIONS
   * permission is not granted. The random id keeps repeated warnings from replacing one another.
   */
  private void firePermissionMissingNotification() {
    NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(getContext(),
        "de.lorleren.android.noteeverything.service_status");
    notBuilder.setSmallIcon(R.drawable.icon);
    notBuilder.setContentTitle(getContext().getText(R.string.file_permission_missing));
    notBuilder.setContentText(getContext().getText(R.string.file_permission_missing_message));
    notBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

    Intent resultIntent = new Intent(getContext(), AutomaticBackups.class);
    PendingIntent resultPendingIntent =
        PendingIntent.getActivity(getContext(), 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
    notBuilder.setContentIntent(resultPendingIntent);

    NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(getContext());
    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    mNotificationManager.notify(new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE), notBuilder.build());
  }

  /**
   * Call this to schedule the next backup if automatic backups are enabled
   * 
   * @param ctx context
   */
  public static void scheduleNextBackup(Context ctx) {
    // Automatic backups default to enabled, but no alarm is set unless both the preference and the
    // pro check pass.
    boolean enabled = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(PREF_AUTOMATIC_BACKUP, true);
    // Backups are only enabled in the Pro version
    if (enabled && new PackageChecker(ctx).isProVersion()) {
      AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

      long nextTime = getNextBackupTime(ctx);

      Intent backupIntent = new Intent(ctx, MultiReceiver.class);
      backupIntent.setAction("de.lorleren.android.noteeverything.automatic_backup");
      // The fixed request code and action yield the same PendingIntent each time, so a new
      // schedule replaces the previous alarm instead of adding one.
      PendingIntent pi = PendingIntent.getBroadcast(ctx, R.string.automatic_backup, backupIntent, PendingIntent.FLAG_IMMUTABLE);
      AlarmManagerExtensionKt.scheduleExactAlarmCompat(am, nextTime, pi);

      L.i("Backup rescheduled for: ", nextTime);
    }
  }

  /**
   * Computes the time of the next backup from the schedule preferences
   * 
   * @param ctx context
   * @return next backup time in milliseconds
   */
  private static long getNextBackupTime(Context ctx) {
    // Only the hour and minute come from the stored setting; date, seconds and milliseconds start
    // from the current time.
    long nextTime = System.currentTimeMillis();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    // Mode 0 means daily; any other value means weekly on automatic_backup_weekday, compared with
    // Calendar.DAY_OF_WEEK, where 1 is Sunday.
    int scheduleMode = prefs.getInt(PREF_AUTOMATIC_BACKUP_SCHEDULE_MODE, 0);
    // Only the 21:00 part of this default date is used below.
    long startTime = prefs.getLong("automatic_backup_time", new Date(0, 0, 0, 21, 0).getTime());
    int weekDay = prefs.getInt("automatic_backup_weekday", 1);

    // Preserve the time part of automatic_backup_time
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(startTime);
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    int minutes = cal.get(Calendar.MINUTE);
    // Get current time
    cal.setTimeInMillis(nextTime);
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minutes);

    if (scheduleMode != 0) {
      // Move to next selected weekday if time has passed already
      while (cal.getTimeInMillis() <= nextTime || cal.get(Calendar.DAY_OF_WEEK) != weekDay) {
        cal.add(Calendar.DAY_OF_MONTH, 1);
      }
    } else {
      // Daily example: at 22:00 a 21:00 slot moves to tomorrow; at 20:00 it stays today.
      if (cal.getTimeInMillis() <= nextTime) {
        cal.add(Calendar.DAY_OF_MONTH, 1);
      }
    }
    nextTime = cal.getTimeInMillis();

    return nextTime;
  }

  /**
   * Walks the tree depth-first, adding each file as an entry named by its path minus basePathName.
   * Example: base "/d" and file "/d/img/a.jpg" give "/img/a.jpg". putNextEntry closes the previous
   * entry, so no explicit closeEntry is needed.
   */
  private static void zipDir(Context ctx, String srcFoldername, String basePathName, ZipOutputStream zout) throws Exception {
    File folder = new File(srcFoldername);

    String[] dirListing = folder.list();
    for (int i = 0; i < dirListing.length; i++) {
      File srcFile = new File(folder, dirListing[i]);

      if (srcFile.isDirectory()) {
        // if the File object is a directory, we need to use recursion
        if (srcFile.equals(FileUtil.getAppDataDir(ctx, -1))) {
          // Exclude backup directory
          L.i("Omitting backup directory");
        } else {
          String filePath = srcFile.getPath();
          L.i("Zipping dir:", filePath);
          zipDir(ctx, filePath, basePathName, zout);
        }
      } else {
        FileInputStream in = null;
        try {
          L.i("Zipping file:", srcFile.getAbsolutePath());

          if (".nomedia".equals(srcFile.getName())) {
            L.i("Omitting .nomedia file");
          } else {
            in = new FileInputStream(srcFile);

            zout.putNextEntry(new ZipEntry(srcFile.getPath().substring(basePathName.length())));
            FileUtil.copy(in, zout, true, false);
          }
        } catch (Exception ex) {
          // Logs the failing path and rethrows, so one unreadable file fails the whole backup.
          Log.e("NoteEverything", srcFile.getAbsolutePath());
          throw ex;
        }
      }
    }
  }

  private void rotateFiles(Context ctx, DocumentFile backupDir) {
    int maxBackups = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("automatic_backup_keepbackups", 7);
    // At least one archive is always kept.
    if (maxBackups < 1) {
      maxBackups = 1;
    }
    String newname;

    // Search for file without timestamp and rename it
    DocumentFile lastFile = backupDir.findFile(getBackupFilename(true, null, true));
    if (lastFile != null && lastFile.exists()) {
      // Rename existing backup
      newname = getBackupFilename(true, new Date(lastFile.lastModified()), true);
      lastFile.renameTo(newname);
    }

    List<DocumentFile> files = new ArrayList<DocumentFile>();
    for (DocumentFile file : backupDir.listFiles()) {
      String filename = file.getName();
      if (filename != null) {
        filename = filename.toLowerCase();
        // Names are compared in lower case, so only autobackup_*.zip files count toward the limit,
        // whatever their case.
        if (filename.startsWith("autobackup_") && filename.endsWith(".zip")) {
          files.add(file);
        }
      }
    }

    // Delete old files if needed, leaving room for the new backup
    if (files.size() >= maxBackups) {
      files.sort(new FileComparator());
      for (int i = maxBackups - 1; i < files.size(); ++i) {
        files.get(i).delete();
      }
    }

  }

  private String getBackupFilename(boolean autoBackup) {
    return getBackupFilename(autoBackup, null, false);
  }

  /**
   * Returns backup filename including the prefix (auto/manual)
   * 
   * @param withExtension if true adds the ".zip" extension
   * @return file name
   */
  private String getBackupFilename(boolean autoBackup, Date date, boolean withExtension) {
    // Manual names always use the current time. Automatic names use the given date, or "last" when
    // it is null. Example: "autobackup_20240101_093000.zip".
    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
    String ret;
    if (autoBackup) {
      ret = "autobackup_";
    } else {
      ret = PREFIX_MANUAL;
      date = new Date();
    }
    if (date == null) {
      ret += "last";
    } else {
      ret += f.format(date);
    }

    if (withExtension) {
      ret += ".zip";
    }

    return ret;
  }

}
