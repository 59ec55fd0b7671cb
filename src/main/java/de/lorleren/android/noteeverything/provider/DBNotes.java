package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

/**
 * Column names, content URIs, note type codes and sort clauses for the notes table.
 */
public class DBNotes implements SxpBaseColumns {
	/**
	 * This class cannot be instantiated
	 */
	protected DBNotes() {
	}

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://de.lorleren.android.noteeverything/notes");

	/**
	 * The content:// style URL for this table notes with a specified folder
	 * are needed
	 */
	public static final Uri CONTENT_URI_FOLDER = Uri
			.parse("content://de.lorleren.android.noteeverything/notes/folder");

	/**
	 * The content:// style URL to get the notes inside a specified live folder
	 */
	public static final Uri CONTENT_URI_LIVE_FOLDER = Uri
			.parse("content://de.lorleren.android.noteeverything/livefolders/folder");

	/**
	 * The content:// style URL to get the notes from widget
	 */
	public static final Uri CONTENT_URI_FROM_WIDGET = Uri
			.parse("content://de.lorleren.android.noteeverything/widgetnote");
	
	/**
	 * The content:// style URL to get the notes count for each folder
	 */
	public static final Uri CONTENT_URI_COUNT = Uri
			.parse("content://de.lorleren.android.noteeverything/notescount");

	/**
	 * The MIME type of a text in this database.
	 */
	public static final String CONTENT_TYPE = "";

	/**
	 * The MIME type of a single note.
	 */
	public static final String CONTENT_TYPE_ITEM = "";

	/**
	 * Column name for the note's title
	 */
	public static final String TITLE = "title";

	/**
	 * Column name for the note's type
	 */
	public static final String TYPE = "type";

	/**
	 * Column name for the note's body
	 */
	public static final String BODY = "body";

	/**
	 * Column name for the Uri of a related binary file
	 */
	public static final String BINARY_URI = "data_uri";

	/**
	 * Column name for the auto number of the note
	 */
	public static final String AUTO_NUMBER = "auto_number";

	/**
	 * Column name for the status, if a note is encrypted or not
	 */
	public static final String ENCRYPTED = "encrypted";

	/**
	 * Column name for the reminder date of the note
	 */
	public static final String REMINDER = "reminder";

	/**
	 * Column name for the status, that the note is marked as sticked
	 */
	public static final String STICKED = "sticked";

	/**
	 * Column name for the priority of the note
	 */
	public static final String PRIORITY = "priority";

	/**
	 * Column name for the folder
	 */
	public static final String FOLDER = "folder";

	/**
	 * Column name for the cursor position
	 */
	public static final String CURSOR_POS = "cursor_pos";

	/**
	 * Column name which marks if a note can be used as a folder
	 */
	public static final String IS_FOLDER = "is_folder";

	/**
	 * The date when a note was synced
	 */
	public static final String SYNC_DIRTY = "sync_date";

	/**
	 * A global unique id for a note
	 */
	public static final String SYNC_GUID = "sync_guid";

	/**
	 * The etag for the synced note
	 */
	public static final String SYNC_ETAG = "sync_etag";

	/**
	 * Column name for the checklist sort order
	 */
	public static final String CHKLST_SORT_ORDER = "chklst_sort_order";

	/**
	 * Column name for the placeholder which is used to identify gallery items
	 */
	public static final String BINARY_URI_GALLERY_PLACEHOLDER = "gallery_placeholder";

	/**
	 * Column name for the foldername, when the note itself realizes a folder
	 */
	public static final String FOLDER_ID = "folder_id";

	/**
	 * The valid values for note types
	 */
	public static class Types {
		/**
		 * A text note
		 */
		public static final int TEXT = 0;

		/**
		 * A voice note
		 */
		public static final int VOICE = 1;

		/**
		 * A note that contains a paint
		 */
		public static final int PAINT = 2;

		/**
		 * A note that contains a photo
		 */
		public static final int PHOTO = 3;

		/**
		 * A note as a check list
		 */
		public static final int CHKLST = 4;

		/**
		 * A durable check list
		 */
		public static final int DURCHKLST = 5;

		/**
		 * A gallery
		 */
		public static final int GALLERY = 6;

		/**
		 * A wiki note
		 */
		public static final int NEW_WIKI_NOTE = 7;

		/**
		 * A video note
		 */
		public static final int VIDEO = 8;

		/**
		 * A note that does not exist on this device but is used as a folder
		 */
		public static final int NOT_EXISTING = 9;

		/**
		 * Special type of a backup note
		 */
		public static final int BACKUP = -1;

		/**
		 * Special type used to represent the root folder
		 */
		public static final int ROOT = -2;
	}

	/**
	 * Projection for the list adapter
	 */
	public static final String[] LIST_PROJECTION = new String[] {
			"_id", TITLE, TYPE, ENCRYPTED, REMINDER, STICKED,
			"modified_at", FOLDER, PRIORITY, "created_at", BINARY_URI };

	/**
	 * Column positions in LIST_PROJECTION; for example, FOLDER is 7. Reordering one of the two
	 * requires changing the other.
	 */
	public static class LIST_PROJECTION_IDS {
		public static final int _ID = 0;
		public static final int TITLE = 1;
		public static final int TYPE = 2;
		public static final int ENCRYPTED = 3;
		public static final int REMINDER = 4;
		public static final int STICKED = 5;
		public static final int MODIFIED_AT = 6;
		public static final int FOLDER = 7;
		public static final int PRIORITY = 8;
		public static final int CREATED_AT = 9;
		public static final int BINARY_URI = 10;
	}

	/**
	 * Array of sort orders
	 */
	public static final String[] SORT_ORDERS = { TITLE + " COLLATE LOCALIZED ASC",
			TITLE + " COLLATE LOCALIZED DESC",
			"modified_at" + " ASC", "modified_at" + " DESC",
			"created_at" + " ASC", "created_at" + " DESC",
			TYPE + " ASC",
			"IFNULL(" + REMINDER + ", " + Long.MAX_VALUE + ") ASC",
			REMINDER + " DESC", PRIORITY + " DESC, " + TITLE + " COLLATE LOCALIZED ASC",
			PRIORITY + " ASC, " + TITLE + " COLLATE LOCALIZED ASC" };

	/**
	 * Parallel to SORT_ORDERS: both hold 11 entries, and the same index names the column used by
	 * the matching clause. The IFNULL entry there substitutes Long.MAX_VALUE, so notes without a
	 * reminder sort last in ascending order.
	 */
	public static final String[] SORT_ORDERS_FIELD = new String[] { TITLE,
			TITLE, "modified_at", "modified_at",
			"created_at", "created_at", TYPE, REMINDER,
			REMINDER, PRIORITY, PRIORITY };

	/**
	 * Gets the Uri to access all notes inside a specified folder
	 * @param folder the folder to get access to
	 * @return the Uri to access all notes inside the given folder
	 */
	public static Uri getNotesInFolder(String folder) {
		// The whole folder path is encoded into a single segment after notes/folder, so separators
		// and '/' do not create extra path levels.
		String encoded = Uri.encode(folder);
		Uri folderUri = CONTENT_URI_FOLDER.buildUpon().appendEncodedPath(encoded).build();
		return folderUri;
	}

	/**
	 * Gets the Uri to access all notes inside a specified live folder
	 * @param uri the live folder to get the notes for
	 * @return the Uri to access all notes inside the given live folder
	 */
	public static Uri getLiveFolderNotes(String uri) {
		// The full live-folder URI string is percent-encoded, ':' and '/' included, and appended
		// as one segment after livefolders/folder.
		String encoded = Uri.encode(uri);
		Uri folderUri = CONTENT_URI_LIVE_FOLDER.buildUpon().appendEncodedPath(encoded).build();
		return folderUri;
	}
	
	/**
	 * Returns the MIME type of the note to the given type ID
	 * 
	 * @param type
	 *            The type of the note
	 * @return The MIME type of the note
	 */
	public static String getNoteMimeType(int type) {
		// Only the concrete note types have a MIME type.
		switch (type) {
		case DBNotes.Types.TEXT:
			return "vnd.android.cursor.item/noteeverything.text";
		case DBNotes.Types.CHKLST:
			return "vnd.android.cursor.item/noteeverything.checklist";
		case DBNotes.Types.DURCHKLST:
			return "vnd.android.cursor.item/noteeverything.durablechecklist";
		case DBNotes.Types.GALLERY:
			return "vnd.android.cursor.item/noteeverything.gallery";
		case DBNotes.Types.NEW_WIKI_NOTE:
			return "vnd.android.cursor.item/noteeverything.new_wiki_note";
		case DBNotes.Types.PAINT:
			return "vnd.android.cursor.item/noteeverything.paint";
		case DBNotes.Types.PHOTO:
			return "vnd.android.cursor.item/noteeverything.photo";
		case DBNotes.Types.VIDEO:
			return "vnd.android.cursor.item/noteeverything.video";
		case DBNotes.Types.VOICE:
			return "vnd.android.cursor.item/noteeverything.voice";
		case DBNotes.Types.NOT_EXISTING:
			return "vnd.android.cursor.item/noteeverything.not_existing";
		}
		// BACKUP, ROOT and any unlisted code end up here and return null.
		return null;
	}
}
