package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

/**
 * Maps a widget row to a note through NOTE_ID. The protected constructor still allows subclasses.
 */
public class WidgetMapping implements SxpBaseColumns {
	/*
	 * This class cannot be instantiated
	 */
	protected WidgetMapping() {
	}

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://de.lorleren.android.noteeverything/widgetmapping");

	/**
	 * The MIME type of a text in this database.
	 */
	public static final String CONTENT_TYPE = "";

	/**
	 * Column name for the id of the mapped note
	 */
	public static final String NOTE_ID = "note_id";

	/**
	 * The MIME type of a single note.
	 */
	public static final String CONTENT_TYPE_ITEM = "";

}
