package de.lorleren.android.noteeverything.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.util.CrashlyticsHelper;
import de.lorleren.android.noteeverything.util.StringUtil;

/**
 * Display helpers for folder paths; final, with no instances.
 */
public final class Folders extends DBFolders {

	/*
	 * Can not be instantiated
	 */
	private Folders() {
	}

	/**
	 * Gets a human readable path to the folder
	 * @param context the context which is needed in order that the
	 * text for recycle bin and all notes can be resolved 
	 * @param folder the folder path
	 * @return the folder path in a human readable format
	 */
	public static String getHumanReadablePath(Context context, String folder) {
		// The pseudo folders are checked before any path handling, because they are symbols, not
		// paths.
		if (DBFolders.ALL.equals(folder)) {
			return context.getText(R.string.all_notes).toString();
		} else if (DBFolders.RECYCLE_BIN.equals(folder)) {
			return context.getText(R.string.recyclebin).toString();
		} else if (DBFolders.SEPARATOR.equals(folder)) {
			// A bare separator is the root, so its user-configurable name is shown.
			return getFoldername(context, folder);
		} else {
			// A null path is treated as empty, which ends up as an empty string.
			if (folder == null) {
				folder = "";
			}
			// A leading separator is forced, so that the replace below always produces a leading
			// marker for substring(3) to strip.
			if (!folder.startsWith(DBFolders.SEPARATOR)) {
				folder = DBFolders.SEPARATOR + folder;
			}
			// Each separator becomes a three-character marker. For example, "Work"+SEPARATOR+"Sub"
			// becomes marker+"Work"+marker+"Sub", and substring(3) leaves "Work", marker, "Sub".
			folder = folder.replace(DBFolders.SEPARATOR, " \u00BB ");
			return folder.substring(3);
		}
	}

	/**
	 * Gets the foldername from the path
	 * @param context the context which is needed in order that the
	 * text for recycle bin and all notes can be resolved 
	 * @param folder the folder path
	 * @return the foldername of the folder
	 */
	public static String getFoldername(Context context, String folder) {
		if (DBFolders.RECYCLE_BIN.equals(folder)) {
			return context.getText(R.string.recyclebin).toString();
		} else if (DBFolders.SEPARATOR.equals(folder)) {
			// Get the name for the root folder from settings
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The localized root name is only the default; the "root_name" preference takes
			// precedence.
			String rootName = context.getText(R.string.root_folder).toString();
			return prefs.getString("root_name", rootName);
		} else if (DBFolders.ALL.equals(folder)) {
			return context.getText(R.string.all_notes).toString();
		} else {
			String[] names = StringUtil.split(folder, SEPARATOR);
            // Math.max keeps the index at 0 or above when the split yields no parts.
            int index = Math.max(0, names.length - 1);
			try {
            return names[index];
            } catch (Exception e) {
				// Any failure of the lookup is logged as non-fatal, and "undefined" is returned
				// instead of throwing.
				CrashlyticsHelper.getInstance().logMessage(
						"Tried to get foldername from: " + folder);
				CrashlyticsHelper.getInstance().logNonFatal(e);
                return "undefined";
            }
		}
	}

	/**
	 * @param c the cursor containing the notes
	 * @param pos the position to read the folder from
	 * @return the current folder from the cursor if available or null
	 */
	public static String getFoldernameFromCursorPos(Cursor c, int pos) {
		// Returns null for a null cursor or a position outside the rows. A successful move leaves
		// the cursor at pos.
		String currentFolder = null;
		if (c != null) {
			if (c.moveToPosition(pos)) {
				currentFolder = c.getString(c
						.getColumnIndex(DBNotes.FOLDER));
			}
		}
		return currentFolder;
	}
}
