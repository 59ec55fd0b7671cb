package de.lorleren.android.noteeverything.tasks;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.Notes;
import de.lorleren.android.noteeverything.service.LongLastingTasksService;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.util.CrashlyticsHelper;
import de.lorleren.android.noteeverything.util.L;
import de.lorleren.android.noteeverything.util.StorageAccessHelper;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ExportToSDTask extends BaseTask {
	/**
	 * Set by getInstance and reset to null by doTheWork, so a request made before the current task
	 * finishes gets null instead of a task.
	 */
	private static ExportToSDTask instance = null;
	
	public static ExportToSDTask getInstance(LongLastingTasksService context, Intent i) {
		if (instance != null)
			return null;
		else
			return (instance = new ExportToSDTask(context, i));
	}
	
	private ExportToSDTask(LongLastingTasksService context, Intent intent) {
		super(context, intent);
	}
	
	/* (non-Javadoc)
	 * @see de.lorleren.android.noteeverything.tasks.BaseTask#doTheWork()
	 */
	@Override
	public void doTheWork() {
		Uri targetUri = getIntent().getData();

		if (targetUri == null) {
			setCurrentProgress(0);
			setMaxProgress(0);
			setProgressStatusText(getContext().getString(R.string.export_target_error, "null"));
			CrashlyticsHelper.getInstance().logNonFatal(new Exception("ExportToSDTask: targetUri is null"));
			instance = null;
			return;
		}

		DocumentFile exportFolder = null;
		// fromTreeUri can throw for a URI that is not a tree URI; that case falls through as a
		// null folder and is reported like an unusable one below.
		try {
			exportFolder = DocumentFile.fromTreeUri(getContext(), targetUri);
		} catch (Exception ignored) {
		}
		if (exportFolder == null || exportFolder.isDirectory() == false || exportFolder.canWrite() == false) {
			setCurrentProgress(0);
			setMaxProgress(0);
			String errorLabel = (exportFolder != null) ? exportFolder.getName() : targetUri.getLastPathSegment();
			setProgressStatusText(getContext().getString(R.string.export_target_error, errorLabel));
			instance = null;
			return;
		}

		setProgressStatusText(getContext().getText(R.string.task_export).toString());
		setCurrentProgress(0);
		setMaxProgress(-1);
		updateNotification();

		// The column order here fixes the indexes 0 to 3 that the loop reads, and the selection
		// args fill the two placeholders in order.
		Cursor cur = getContext().getContentResolver().query(Notes.CONTENT_URI, new String[] {
				"_id",
				"title",
				"body", 
				"modified_at"
				}, 
				"type=? AND folder != ?", new String[] {
						String.valueOf(0), "\u25bc" }, 
				null);
		if (cur != null) {
			try {
				// With zero rows, older export files are kept and the task ends at 1 of 1 with the
				// "no notes" text.
				if (cur.getCount()>0) {
					//remove old
					DocumentFile[] files = exportFolder.listFiles();
					for (int i=0; i<files.length; i++) {
						DocumentFile f = files[i];
						// Files named as exports (text{id}_ and ".txt") are deleted, so the next
						// export replaces them; other files are kept.
						if (f.getName().matches("text\\d+_.*\\.txt")) {
							f.delete();
						}
					}

					setMaxProgress(cur.getCount());
					setCurrentProgress(0);
					updateNotification();

					int count = 0;
					// Set on any write error, but the loop still moves on to the next note. The
					// success text is shown only when no note failed, so the last error text stays
					// visible.
					boolean failed = false;
					String encoding = getContext().getText(R.string.default_encoding).toString();
					while(cur.moveToNext()) {
						long id = cur.getLong(0);
						String title = cur.getString(1);
						String body = cur.getString(2);
						cur.getLong(3);
						try {
							// The name is "text", the row id, "_" and the sanitized title; for
							// example id 12 and title "Shop list" give "text12_Shop_list".
							DocumentFile target = StorageAccessHelper.createFile(exportFolder, 0, "text" + id + "_" + sanitizeFilename(title));
							ParcelFileDescriptor pfd = getContext().getContentResolver().
									openFileDescriptor(target.getUri(), "w");
							try (ParcelFileDescriptor.AutoCloseOutputStream writer = new ParcelFileDescriptor.AutoCloseOutputStream(pfd)) {
								OutputStreamWriter osw = new OutputStreamWriter(writer, encoding);
								BufferedWriter out = new BufferedWriter(osw);
								out.write(title);
								out.write("\n");
								out.write(body);
								out.close();
							}
						} catch (IOException e) {
							L.e("Error writing file", e);
							setProgressStatusText(getContext().getText(R.string.error_writing_file) + ": " + e.getMessage());
							failed = true;
						}
						setCurrentProgress(++count);
						updateNotification();
					}
					if (!failed) setProgressStatusText(getContext().getText(R.string.notes_exported).toString());
					AnalyticsHelper.getInstance().logExportTextnotes(cur.getCount());
				} else {
					setProgressStatusText(getContext().getText(R.string.no_notes_exported).toString());
					setMaxProgress(1);
					setCurrentProgress(1);
					updateNotification();
				}
			} catch (Exception e) {
				setCurrentProgress(0);
				setMaxProgress(0);
				setProgressStatusText(getContext().getText(R.string.error_sdcard_access) + ": " + e.getMessage());
			} finally {
				cur.close();
			}
		}

		instance = null;
	}

	/**
	 * Keeps ASCII letters and digits, turns every other char into "_", and stops once 100 chars
	 * are written; for example "Shop list: 2x!" becomes "Shop_list__2x_".
	 */
	private String sanitizeFilename(String title) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; sb.length()<100 && i<title.length(); i++) {
			char c = title.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')) {
				sb.append(c);
			} else {
				sb.append("_");
			}
		}
		return sb.toString();
	}
}
