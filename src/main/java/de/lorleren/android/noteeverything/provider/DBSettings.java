package de.lorleren.android.noteeverything.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.net.URLEncoder;

/**
 * Static access to key/value rows in the settings table through the content resolver.
 */
public class DBSettings {
	/*
	 * This class cannot be instantiated
	 */
	protected DBSettings() {

	}

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://de.lorleren.android.noteeverything/settings");

	/**
	 * Column name for the _ID of the setting
	 */
	public static final String _ID = "_id";

	/**
	 * Column name for the key of the setting
	 */
	public static final String KEY = "skey";

	/**
	 * Column name for the the value of the setting
	 */
	public static final String VALUE = "svalue";

	/**
	 * Available settings
	 */
	public static class Keys {
		/**
		 * Key name stored in the KEY column.
		 */
		public static final String CONNECTED_ACCOUNT = "connected_account";
	}
	
	/**
	 * Get a setting value from its key.
	 * @param cResolver ContentResolver to use to query database
	 * @param encodedKeyName Name of the key to search for
	 * @return String value or null if key does not exists
	 */
	public static String getSettingValue(ContentResolver cResolver, String encodedKeyName) {
	    // The key is URL-encoded into the path segment with the single-argument URLEncoder, which
	    // uses the platform default charset; spaces become '+'.
	    Cursor c = cResolver.query(Uri.withAppendedPath(CONTENT_URI, 
	            URLEncoder.encode(encodedKeyName)), null, null, null, null);
	    String value = null;
	    
	    if (c != null) {
            if (c.moveToFirst()) {
                // Reads the first column of the first row. With a null projection, that is
                // whichever column the provider returns first.
                value = c.getString(0);
            }
            // The cursor is closed whether or not a row was found.
            c.close();
        }

	    // Stays null when the query returns no cursor or no rows.
	    return value;
	}
	
	/**
	 * Set or update a setting value.
	 * @param cResolver ContentResolver to use to query database
	 * @param encodedKeyName Key to search for
	 * @param value Value to set
	 * @return URI
	 */
	public static Uri setSettingValue(ContentResolver cResolver, String encodedKeyName, String value) {
	    // The key is stored exactly as given, not URL-encoded as in the getter; whether an
	    // existing key is replaced is left to the provider's insert.
	    final ContentValues updateValues = new ContentValues();
        updateValues.put(DBSettings.KEY, encodedKeyName);
        updateValues.put(DBSettings.VALUE, value);
        // May be null if the provider rejects the insert.
        Uri insertion = cResolver.insert(DBSettings.CONTENT_URI, updateValues);
        return insertion;
	}
}
