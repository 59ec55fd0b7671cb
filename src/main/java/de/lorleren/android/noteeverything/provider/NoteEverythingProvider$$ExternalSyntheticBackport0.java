/*
 * Declares an empty final class with no members or behaviour.
 */
package de.lorleren.android.noteeverything.provider;

public final class NoteEverythingProvider$$ExternalSyntheticBackport0 {
}
