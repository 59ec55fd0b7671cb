/*
 * Imports notes from a CSV document. The file is read as text and parsed into two parallel lists
 * of category and note text; each category becomes a folder and each note a provider row.
 * doTheWork drives these steps and reports each stage through setProgress, whose state codes 0 to
 * 4 stand for read, parse, import, done and error. Any failure ends the task in state 4 with the
 * reason appended to the error text.
 */
package de.lorleren.android.noteeverything.tasks;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.Folders;
import de.lorleren.android.noteeverything.provider.Notes;
import de.lorleren.android.noteeverything.service.LongLastingTasksService;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.util.Importer;
import de.lorleren.android.noteeverything.util.TextUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ImportTask extends BaseTask {
	
	public ImportTask(LongLastingTasksService context, Intent i) {
		super(context, i);
	}

	/* (non-Javadoc)
	 * @see de.lorleren.android.noteeverything.tasks.BaseTask#doTheWork()
	 */
	@Override
	public void doTheWork() {
		Uri filename = getIntent().getParcelableExtra("filename");
		DocumentFile documentFile = DocumentFile.fromSingleUri(getContext(), filename);

		// In Outlook format the entry at index 0 of both lists is skipped, since both loops below
		// start at this index.
		int start = 0;
		if (getIntent().getBooleanExtra("outlookformat", false))
			start = 1;

		setProgress(0,0,0);
		String csv;
		try {
			csv = Importer.readFile(getContext().getContentResolver(), documentFile, "Windows-1252").toString();
			//Re-decode the text as UTF-8 where its Windows-1252 bytes are UTF-8 (a file without byte order mark):
			byte[] raw = csv.getBytes("Windows-1252");
			// The round trip succeeds only when every char maps back to its byte. For example,
			// bytes C3 A4 read as Windows-1252 give "Ã¤"; re-encoding restores C3 A4, which the
			// strict UTF-8 decoder turns into "ä". Bytes that are not valid UTF-8 make the decoder
			// throw, and the Windows-1252 text is kept.
			if (new String(raw, "Windows-1252").equals(csv)) {
				try {
					csv = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(raw)).toString();
				} catch (CharacterCodingException notUtf8) {
					// Windows-1252 text stays as read
				}
			}
		} catch (OutOfMemoryError e) {
			setProgress(4,0,0, "Out of Memory: File too big!");
			return;
		} catch (IOException e) {
			setProgress(4,0,0, "Could not read file");
			return;
		}
		
		ArrayList<String> categories = new ArrayList<String>();
		ArrayList<String> notes = new ArrayList<String>();
		
		setProgress(1,0,0);
		try {
			// A leading quote selects the quoted parser; both parsers fill categories and notes at
			// matching indexes.
			if (csv.startsWith("\"")) {
				Importer.parseWithQuotes(csv, categories, notes);
			} else {
				Importer.parseWithOutQuotes(csv, categories, notes);
			}
			// The note loop reads categories.get(i) for each note index, so both lists must have
			// the same length.
			if (notes.size() != categories.size()) {
				setProgress(4,0,0, "Invalid file format");
				return;
			}
			
			ArrayList<String> createdCategories = new ArrayList<String>();
			for (int i = start; i < categories.size(); i++) {
				String cat = categories.get(i).trim();
				if (cat.length() > 0) {
					cat = cat.replace("\u25ba", "_");
					if (!createdCategories.contains(cat)) {
						ContentValues cv = new ContentValues();
						cv.put("folder", cat);
						getContext().getContentResolver().insert(Folders.CONTENT_URI, cv);
						createdCategories.add(cat);
					}
				}
				categories.set(i, cat);
			}
			
			ContentValues cv = new ContentValues();
			int count = 0;
			for (int i = start; i < notes.size(); i++) {
				String note = notes.get(i);
				cv.clear();
				cv.put("type", 0);
				cv.put("folder", "\u25ba" + categories.get(i));
				String title = TextUtils.getTitleFromBody(note);
				String body = TextUtils.getBodyWithoutTitle(note, title);
				cv.put("title", title);
				cv.put("body", body);
				getContext().getContentResolver().insert(Notes.CONTENT_URI, cv);
				setProgress(2,count,notes.size());
				count++;
			}
			setProgress(3,0,0);
			AnalyticsHelper.getInstance().logCsvImported(start == 1, notes.size());
		} catch (Exception e) {
			e.printStackTrace();
			setProgress(4,0,0, e.getMessage());
		}
	}
	
	private void setProgress(int state, int cur, int max) {
		setProgress(state, cur, max, null);
	}
	
	/**
	 * The state picks the text and the progress values. States 0 and 1 set max -1, state 2 uses
	 * cur and max, and states 3 and 4 set 1 of 1. State 4 appends error to the error text, so a
	 * null error appends "null". Every call refreshes the notification.
	 */
	private void setProgress(int state, int cur, int max, String error) {
		switch (state) {
		case 0: //READ
			setProgressStatusText(getContext().getText(R.string.task_import_read).toString());
			setMaxProgress(-1);
			break;
		case 1: //PARSE;
			setProgressStatusText(getContext().getText(R.string.task_import_parse).toString());
			setMaxProgress(-1);
			break;
		case 2: //IMPORT
			setProgressStatusText(getContext().getText(R.string.task_import_import).toString());
			setCurrentProgress(cur);
			setMaxProgress(max);
			break;
		case 3:	//DONE
			setProgressStatusText(getContext().getText(R.string.task_import_done).toString());
			setCurrentProgress(1);
			setMaxProgress(1);
			break;
		case 4:
			setProgressStatusText(getContext().getText(R.string.task_import_error) + error);
			setCurrentProgress(1);
			setMaxProgress(1);
			break;
		}
		getContext().updateNotification();
	}
}
