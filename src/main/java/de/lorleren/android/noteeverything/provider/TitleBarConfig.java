package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

/**
 * URIs and column names for title bar entries; entries are addressed per view through
 * CONTENT_URI_VIEW.
 */
public class TitleBarConfig implements SxpBaseColumns
{
	/*
	 * This class cannot be instantiated
	 */
	protected TitleBarConfig() {
	}
	
	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://de.lorleren.android.noteeverything/titlebarconfig");
	/**
	 * The content:// style URL for this table for accessing all configuration
	 * entries on a specific view
	 */
	public static final Uri CONTENT_URI_VIEW = Uri
			.parse("content://de.lorleren.android.noteeverything/titlebarconfig/view");
	
	/**
	 * The MIME type of a text in this database.
	 */
	public static final String CONTENT_TYPE = "";

	/**
	 * The MIME type of a single note.
	 */
	public static final String CONTENT_TYPE_ITEM = "";
	
	/**
	 * Sibling of the view URI under the titlebarconfig path; its effect is defined by the
	 * provider.
	 */
	public static final Uri CONTENT_URI_RESET = Uri.parse("content://de.lorleren.android.noteeverything/titlebarconfig/reset");
	
	/**
	 * Column name for the view where the entry applies on
	 */
	public static final String VIEW = "view";
	
	/**
	 * Column name for the type of the item
	 */
	public static final String TYPE = "type";
	
	/**
	 * Column name for the resource id, if this is the default element
	 */
	public static final String RESID = "resid";
	
	/**
	 * Column name for the action, that is used to recall the item
	 */
	public static final String ACTION = "action";
	
	/**
	 * Column name for the icon path
	 */
	public static final String ICON = "icon";
	
	/**
	 * Column name for the active status
	 */
	public static final String ACTIVE = "active";
	
	/**
	 * Column name for the sort order
	 */
	public static final String SORTORDER = "sort_order";
	
	/**
	 * Column name for hiding this element on webstation
	 */
	public static final String HIDE_ON_WEBSTATION = "webstation";
	
	/**
	 * Column name if this element is only available in pro version
	 */
	public static final String ONLY_ON_PRO = "pro";
	
	/**
	 * The valid values for title bar types
	 */
	public static class Types {
		/**
		 * Codes stored in the TYPE column; changing a number changes the meaning of rows already
		 * stored with it.
		 */
		public static final int BUTTON = 0;
		public static final int LOGO = 1;
		public static final int TITLE = 2;
		public static final int EDIT = 3;
	}
	
}
