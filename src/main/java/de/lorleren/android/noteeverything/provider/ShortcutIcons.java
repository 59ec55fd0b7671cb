package de.lorleren.android.noteeverything.provider;

/**
 * Column-name constants only. TYPE is "icon_type", which differs from the notes table's "type"
 * column.
 */
final public class ShortcutIcons {
	/*
	 * Hidden Constructor
	 */
	private ShortcutIcons() {
	}

	/**
	 * Column name for the shortcut icon of the type
	 */
	public static final String TYPE = "icon_type";

	/**
	 * Column name for the package name of an shortcut icon
	 */
	public static final String ICON_PACKAGE = "icon_package";

	/**
	 * Column name for the resource name of an shortcut icon
	 */
	public static final String ICON_RESOURCE = "icon_resource";
}
