package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

/**
 * The priorities of NoteEverythingProvider: one row per priority value (0 none ... 5 high) with
 * its label and colour (columns as in PriorityColumns).
 */
public final class DBPriority {

	private DBPriority() {
	}

	/** content://de.lorleren.android.noteeverything/priorities: all, or one with /id appended. */
	public static final Uri CONTENT_URI = Uri.parse("content://de.lorleren.android.noteeverything/priorities");
}
