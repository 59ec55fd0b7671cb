package de.lorleren.android.noteeverything.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Constants and URI builders for checklist items. Item URIs hang under a note URI as
 * "checklistitems", with an optional "sort_inc" or "sort_dec" segment after that. STATE holds the
 * column name "checked", with values from States. SORT_ORDER is a single column name, while
 * SORT_ORDERS holds complete ORDER BY clauses picked by index. Their last entry sorts by that
 * column ascending. MANUAL_SORT_VALUE is the default stored in that column when no other order is
 * needed. The "modified_at" column is written out literally in SORT_ORDERS.
 */
public class DBChecklistItem implements SxpBaseColumns {

	/*
	 * This class cannot be instantiated
	 */
	protected DBChecklistItem() {
	}

	/*
	 * The path to access checklist items
	 */
	protected static final String CONTENT_URI_ITEMPATH = "checklistitems";

	/*
	 * Content URI Path for sorting increasing
	 */
	protected static final String CONTENT_URI_SORT_INC_PATH = "sort_inc";

	/*
	 * Content URI Path for sorting decreasing
	 */
	protected static final String CONTENT_URI_SORT_DEC_PATH = "sort_dec";
	
	/**
	 * The content URI for general access to the checklist items
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://de.lorleren.android.noteeverything/"
					+ CONTENT_URI_ITEMPATH);

	/**
	 * Returns the Content URI to access the check list items of a specific note
	 * 
	 * @param noteId
	 *            the note to find the check list items to
	 * @return Content URI of the check list items of the note
	 */
	public static Uri getContentUri(long noteId) {
		return Uri.withAppendedPath(ContentUris.withAppendedId(
				DBNotes.CONTENT_URI, noteId), CONTENT_URI_ITEMPATH);
	}

	/**
	 * Returns the Content URI to access the check list items of a specific note
	 * 
	 * @param noteUri
	 *            the note to find the check list items to
	 * @return Content URI of the check list items of the note
	 */
	public static Uri getContentUri(Uri noteUri) {
		// Appends the segment to whatever URI is passed, without checking that it points to a
		// note.
		return Uri.withAppendedPath(noteUri, CONTENT_URI_ITEMPATH);
	}
	
	/**
	 * Returns the Content URI to access the check list items of a specific note
	 * sorted by index increased
	 * 
	 * @param noteUri
	 *            the note to find the check list items to
	 * @return Content URI of the check list items of the note
	 */
	public static Uri getContentUriSortInc(Uri noteUri) {
		// Gives <noteUri>/checklistitems/sort_inc, so the sort segment always comes after the
		// items segment.
		return Uri
				.withAppendedPath(getContentUri(noteUri),
						CONTENT_URI_SORT_INC_PATH);
	}
	
	/**
	 * Returns the Content URI to access the check list items of a specific note
	 * sorted by index decreased
	 * 
	 * @param noteUri
	 *            the note to find the check list items to
	 * @return Content URI of the check list items of the note
	 */
	public static Uri getContentUriSortDec(Uri noteUri) {
		// Gives <noteUri>/checklistitems/sort_dec.
		return Uri
				.withAppendedPath(getContentUri(noteUri),
						CONTENT_URI_SORT_DEC_PATH);
	}

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a checklist item
	 */
	public static final String CONTENT_TYPE = "";

	/**
	 * The MIME type of {@link #CONTENT_URI} providing the checklist items of a specific note
	 */
	public static final String CONTENT_TYPE_ITEM = "";

	/**
	 * Column name for the note id
	 */
	public static final String NOTE_ID = "note_id";
	
	/**
	 * Column name for the text of the item
	 */
	public static final String ITEM_TEXT = "item_text";
	
	/**
	 * Column name for the "checked" status
	 * 
	 * 0 : needs to be done
	 * 1 : done
	 */
	public static final String STATE = "checked";
	
	/**
	 * Column name for the position of the item in the list
	 */
	public static final String SORT_ORDER = "sort_order";
	
	/**
	 * Value to be used for the sortOrder column if no other sort order is
	 * needed
	 */
	public static final int MANUAL_SORT_VALUE = 10;
	
	/**
	 * Column name for the priority of the item in the list
	 */
	public static final String PRIORITY = "priority";
	
	/**
	 * The valid values for checklist item states
	 */
	public static class States {
		/**
		 * The base value for the checklist item state
		 */
		public static final int BASE = -1;
		
		/**
		 * The checklist item state "need"
		 */
		public static final int NEED = 0;
		
		/**
		 * The checklist item state "done"
		 */
		public static final int DONE = 1;
	}

	/*
	 * Array of sort orders
	 */
	public static final String[] SORT_ORDERS = {ITEM_TEXT + " COLLATE LOCALIZED ASC",
		ITEM_TEXT + " COLLATE LOCALIZED DESC",
		"modified_at" + " ASC", "modified_at" + " DESC",
		STATE + " DESC", STATE + " ASC", STATE + " ASC, "
			+ ITEM_TEXT + " ASC", PRIORITY + " DESC, " + STATE
			+ " ASC", PRIORITY + " ASC, " + STATE + " ASC", STATE
			+ " ASC, " + PRIORITY + " DESC", SORT_ORDER + " ASC"};

	/** All columns of a checklist item row. */
	public static final String[] COLUMNS = new String[] {
			"_id", NOTE_ID, ITEM_TEXT, STATE, SORT_ORDER, PRIORITY, "modified_at" };

	/**
	 * "_id" comes first, then the item text column; readers that index by position depend on this
	 * order.
	 */
	public static final String[] SUGGESTION_PROJECTION = new String[] {
			"_id", ITEM_TEXT };
}
