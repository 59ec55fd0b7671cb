/*
 * Restores app data from a backup zip given by URI, then schedules a relaunch. doTheWork empties
 * the data directory and streams each zip entry to its destination: the database through the
 * DBBackup provider, the preferences and help-screen files, and any other entry under the data
 * directory. It reads the database version from a "version<n>.code" entry, then either starts
 * migration when no version was found or exits the process. The static helpers pick out backup
 * zips in a directory by name, and a static instance field lets only one restore exist at a time.
 */
package de.lorleren.android.noteeverything.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import dalvik.system.ZipPathValidator;

import de.lorleren.android.noteeverything.MultiReceiver;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.migration.MigrationService;
import de.lorleren.android.noteeverything.provider.DBBackup;
import de.lorleren.android.noteeverything.service.LongLastingTasksService;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.util.CrashlyticsHelper;
import de.lorleren.android.noteeverything.util.FileUtil;
import de.lorleren.android.noteeverything.util.L;
import de.lorleren.android.noteeverything.util.WakeLocks;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RestoreTask extends BaseTask {
	/**
	 * getInstance returns null while this is set; the finally block in doTheWork clears it.
	 */
	private static RestoreTask instance = null;
	
	public static RestoreTask getInstance(LongLastingTasksService context, Intent i) {
		if (instance != null)
			return null;
		else
			return (instance = new RestoreTask(context, i));
	}
	
	private RestoreTask(LongLastingTasksService context, Intent intent) {
		super(context, intent);
	}
	
	/* (non-Javadoc)
	 * @see de.lorleren.android.noteeverything.tasks.BaseTask#doTheWork()
	 */
	@Override
	public void doTheWork() {
		int dbVersion = 0;
		ParcelFileDescriptor pfd = null;
		ZipInputStream inputStream = null;
		try {
			DocumentFile zipFile = DocumentFile.fromSingleUri(getContext(), getIntent().getData());

			if (zipFile != null && zipFile.exists()) {
				pfd = getContext().getContentResolver().
						openFileDescriptor(zipFile.getUri(), "r");
				L.i("Restoring from backup:", zipFile.getName());
				AnalyticsHelper.getInstance().logRestore();
				
				setProgressStatusText(getContext().getText(R.string.task_restore).toString());
				setCurrentProgress(0);
				setMaxProgress(-1);
				getContext().updateNotification();
				
				//Clean datadir
				L.i("Cleaning datadir");
				// The directory is emptied before any entry is read, and files written for entries
				// before an error stay in place.
				File dbdata = FileUtil.getAppDataDir(getContext(), -2, false);
				FileUtil.deleteEverythingInDir(getContext(), dbdata.getAbsolutePath());
				
				//Restore zip
				ParcelFileDescriptor.AutoCloseInputStream fileInputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
				inputStream = new ZipInputStream(
						new BufferedInputStream(fileInputStream));

				setBlockingCallback();

				ZipEntry entry = null;
				while ((entry = inputStream.getNextEntry()) != null) {
					try {
						L.i("Extracting: ", entry);
						String zipEntryName = entry.getName();

						// For example "version12.code" gives dbVersion 12. An unparsable number
						// keeps the earlier value, and this entry is never written out.
						if (zipEntryName.startsWith("version")
								&& zipEntryName.endsWith(".code")) {
							try {
								String prefix = "version",
								suffix = ".code";
								String versionStr = zipEntryName.substring(prefix.length(),
										zipEntryName.length() - suffix.length());
								dbVersion = Integer.parseInt(versionStr);
							} catch (Exception ignored) {}
							continue;
						}

						OutputStream outputStream = null;
						if (zipEntryName.equals("notes.db")) {
							L.i("storing database");
							outputStream = getContext().getContentResolver().openOutputStream(DBBackup.CONTENT_URI_NOTESDB);
						} else if (zipEntryName.equals("prefs.xml")) {
							File dest = FileUtil.getPrefsFile(getContext());
							L.i("storing preferences to: ", dest.getAbsolutePath());
							outputStream = new FileOutputStream(dest);
						} else if (zipEntryName.equals("helpscreens.xml")) {
							File dest = FileUtil.getHelpScreensFile(getContext());
							L.i("storing help screens to: ", dest.getAbsolutePath());
							outputStream = new FileOutputStream(dest);
						} else {
							// Other entries are flattened to one directory level because the
							// parent path loses its slashes, so "images/sub/a.jpg" goes to
							// "imagessub/a.jpg" under the data directory. An entry with no parent
							// makes getParent return null, and the resulting exception is logged
							// by the catch below and the entry is skipped.
							File tmp_dest = new File(entry.getName());
							String tmp_path = tmp_dest.getParent().replace("/", "");
							String tmp_fn = tmp_dest.getName();
							File tmp_base = FileUtil.getAppDataDir(getContext(), -2);
							File tmp_dir = new File(tmp_base, tmp_path);
							tmp_dest = new File(tmp_dir, tmp_fn);
							//skip entries that would end up outside the data dir
							if (!tmp_dest.getCanonicalPath().startsWith(tmp_base.getCanonicalPath() + File.separator)) {
								continue;
							}
							tmp_dir.mkdirs();
							outputStream =  new FileOutputStream(tmp_dest);
						}
						
						if (outputStream != null)
							FileUtil.copy(inputStream, outputStream, false, true);
						L.i("extracting complete");
					}
					catch (Exception e) {
						e.printStackTrace();
						// An IOException ends the whole restore through the outer catch; any other
						// exception skips only the current entry.
						if (e instanceof IOException)
							throw e;
					}
				}
				inputStream.close();
				setProgressStatusText(getContext().getText(R.string.task_restore_done).toString());
				setCurrentProgress(1);
				setMaxProgress(1);
				getContext().updateNotification();

				WakeLocks.release();
				//Create alarm for automatic relaunch of the app
				AlarmManager mgr = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
				Intent restartIntent = new Intent();
				restartIntent.setClass(getContext(), MultiReceiver.class);
				restartIntent.setAction("de.lorleren.android.noteeverything.setup_after_reboot");
				// Fires 3000 ms later as a broadcast to MultiReceiver with the setup_after_reboot
				// action, bringing the app back after the process ends. R.string.restore_completed
				// serves only as the PendingIntent request code.
				mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000,
						PendingIntent.getBroadcast(getContext(), R.string.restore_completed, 
								restartIntent, PendingIntent.FLAG_IMMUTABLE));

				// A zip without a version entry leaves dbVersion at 0 and starts the legacy
				// migration instead of ending the process.
				if (dbVersion == 0) {
					CrashlyticsHelper.getInstance().logMessage("Starting migration after legacy restore");
					MigrationService.Companion.startMigrationAfterLegacyRestore(getContext());
				} else {
					System.exit(0);
				}
			}
		} catch (Exception e) {
			CrashlyticsHelper.getInstance().logNonFatal(e);
			setProgressStatusText(getContext().getText(R.string.task_restore_error) + e.getMessage());
		} finally {
			// Runs on success and on failure alike, closing both streams and freeing the singleton
			// slot; close errors are ignored.
			closeQuietly(inputStream);
			closeQuietly(pfd);
			instance = null;
		}
	}

	/**
	 * Matches backup names by prefix (autobackup_, manualbackup_) or by exact name; a null name
	 * never matches.
	 */
	private static boolean isBackupFile(String name) {
		return name != null
				&& (name.startsWith("autobackup_")
				|| name.startsWith("manualbackup_")
				|| name.equals("newbackup.zip")
				|| name.equals("dropbox_recovery.zip"));
	}

	/**
	 * Wraps each matching file of the data directory (argument -1) in a content URI from the app's
	 * FileProvider authority, so it can be read like a picked document.
	 */
	public static List<DocumentFile> getRestoreFilesFromAppDataDir(Context context) throws IOException {
		List<DocumentFile> restoreFiles = new ArrayList<>();
		for (File f : FileUtil.getAppDataDir(context, -1).listFiles()) {
			if (isBackupFile(f.getName())) {
				DocumentFile documentFile = DocumentFile.fromSingleUri(context,
						FileProvider.getUriForFile(context, "de.lorleren.android.noteeverything.files", f));
				restoreFiles.add(documentFile);
			}
		}
		return restoreFiles;
	}

	/**
	 * Applies the same name filter to the children of a document tree.
	 */
	public static List<DocumentFile> getRestoreFiles(DocumentFile backupDir) throws IOException {
		List<DocumentFile> res = new ArrayList<>();
		for (DocumentFile f : backupDir.listFiles()) {
			if (isBackupFile(f.getName())) {
				res.add(f);
			}
		}
		return res;
	}
	
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException ignored) {}
	}

	/**
	 * Called just before the first getNextEntry. ZipPathValidator exists only from API level 34,
	 * so older devices skip the call.
	 */
	private void setBlockingCallback() {
		//restore the default zip path validation
		if (Build.VERSION.SDK_INT >= 34) {
			ZipPathValidator.clearCallback();
		}
	}
}
