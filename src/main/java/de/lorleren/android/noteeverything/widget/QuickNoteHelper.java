/*
 * Keeps quick-note launch points current: home-screen widgets and a pinned notification.
 * updateWidget rebuilds each widget's RemoteViews with four PendingIntents for text, voice, paint
 * and the main screen, and shows the paint button only on wide widgets. stickQuickNote posts an
 * ongoing, low-priority notification that opens a text note in the configured folder.
 * unstickQuickNote removes it using the same notification id.
 */
package de.lorleren.android.noteeverything.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import de.lorleren.android.noteeverything.EditPaintNote;
import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.NoteEverything;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.RecordVoiceNote;
import de.lorleren.android.noteeverything.provider.Folders;
import de.lorleren.android.noteeverything.util.IntentCreator;
import de.lorleren.android.noteeverything.util.L;

public class QuickNoteHelper {
	/**
	 * The deprecated constant is read once here so the warning suppression stays on a single
	 * field.
	 */
	@SuppressWarnings("deprecation")
	private static final int PRIORITY_MIN = Notification.PRIORITY_MIN;

	public static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		updateWidget(context, appWidgetManager, new int[] { appWidgetId });
	}

	public static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		L.d("update widget");

		// Callers may pass null; the manager is then looked up from the context.
		if (appWidgetManager == null)
			appWidgetManager = AppWidgetManager.getInstance(context);
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			L.d("id:", appWidgetId);

			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_quicknote);

			updateViews.setTextViewText(R.id.btnOK,
					context.getText(R.string.quick_note));

			// Read on every pass; if no folder is set, the extra is omitted.
			String folder = PreferenceManager.getDefaultSharedPreferences(
					context).getString("quicknote_folder", null);

			// A single Intent is mutated for all four buttons, so the folder extra also reaches
			// the voice, paint and main-screen intents.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_INSERT);
			intent.setClass(context, EditTextNote.class);
			if (folder != null)
				intent.putExtra("folder", folder);
			// intent data is necessary for right identify pending intent
			intent.setData(IntentCreator
					.getDummyUriWithRandomId("de.lorleren.android.noteeverything.widget"));
			// Every PendingIntent here uses request code 0, and PendingIntent matching ignores
			// extras, so only the fresh random data URI keeps the four targets apart.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_IMMUTABLE);
			updateViews.setOnClickPendingIntent(R.id.btnOK, pendingIntent);

			intent.setClass(context, RecordVoiceNote.class);
			intent.putExtra("instant_start_record", true);
			intent.setData(IntentCreator
					.getDummyUriWithRandomId("de.lorleren.android.noteeverything.widget"));
			pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_IMMUTABLE);
			updateViews.setOnClickPendingIntent(R.id.btnVoice, pendingIntent);

			intent.setClass(context, EditPaintNote.class);
			// The paint and main-screen intents must not inherit the voice button's auto-record
			// flag.
			intent.removeExtra("instant_start_record");
			intent.setData(IntentCreator
					.getDummyUriWithRandomId("de.lorleren.android.noteeverything.widget"));
			pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_IMMUTABLE);
			updateViews.setOnClickPendingIntent(R.id.btnPaint, pendingIntent);

			// The action changes from INSERT to MAIN for the main screen; the category adds to
			// whatever the intent already has.
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setClass(context, NoteEverything.class);
			intent.removeExtra("instant_start_record");
			intent.setData(IntentCreator
					.getDummyUriWithRandomId("de.lorleren.android.noteeverything.widget"));
			pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_IMMUTABLE);
			updateViews.setOnClickPendingIntent(R.id.imgIcon, pendingIntent);

			// the paint button is only shown on wide widgets
			Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
			// When no options are available, the width falls back to 72. For example, a min width
			// of 180 hides the paint button, while 250 shows it.
			int width = options != null ? options
					.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 72;

			if (width > 190)
				updateViews.setViewVisibility(R.id.btnPaint, View.VISIBLE);
			else
				updateViews.setViewVisibility(R.id.btnPaint, View.GONE);

			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		}
	}

	public static void stickQuickNote(Context context, SharedPreferences prefs) {
		String folder = prefs.getString("quicknote_folder", null);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_INSERT);
		intent.setClass(context, EditTextNote.class);
		if (folder != null)
			intent.putExtra("folder", folder);
		// The content intent starts an activity from outside an activity context, so it needs a
		// new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		// Extras are not part of PendingIntent matching, so an existing one could keep an old
		// folder. Cancelling it and asking again yields a PendingIntent that carries the current
		// extras.
		pendingIntent.cancel();
		pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notifMan = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context, "de.lorleren.android.noteeverything.stickies");

		String folderName = Folders.getHumanReadablePath(context, folder);

		Notification notification = null;

		builder.setContentTitle(context.getText(R.string.quick_note));
		builder.setContentText(folderName);
		builder.setShowWhen(false);
		builder.setLocalOnly(true);
		builder.setPriority(PRIORITY_MIN);
		builder.setSmallIcon(R.drawable.ic_notification_app_icon);
		builder.setOngoing(true);
		builder.setAutoCancel(false);
		builder.setDeleteIntent(IntentCreator
				.getQuickNoteDeletedPendingIntent(context));
		builder.setContentIntent(pendingIntent);
		notification = builder.build();

		// The string resource id doubles as the notification id. Re-posting replaces the previous
		// quick note, and unstickQuickNote cancels it by the same id.
		notifMan.notify(R.string.quick_note, notification);
	}

	public static void unstickQuickNote(Context context) {
		NotificationManager notifMan = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Must use the same id that stickQuickNote posts with.
		notifMan.cancel(R.string.quick_note);
	}

}
