package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

/**
 * Holds the sendmmsnote content URI plus MIME type and column-name constants. It is final and has
 * a private constructor.
 */
public final class SendMMSNote implements SxpBaseColumns
{
	/*
	 * Hidden constructor
	 */
	private SendMMSNote()
	{
	}

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://de.lorleren.android.noteeverything/sendmmsnote");

	/**
	 * The MIME type of a single note.
	 */
	public static final String CONTENT_TYPE_ITEM = "";
	
	/**
	 * Column name for the mimetype of a related binary file
	 */
	public static final String MIMETYPE = "";
	
	/**
	 * Column name for the Uri of a related binary file
	 */
	public static final String DATA = "";

}
