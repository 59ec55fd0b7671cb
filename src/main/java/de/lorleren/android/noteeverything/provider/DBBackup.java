package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

/**
 * The provider's backup streams: the notes database dump (read) or its replacement (write).
 */
public class DBBackup {

	protected DBBackup() {

	}

	public static final Uri CONTENT_URI_NOTESDB = Uri.parse(
		"content://de.lorleren.android.noteeverything/backup/notesdb");
}
