/*
 * Adds a note-length limit to the inherited note columns and URI helpers; cannot be instantiated.
 */
package de.lorleren.android.noteeverything.provider;

public final class Notes extends DBNotes {
	
	public static final int MAX_NOTE_LENGTH = 100000;
	
	private Notes() {
		// Non instantiable class
	}

}
