package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

public class DBDeletedNotes {
	
	/**
	 * Protected, so only this package or subclasses can instantiate it.
	 */
	protected DBDeletedNotes() {
		
	}
	
    /**
     * The content:// style URL for the deleted notes
     */
    public static final Uri CONTENT_URI = Uri.parse(
        "content://de.lorleren.android.noteeverythingsync/deletednotes");
}
