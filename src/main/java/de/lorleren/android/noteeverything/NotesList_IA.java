/*
 * Declares a final class with no members, so it cannot be subclassed.
 */
package de.lorleren.android.noteeverything;

final public class NotesList_IA { }
