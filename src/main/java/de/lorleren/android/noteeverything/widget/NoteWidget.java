/*
 * Keeps note widgets in step with their notes. updateWidgets queries the content provider for the
 * note assigned to each widget id and pushes RemoteViews built from its title and flags, or a
 * placeholder when no single note is found. updateWidgetsForNote looks up every widget mapped to a
 * changed note and passes their ids to updateWidgets, while onUpdate forwards the system's ids.
 * onDeleted removes each deleted widget's mapping row.
 */
package de.lorleren.android.noteeverything.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import de.lorleren.android.noteeverything.R;

import unnamed.NotesProviderContract;
import de.lorleren.android.noteeverything.provider.WidgetMapping;

/**
 * Receiver component for the note widget.
 */
public class NoteWidget extends AppWidgetProvider {
	
	/**
	 * Updates the given widgets.
	 * 
	 * @param context Context
	 * @param appWidgetManager WidgetManager used to update the widgets, or null to use the default one
	 * @param appWidgetIds Widget IDs to update
	 */
	public static void updateWidgets(final Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// A null manager is allowed so callers outside a provider callback can pass null and get
		// the default instance for this context.
		if (appWidgetManager == null) {
			appWidgetManager = AppWidgetManager.getInstance(context);
		}
		
		int i = 0;
		while (i < appWidgetIds.length) {
			int appWidgetId = appWidgetIds[i];
			final AppWidgetManager awm = appWidgetManager;
			
			// add/set views
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_display);
			
			// check selected note if it exists
			boolean hasNote = false;
			// Exactly one row means a note is assigned; zero rows, several rows or a null cursor
			// all fall through to the placeholder below.
			Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(
					NotesProviderContract.WIDGET_URI, appWidgetId), null, null, null, null);
			if (c != null) {
				if (c.getCount() == 1) {
					c.moveToFirst();
					
					int id = c.getInt(c.getColumnIndex("_id"));
					String title = c.getString(c.getColumnIndex("title"));
					// encrypted and sticked count only when exactly 1, while any reminder value
					// above 0 counts as set.
					boolean isEncrypted = c.getInt(c.getColumnIndex("encrypted")) == 1;
					boolean withReminder = c.getLong(c.getColumnIndex("reminder")) > 0;
					boolean isSticked = c.getInt(c.getColumnIndex("sticked")) == 1;
					int noteType = c.getInt(c.getColumnIndex("type"));
					
					// fill text and flags
					updateViews.setTextViewText(R.id.note_title, title);
					updateViews.setViewVisibility(R.id.note_encrypt, isEncrypted ? View.VISIBLE : View.INVISIBLE);
					updateViews.setViewVisibility(R.id.note_reminder, withReminder ? View.VISIBLE : View.INVISIBLE);
					updateViews.setViewVisibility(R.id.note_sticky, isSticked ? View.VISIBLE : View.INVISIBLE);
					
					// The badge starts hidden and is shown only when the checklist query below
					// returns a cursor.
					updateViews.setViewVisibility(R.id.checklist_progress, View.GONE);
					
					// show checklist progress
					if (noteType == 4 || noteType == 5) {
						
						ContentResolver cr = context.getContentResolver();
						// Only note types 4 and 5 get here; the query selects the note's checklist
						// items whose checked column is 0, so with 3 of 5 items unchecked the
						// badge shows "3".
						Cursor items = cr.query(Uri.withAppendedPath(ContentUris.withAppendedId(NotesProviderContract.NOTE_URI, id),
								"checklistitems"), null,
								"checked=?",
								new String[] { String.valueOf(0) }, null);
						
						if (items != null) {
							updateViews.setTextViewText(R.id.checklist_progress, String.valueOf(items.getCount()));
							updateViews.setViewVisibility(R.id.checklist_progress, View.VISIBLE);
							items.close();
						}
					}
					
					// bind note to open
					updateViews.setOnClickPendingIntent(
							R.id.note_title,
							PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_EDIT,
									ContentUris.withAppendedId(NotesProviderContract.NOTE_URI, id)),
									PendingIntent.FLAG_IMMUTABLE));
					hasNote = true;
				}
				
				c.close();
			}
			
			// Placeholder state: no-note text with every flag icon and the badge hidden, so a
			// widget without a note shows no leftover values.
			if (!hasNote) {
				updateViews.setTextViewText(R.id.note_title, context.getText(R.string.widget_display_no_note));
				updateViews.setViewVisibility(R.id.note_encrypt, View.INVISIBLE);
				updateViews.setViewVisibility(R.id.note_reminder, View.INVISIBLE);
				updateViews.setViewVisibility(R.id.note_sticky, View.INVISIBLE);
				
				updateViews.setViewVisibility(R.id.checklist_progress, View.GONE);
			}
			
			awm.updateAppWidget(appWidgetId, updateViews);
			
			i++;
		}
	}
	
	/**
	 * Updates all widgets that hold the given note.
	 * 
	 * @param context Context
	 * @param uri Uri of the note whose widgets need an update
	 */
	public static void updateWidgetsForNote(Context context, Uri uri) {
		// The note id is the URI's last path segment, so ".../42" gives 42; a segment that isn't a
		// number throws NumberFormatException, which the empty catch absorbs, and no widget is
		// updated.
		if (uri.getLastPathSegment() != null) {
			try {
				int noteId = Integer.parseInt(uri.getLastPathSegment());
				Cursor c = context.getContentResolver().query(WidgetMapping.CONTENT_URI, null,
						"note_id=?", new String[] { String.valueOf(noteId) }, null);
				
				if (c != null) {
					if (c.getCount() >= 1) {
						// The array is sized from the row count, so the do-while fills one widget
						// id per mapping row whose note_id matches.
						int[] widgetUris = new int[c.getCount()];
						c.moveToFirst();
						
						int i = 0;
						do {
							widgetUris[i] = c.getInt(c.getColumnIndex("_id"));
							i++;
						} while (c.moveToNext());
						
						updateWidgets(context, null, widgetUris);
					}
					
					c.close();
				}
			} catch (Exception ex) {}
		}
	}
	
	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public final void onDeleted(Context context, int[] appWidgetIds) {
		// Mapping rows are addressed by widget id, so each removed widget's link is deleted by
		// appending its id to the mapping URI.
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			
			// delete mapping
			context.getContentResolver().delete(
					ContentUris.withAppendedId(WidgetMapping.CONTENT_URI, appWidgetId), null, null);
		}
	}
}
