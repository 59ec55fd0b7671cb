package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

import de.lorleren.android.noteeverything.util.StringUtil;

/**
 * Folder paths are strings whose levels are joined by SEPARATOR, and a bare SEPARATOR stands for
 * the root folder. RECYCLE_BIN and ALL are single-symbol pseudo folders, not paths. SORT_ORDERS
 * sorts on the notes' folder column.
 */
public class DBFolders implements SxpBaseColumns {
	/**
	 * This class cannot be instantiated
	 */
	protected DBFolders() {
	}

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://de.lorleren.android.noteeverything/folders");

	/**
	 * The content:// style URL to get a list of folders without a tree structure
	 */
	public static final Uri CONTENT_FLAT_URI = Uri
			.parse("content://de.lorleren.android.noteeverything/foldersflat");
	
	/**
	 * The MIME type of a text in this database.
	 */
	public static final String CONTENT_TYPE = "";

	/**
	 * The MIME type of a single folder.
	 */
	public static final String CONTENT_TYPE_ITEM = "";

	/**
	 * Separator sign between folder and its parent Folder
	 */
	public static final String SEPARATOR = "\u25BA";
	
	/**
	 * Symbol for the recycle bin
	 */
	public static final String RECYCLE_BIN = "\u25BC";
	
	/**
	 * Symbol for all notes
	 */
	public static final String ALL = "\u25B2";
	
	/**
	 * The foldername of the note-page
	 */
	public static final String FOLDER_NAME = "foldername";

	/**
	 * Returns the parent folder of the given folder
	 * 
	 * @param folder
	 *            the folder to get the parent folder
	 * @return the parent folder of the given folder
	 */
	public static String getParent(String folder) {
		// A null folder has no parent and yields null, not the root.
		if (folder == null) {
			return null;
		} else if ((!RECYCLE_BIN.equals(folder) && !ALL.equals(folder))
				&& folder.lastIndexOf(SEPARATOR) > 0) {
			// Cuts at the last separator. For example, SEPARATOR+"Work"+SEPARATOR+"Sub" gives
			// SEPARATOR+"Work". A separator only at index 0, as in SEPARATOR+"Work", skips this
			// branch and returns the root.
			String parent = folder.substring(0,
					folder.lastIndexOf(SEPARATOR));
			if (parent.length() > 0 && parent != null) {
				return parent;
			} else {
				return SEPARATOR;
			}
		}
		// The recycle bin, the all-notes symbol and top-level folders all report the root as
		// parent.
		return SEPARATOR;
	}

	/**
	 * Gets the depth level of a folder inside the folder structure
	 * 
	 * @param folder
	 *            the folder to be checked for the depth level
	 * @return the depth level of the folder
	 */
	public static int getDepthLevel(String folder) {
		// The recycle bin is fixed at depth 0. Any other path's depth is one less than its number
		// of SEPARATOR-split parts.
		if (RECYCLE_BIN.equals(folder)) {
			return 0;
		} else {
			return StringUtil.split(folder, SEPARATOR).length - 1;
		}
	}
	
	/**
	 * Gets the Uri of the given Folder
	 * @param folder the folder to get the uri to
	 * @return the Uri to use for access to this folder
	 */
	public static Uri getFolderUri(final String folder) {
		// Uri.encode escapes the separator, '/' and other reserved characters, so the whole path
		// becomes one path segment. appendEncodedPath then adds it without encoding it a second
		// time.
		String encoded = Uri.encode(folder);
		Uri folderUri = DBFolders.CONTENT_URI.buildUpon().appendEncodedPath(encoded).build();
		return folderUri;
	}

	/**
	 * Array of sort orders
	 */
	public static final String[] SORT_ORDERS = {
			DBNotes.FOLDER + " COLLATE LOCALIZED ASC",
			DBNotes.FOLDER + " COLLATE LOCALIZED DESC", };
}
