/*
 * Holds the app's content provider authority string as a shared constant.
 */
package de.lorleren.android.noteeverything.provider;

public interface NoteEverythingAuthority {
	public final static String AUTHORITY = "de.lorleren.android.noteeverything";
}
