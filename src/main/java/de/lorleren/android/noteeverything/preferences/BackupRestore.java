/*
 * Preference screen that starts backups and lets the user restore or delete backup archives.
 * Restore and delete both go through showFilesDialog, which gathers candidates from the configured
 * backup location or default external data directory plus every vfat mount point, sorts them and
 * lists them. With none found, or on request, manuallyPickFile opens FileSystemPicker limited to
 * .zip files. However a file is chosen, confirmAction asks for confirmation and then starts
 * RestoreTask with the file Uri or deletes the file; the picker's request code carries which of
 * the two was meant.
 */
package de.lorleren.android.noteeverything.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import de.lorleren.android.noteeverything.FileSystemPicker;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.tasks.BackupTask;
import de.lorleren.android.noteeverything.tasks.RestoreTask;
import de.lorleren.android.noteeverything.util.DateFormatter;
import de.lorleren.android.noteeverything.util.FileComparator;
import de.lorleren.android.noteeverything.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class BackupRestore extends NEPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_backup_restore);

		PreferenceScreen backupPref = (PreferenceScreen) findPreference("backup");
		backupPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Starts BackupTask with an empty Intent, so this screen passes no
						// parameters to it.
						BackupTask.startTask(BackupRestore.this,
								BackupTask.class, new Intent());
						return true;
					}
				});

		PreferenceScreen restorePref = (PreferenceScreen) findPreference("restore");
		restorePref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						showRestoreDialog();
						return true;
					}
				});

		PreferenceScreen deletePref = (PreferenceScreen) findPreference("delete");
		deletePref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						showDeleteDialog();
						return true;
					}
				});

		hideProFeatures(new String[] { "automatic_backup", "backup", "restore",
				"delete" });

		// An external launch with this action opens the restore dialog automatically. The action
		// is cleared on the stored intent so later getIntent calls in this instance no longer
		// match it.
		if ("de.lorleren.android.noteeverything.start_restore_activity"
				.equals(getIntent().getAction())) {
			Intent i = getIntent();
			i.setAction("");
			setIntent(i);

			// show the restore dialog after a short delay
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showRestoreDialog();
				}
			}, 500);

		}
	}

	private void showRestoreDialog() {
		showFilesDialog(true);
	}

	private void showDeleteDialog() {
		showFilesDialog(false);
	}

	/**
	 * Request codes reuse string resource ids, restore_from_zip for restore and delete_backup for
	 * delete; onActivityResult maps them back to confirmAction.
	 */
	private void manuallyPickFile(boolean restore) {
		Intent i = new Intent();
		i.setClass(this, FileSystemPicker.class);
		i.setAction(FileSystemPicker.ACTION_PICK_FILE);
		i.putExtra(FileSystemPicker.EXTRA_EXTENSION_FILTER, ".zip");

		startActivityForResult(i, restore ? R.string.restore_from_zip
				: R.string.delete_backup);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// FileSystemPicker returns the selection as a file Uri, whose path is turned back into
			// a File.
			File file = new File(data.getData().getPath());

			if (file != null) {
				if (requestCode == R.string.restore_from_zip) {
					confirmAction(true, file);
				}

				if (requestCode == R.string.delete_backup) {
					confirmAction(false, file);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows each backup as its name without the last four characters, its last-modified time and
	 * its folder, e.g. /sdcard/ne/backup1.zip gives backup1, its date and /sdcard/ne.
	 */
	private class RestoreFileAdapter extends ArrayAdapter<File> {

		DateFormatter df;

		public RestoreFileAdapter(Context context, File[] objects) {
			// The base adapter writes toString() into lblNoteTitle; getView then overwrites it
			// with the trimmed name.
			super(context, R.layout.restore_file_row, R.id.lblNoteTitle,
					objects);

			df = new DateFormatter(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);

			File file = getItem(position);
			String name = file.getName();
			name = name.substring(0, name.length() - 4);

			((TextView) row.findViewById(R.id.lblNoteTitle)).setText(name);
			((TextView) row.findViewById(R.id.lblNoteDate)).setText(df
					.formatShortDateTime(new Date(file.lastModified())));
			((TextView) row.findViewById(R.id.lblPath)).setText(file
					.getParentFile().getAbsolutePath());

			return row;
		}
	}

	/**
	 * Collects backup candidates from all known locations and shows them; restore decides whether
	 * a choice leads to restoring or deleting.
	 */
	private void showFilesDialog(final boolean restore) {
		File[] files;
		try {
			// A saved automatic_backup_location overrides the default external data directory; an
			// IOException while locating or listing it aborts with a storage-access toast.
			String sdir = PreferenceManager.getDefaultSharedPreferences(this)
					.getString("automatic_backup_location", null);
			File dir;
			if (sdir == null) {
				dir = FileUtil.getExternalDataDir(-1);
			} else {
				dir = new File(sdir);
			}

			files = RestoreTask.getRestoreFiles(dir);
		} catch (IOException e) {
			Toast.makeText(this, R.string.error_sdcard_access,
					Toast.LENGTH_LONG).show();
			return;
		}

		ArrayList<File> restoreFilesList = new ArrayList<File>();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				restoreFilesList.add(files[i]);
			}
		}

		// Each vfat mount point is searched too; an IOException on one drive is swallowed so the
		// other drives still contribute.
		ArrayList<File> drives = FileUtil.getVfatMountPoints();
		for (File file : drives) {
			try {
				File[] restFiles = RestoreTask
						.getRestoreFiles(FileUtil.getExternalDataDir(file, -1,
								false));
				for (int i = 0; i < restFiles.length; i++) {
					restoreFilesList.add(restFiles[i]);
				}
			} catch (IOException e) {
			}
		}

		int title;
		title = restore ? R.string.restore_backup : R.string.delete_backup;

		// Files from all locations are merged before sorting, so list order does not depend on
		// where a file was found.
		files = restoreFilesList.toArray(new File[0]);
		Arrays.sort(files, new FileComparator());

		// With no backups the dialog offers only OK or picking a file by hand.
		if (files.length == 0) {
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(R.string.no_backups_found)
					.setPositiveButton(R.string.ok, null)
					.setNegativeButton(R.string.pick_a_file,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									manuallyPickFile(restore);
								}
							}).show();
		} else {
			RestoreFileAdapter ra = new RestoreFileAdapter(this, files);

			new AlertDialog.Builder(this).setTitle(title)
					.setAdapter(ra, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The clicked row's File is read back from the dialog's list view,
							// which is backed by the RestoreFileAdapter.
							File selectedFile = (File) ((AlertDialog) dialog)
									.getListView().getItemAtPosition(which);
							confirmAction(restore, selectedFile);
						}
					})
					.setPositiveButton(R.string.pick_a_file,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									manuallyPickFile(restore);
								}
							})
					.setNegativeButton(R.string.cancel, null).show();
		}
	}

	/**
	 * Final step for both paths: nothing is restored or deleted until the user confirms. Restore
	 * hands the file to RestoreTask as Uri data; delete removes the file directly.
	 */
	private void confirmAction(final boolean restore, final File selectedFile) {
		int message = restore ? R.string.really_restore_backup
				: R.string.really_delete_backup;
		int buttonText = restore ? R.string.restore_backup : R.string.delete;

		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (selectedFile != null) {
							if (restore) {
								Intent ri = new Intent();
								ri.setData(Uri.fromFile(selectedFile));
								RestoreTask.startTask(BackupRestore.this,
										RestoreTask.class, ri);
							} else {
								selectedFile.delete();
							}
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
