package de.lorleren.android.noteeverything.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only snapshot of one note row, created only through fromUri.
 */
public class Note {
	private String title;
	private String body;
	private String folder;
	private Uri uri;
	private int type;
	private String binaryUri;
	private int autoNumber;
	private int encrypted;
	private long reminder;
	private int sticked;
	
	/*
	 * Hidden constructor
	 */
	private Note() {
	}
	
	/**
	 * Retrieves an object representation of the Note pointed by given uri.
	 * @param context the current context
	 * @param noteUri the note to retrieve
	 * @return the note or null if a note could not found by the given uri
	 */
	public static Note fromUri(Context context, Uri noteUri) {
		// Queries with a null projection, so every column is read by name rather than position.
		final Cursor c = context.getContentResolver().query(noteUri, null,
				null, null, null);
		
		// Exactly one row is required; zero or several rows return null.
		if (c != null && c.getCount() == 1) {
			Note n = new Note();
						
			c.moveToFirst();
			
			n.title = c.getString(c.getColumnIndex(DBNotes.TITLE));
			n.body = c.getString(c.getColumnIndex(DBNotes.BODY));
			n.folder = c.getString(c.getColumnIndex(DBNotes.FOLDER));
			n.type = c.getInt(c.getColumnIndex(DBNotes.TYPE));
			n.binaryUri = c.getString(c.getColumnIndex(DBNotes.BINARY_URI));
			n.autoNumber = c.getInt(c.getColumnIndex(DBNotes.AUTO_NUMBER));
			n.encrypted = c.getInt(c.getColumnIndex(DBNotes.ENCRYPTED));
			n.reminder = c.getLong(c.getColumnIndex(DBNotes.REMINDER));
			n.sticked = c.getInt(c.getColumnIndex(DBNotes.STICKED));
						
			c.close();
			
			return n;
		
		} else {
			if (c != null) {
				c.close();
			}
			return null;
		}		
	}
	
	/**
	 * Checks if the note is encrypted
	 * @return True if the note is encrypted, otherwise false
	 */
	public boolean isEncrypted() {
		// Only the value 1 counts; any other number is treated as not encrypted.
		return this.encrypted == 1;
	}
	
	/**
	 * Checks if there is set a reminder for the note
	 * 
	 * @return True if there is a reminder, otherwise false
	 */
	public boolean hasReminder() {
		// A reminder of 0 or less means no reminder is set.
		return this.reminder > 0;
	}

	/**
	 * Checks if the note has an attachment
	 * @return True if there is a file attached, otherwise false
	 */
	public boolean hasAttachment() {
		// An empty string counts as no attachment, the same as null.
		if (this.binaryUri != null && this.binaryUri.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets the extension of the attachment of the note
	 * @return the extension to the attachement of the note or null
	 * if there is no attachment
	 */
	public String getAttachmentExtension() {
		if (hasAttachment()) {
			// The result includes the dot; for example, "clip.3gp" gives ".3gp". A file name
			// without a dot gives "".
			int dot = binaryUri.lastIndexOf(".");
			return dot > binaryUri.lastIndexOf("/") ? binaryUri.substring(dot, 
					binaryUri.length()) : "";
		} else {
			return null;
		}
	}

	/**
	 * Checks if the note has been marked as sticked
	 * 
	 * @return True if note is marked as sticked, otherwise false
	 */
	public boolean isSticked() {
		// Only the value 1 marks the note as sticked.
		return this.sticked == 1;
	}

	/**
	 * Gets the string that represents the body of this note
	 * 
	 * @return the string that represents the body
	 */
	public String getBodyStringRepresentation() {
		String returnText = "";

		// Only text notes expose their body here; every other type returns "". A text note with a
		// null body returns null.
		switch (this.type) {
		case DBNotes.Types.TEXT:
			returnText = this.body;
			break;
		default:
			returnText = "";
			break;
		}
		return returnText;
	}

	/**
	 * Gets the title
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Gets the body
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * Sets the body
	 * @param body the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Gets the Uri of the note
	 * @return the Uri
	 */
	public Uri getUri() {
		return uri;
	}
	/**
	 * Sets the Uri of the note
	 * @param uri the Uri to set
	 */
	public void setUri(Uri uri) {
		this.uri = uri;
	}

	/**
	 * Gets the Uri to the checklists items of the note
	 * 
	 * @return always null
	 */
	public Uri getChecklistItemsUri() {
		// Always returns null, whatever the note is.
		return null;
	}

	/**
	 * Gets the folder where the note is stored
	 * @return the folder
	 */
	public String getFolder() {
		return folder;
	}

	/**
	 * Sets the folder where the note is stored
	 * @param folder the folder to set
	 */
	public void setFolder(String folder) {
		this.folder = folder;
	}

	/**
	 * Gets the type of the note
	 * @return the type of the note
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the type of the note
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getBinaryUri() {
		return binaryUri;
	}

	public void setBinaryUri(String binaryUri) {
		this.binaryUri = binaryUri;
	}

	public int getAutoNumber() {
		return autoNumber;
	}

	public void setAutoNumber(int autoNumber) {
		this.autoNumber = autoNumber;
	}

	/**
	 * Gets the status, if the note is encrypted or not.
	 * @return 1 if encrypted, otherwise 0
	 */
	public int getEncrypted() {
		return encrypted;
	}

	/**
	 * Sets the status if the note is encrypted or not
	 * @param encrypted the status to set
	 */
	public void setEncrypted(int encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Gets the reminder
	 * @return the reminder as long
	 */
	public long getReminder() {
		return reminder;
	}

	/**
	 * Sets the reminder
	 * @param reminder the reminder to set
	 */
	public void setReminder(long reminder) {
		this.reminder = reminder;
	}

	/**
	 * Gets the status if the note is flagged as sticked
	 * @return 1 if flagged, otherwise 0
	 */
	public int getSticked() {
		return sticked;
	}

	/**
	 * Sets the status if a note is flagged as sticked
	 * @param sticked the status to set
	 */
	public void setSticked(int sticked) {
		this.sticked = sticked;
	}
}
