/*
 * Declares an empty backup agent class with no members.
 */
package de.lorleren.android.noteeverything.cloudbackup;

public class NEBackupAgent {
}
