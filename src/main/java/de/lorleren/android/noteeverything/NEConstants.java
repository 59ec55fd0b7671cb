/*
 * Shared string constants for backup archives: cloud recovery file names, the zip extension, and
 * prefixes separating automatic from manual backups.
 */
package de.lorleren.android.noteeverything;

public class NEConstants {

	public static final String DROPBOX_RECOVERY_FILE = "dropbox_recovery.zip";
	public static final String GDRIVE_RECOVERY_FILE = "gdrive_recovery.zip";
	public static final String EXTENSION_BACKUP = ".zip";
	public static final String PREFIX_AUTOBACKUP = "autobackup_";
	public static final String PREFIX_MANUALBACKUP = "manualbackup_";

}
