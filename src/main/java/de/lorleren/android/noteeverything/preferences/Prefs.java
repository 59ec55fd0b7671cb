/*
 * Gathers public static final String constants in one class, grouped by comments into general
 * display, cloud and automatic backup, reminders and stickies, pro, and internal settings. Nearly
 * every constant holds a setting name, and two hold default values instead. The class has no
 * methods or state, so callers reference the constants directly. Any code comparing or storing
 * these strings sees only the literal values, not the constant names.
 */
package de.lorleren.android.noteeverything.preferences;

/**
 * No instance is ever needed, since every member is static.
 */
public class Prefs {

	// Category General Settings
	public static final String TEXT_SIZE = "text_size";
	public static final String PINCH_TO_TEXTSIZE = "pinch_to_textsize";
    public static final String THEME = "theme";
	public static final String APP_THEME = "app_theme";
	public static final String TYPEFACE = "typeface";
	public static final String TITLE_TYPEFACE = "title_typeface";
    public static final String INLINE_MARKDOWN = "inline_markdown";
	public static final String LINE_NOTES = "line_notes";
	public static final String LINE_SPACING = "line_spacing";
	/**
	 * The literal is picture_preview, not photo_preview, so anything matching on the stored name
	 * must use the literal.
	 */
	public static final String PHOTO_PREVIEW = "picture_preview";
	/**
	 * Shares the literal custom_textbox_color with CUSTOM_TEXTBOX_COLOR, so both constants address
	 * one single entry, and editing either literal would split them apart.
	 */
	public static final String USE_CUSTOM_COLORS = "custom_textbox_color";
	public static final String CUSTOM_TEXTBOX_COLOR = "custom_textbox_color";
	public static final String TEXTBOX_TEXT_COLOR = "textbox_text_color";
	public static final String TEXTBOX_BACKGROUND_COLOR = "textbox_background_color";
    public static final String TEXTBOX_LINE_COLOR = "textbox_line_color";
	public static final String TITLEBAR_POSITION = "titlebar_position";
	public static final String SMALL_NOTE_ROWS = "small_notes_rows";
	public static final String SHOW_BACK_BUTTON = "show_back_button";

	// Category Cloud Backup
	public static final String GDRIVE_BACKUP_ENABLED = "gdrive_backup";
	public static final String GDRIVE_BACKUP_KEEP_BACKUPS = "gdrive_backup_keepbackups";
	public static final String LAST_CLOUD_BACKUP = "last_cloudbackup_success";
	/**
	 * The old and new schedule-mode names differ only in prefix, automatic_ versus auto_, so a
	 * value saved under this name is not found under AUTOMATIC_BACKUP_SCHEDULE_MODE.
	 */
	public static final String DEPRECATED_AUTOMATIC_BACKUP_SCHEDULE_MODE = "automatic_backup_schedule_mode";
	public static final String AUTOMATIC_BACKUP_SCHEDULE_MODE = "auto_backup_schedule_mode";
	/**
	 * Same prefix split as the schedule-mode pair, so the older keep-backups value is reachable
	 * only through this literal.
	 */
	public static final String DEPRECATED_AUTOMATIC_BACKUP_KEEP_BACKUPS = "automatic_backup_keepbackups";
	public static final String AUTOMATIC_BACKUP_KEEP_BACKUPS = "auto_backup_keepbackups";
	/**
	 * Unlike the schedule mode, keep-backups and weekday names, this one still uses the automatic_
	 * prefix and has no auto_ counterpart.
	 */
	public static final String AUTOMATIC_BACKUP_TIME = "automatic_backup_time";
	public static final String BACKUP_DIR_DOCUMENT_URI = "automatic_backup_document_uri";
	public static final String LAST_AUTO_BACKUP = "last_autobackup_success";
	public static final String AUTOMATIC_BACKUP = "automatic_backup";
	public static final String MIGRATED_TO_STORAGE_FRAMEWORK = "migrated_to_storage_framework";
	public static final String GDRIVE_UPLOAD_ON_METERED_NETWORKKS = "gdrive_upload_on_metered_networks";
	public static final String FIREBASE_DEVICE_NICKNAME = "firebase_device_nickname";
	public static final String LAST_BACKUP_FAILURE = "last_backup_failure";
	public static final String LAST_BACKUP_FAILURE_REASON = "last_backup_failure_reason";
	public static final String GDRIVE_ACCOUNT = "gdrive_account";
	public static final String LAST_GDRIVE_BACKUP_FAILURE = "last_gdrive_backup_failure";
	public static final String LAST_GDRIVE_BACKUP_FAILURE_REASON = "last_gdrive_backup_failure_reason";
	public static final String PREF_LAST_BG_BACKUP = "last_bgbackup_success";

	//categorie Reminders / Stickies
    public static final String AUTOMATIC_BACKUP_WEEKDAY = "auto_backup_weekday";
	/**
	 * Older twin of AUTOMATIC_BACKUP_WEEKDAY above, with the automatic_ prefix instead of auto_.
	 */
	public static final String DEPRECATED_AUTOMATIC_BACKUP_WEEKDAY =  "automatic_backup_weekday";
	public static final String CHECK_FOR_BACKUP_TIME = "check_for_backup_time";
	/**
	 * Holds a default value rather than a setting name, kept as a string like every other constant
	 * here, so code needing a number must parse it; it pairs with REMINDER_REPEAT_INTERVAL.
	 */
	public static final String REMINDER_REPEAT_INTERVAL_DEFAULT = "60";
	public static final String REMINDER_REPEAT_INTERVAL = "notification_alarm_repeat_interval";
	/**
	 * Likewise a default value held as a string, paired with REMINDER_MAX_REPEATS on the next
	 * line.
	 */
	public static final String REMINDER_MAX_REPEATS_DEFAULT = "5";
	public static final String REMINDER_MAX_REPEATS = "notification_alarm_max_repeat";
	public static final String REMINDER_GROUP_NOTIFICATIONS = "group_reminder_notifications";
	public static final String STICKIES_GROUP_NOTIFICATIONS = "group_stickies_notifications";
	public static final String RUN_SETUP_AFTER_BOOT = "run_setup_after_boot";
	public static final String NOTIFICATION_PERMISSION_REQUESTS = "notification_permission_requests";
	public static final String NOTIFICATION_PERMISSION_REQUEST_LAST_IGNORED = "notification_permission_request_last_ignored";
	public static final String EXACT_ALARM_PERMISSION_REQUEST_LAST_IGNORED = "exact_alarm_permission_request_last_ignored";

	//Category Pro
	public static final String NE_PUSH_ACTIVE = "nepush_active";
	/**
	 * These two literals are short, unlike the spelled-out names elsewhere, and entries stored
	 * under them are reached only through these exact strings.
	 */
	public static final String IS_PRO_SUBSCRIBED = "isprsu";
	public static final String LAST_SUBSCRIPTION_CHECK = "lsc";

	//Internal Settings
	public static final String LAST_USED_TIME_PICKER_MODE = "last_used_time_picker_mode";
	public static final String LAST_USED_DATE_PICKER_MODE = "last_used_date_picker_mode";
	public static final String LAST_KNOWN_VERSION = "last_known_version";
	public static final String LAST_IN_APP_REVIEW_REQUEST = "last_in_app_review_request";
	public static final String LAST_SEEN_OFFER_ANNOUNCEMENT = "last_seen_offer_announcement";

}
