/*
 * Background task run by LongLastingTasksService that writes each matching note to its own file,
 * text{id}.txt, in an external data directory. Each file holds the title, a newline and the body.
 * getInstance refuses to create a second task while instance is set, and doTheWork clears it when
 * done. Progress and status go through the BaseTask setters and updateNotification: the maximum
 * starts at -1, then becomes the note count with one step per note.
 */
package de.lorleren.android.noteeverything.tasks;

import android.content.Intent;
import android.database.Cursor;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.Notes;
import de.lorleren.android.noteeverything.service.LongLastingTasksService;
import de.lorleren.android.noteeverything.util.FileUtil;
import de.lorleren.android.noteeverything.util.L;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Task: Export text notes as text files
 */
public class ExportToCSVTask extends BaseTask { 

	private static ExportToCSVTask instance;
	
	public static ExportToCSVTask getInstance(LongLastingTasksService context, Intent intent) {
		// While another export holds instance this returns null, so callers must check for null;
		// the slot is only freed at the end of doTheWork.
		if (instance != null)
			return null;
		instance = new ExportToCSVTask(context, intent);
		return instance;
	}
	
	private ExportToCSVTask(LongLastingTasksService context, Intent intent) {
		super(context, intent);
	}
	
	@Override
	public void doTheWork() {
		setProgressStatusText(getContext().getText(R.string.task_export).toString());
		setCurrentProgress(0);
		setMaxProgress(-1);
		updateNotification();
		
		// Selects rows with type 0 whose folder differs from the second argument; the null
		// projection returns every column.
		Cursor exp = getContext().getContentResolver().query(
				Notes.CONTENT_URI, null, 
				"type=? AND folder != ?",
				new String[]{String.valueOf(0), 
						"\u25bc"}, 
				null
		);
		
		if (exp != null) {
			try {
				// This is the call whose IOException the outer catch handles; if the directory
				// does not exist, nothing is written and no status text is set.
				File path = FileUtil.getExternalDataDir(0);
				if (path.exists()) {
					// Delete the old text files
					File[] toDel = path.listFiles();
					for (int i=0; i<toDel.length; i++) {
						File f = toDel[i];
						// Only files from earlier exports (text{id}.txt) are removed, so notes
						// deleted since then leave no stale files. Other files are kept.
						if (f.getName().matches("text\\d+\\.txt")) {
							f.delete();
						}
					}
					
					// Create the new text files
					int i=0;
					if (exp.getCount() > 0) {
						setMaxProgress(exp.getCount());
						setCurrentProgress(i);
						updateNotification();
						
						String encoding = getContext().getText(R.string.default_encoding).toString();
						boolean failed = false;
						// When a note's file fails to write, failed is set and the loop moves on;
						// the counter still advances, so with 3 notes and one failure the progress
						// still ends at 3 of 3.
						while (exp.moveToNext()) {
							long id = exp.getLong(exp.getColumnIndex("_id"));
							String title = exp.getString(exp.getColumnIndex("title"));
							String body = exp.getString(exp.getColumnIndex("body"));
			
							try {
								File file = new File(path, "text" + id + ".txt");
								FileOutputStream fstream = new FileOutputStream(file);
								try {
									// An unsupported encoding name throws here and is handled like
									// a write failure for this note only.
									OutputStreamWriter osw = new OutputStreamWriter(fstream, encoding);
									BufferedWriter out = new BufferedWriter(osw);
									out.write(title);
									out.write("\n");
									out.write(body);
									// Closing the buffered writer flushes it and closes the stream
									// beneath it; the finally close also covers a write that
									// throws partway.
									out.close();
								} finally {
									fstream.close();
								}
							} catch (IOException e) {
								// Problem opening file for write
								L.e("Error writing file", e);
								setProgressStatusText(getContext().getText(R.string.error_writing_file).toString() + ": " + e.getMessage());
								failed = true;
							}
							
							setCurrentProgress(++i);
							updateNotification();
						}
						
						// failed keeps the last error message visible instead of replacing it with
						// the success text.
						if (!failed) setProgressStatusText(getContext().getText(R.string.notes_exported).toString());
					} else {
						setProgressStatusText(getContext().getText(R.string.no_notes_exported).toString());
						// With no matching notes, progress is set to 1 of 1 so it shows as
						// complete.
						setMaxProgress(1);
						setCurrentProgress(1);
						updateNotification();
					}
				}
			} catch (IOException e) {
				// SD card not accessible
				setCurrentProgress(0);
				setMaxProgress(0);
				setProgressStatusText(getContext().getText(R.string.error_sdcard_access).toString() + ": " + e.getMessage());
			} finally {
				exp.close();
				// Clearing instance in finally means a failed export does not block later ones;
				// the assignment after the block covers a null cursor.
				instance = null;
			}
		}
		
		instance = null;
	}

}
