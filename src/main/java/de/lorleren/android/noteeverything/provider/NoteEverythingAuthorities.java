package de.lorleren.android.noteeverything.provider;

/**
 * Collection of all authority values used by Note Everything
 */
public interface NoteEverythingAuthorities {
	/**
	 * Uri Authority for base communication
	 */
	public static final String AUTHORITY = "de.lorleren.android.noteeverything";
	
	/**
	 * Uri Authority for file accesses
	 */
	public static final String FILES_AUTHORITY = "de.lorleren.android.noteeverything.files";
	
	/**
	 * Uri Authority for synchronization Content Provider
	 */
	public static final String SYNC_AUTHORITY = "de.lorleren.android.noteeverythingsync";
	
	/**
	 * Uri Authority for push notifications
	 */
	public static final String PUSH_AUTHORITY = "de.lorleren.android.noteeverythingpush";
	
	/**
	 * Uri Authority for interchange between Pro and Mini
	 */
	public static final String INTERCHANGE_AUTHORITY = "de.lorleren.android.noteeverything.interchange";
}
