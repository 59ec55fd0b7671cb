/*
 * Shows a list of reminder choices for one note and sets or clears that note's reminder. For an
 * insert action or the custom-time action, it builds one row for each entry in two string arrays,
 * and each row shows a label and a preview time. Picking a positive offset stores a time rounded
 * down to the minute and schedules an alarm. Any other entry opens TimePicker, and the list closes
 * once that returns OK. A delete action clears the reminder through changeReminder and closes at
 * once. changeReminder writes the value to the content provider, then schedules or cancels the
 * alarm for the same note URI.
 */
package de.lorleren.android.noteeverything;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.lorleren.android.noteeverything.util.AlarmManagerExtensionKt;
import de.lorleren.android.noteeverything.util.DateFormatter;
import de.lorleren.android.noteeverything.util.IntentCreator;
import de.lorleren.android.noteeverything.util.L;
import de.lorleren.android.noteeverything.util.NotificationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderCreator extends NEListActivity {

	/**
	 * Sent with the TimePicker launch so that onActivityResult can tell its result apart from
	 * others.
	 */
	public static final int REQUEST_CODE_PICK_TIME = 5246;
	private Uri mUri;
	private ListAdapter mLa;
	private DateFormatter dateFormatter;
	// Zeitpunkt, zu dem das Fenster geöffnet wurde
	private long currentTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.addreminder);
		
		Intent i = getIntent();
		mUri = i.getData();
		
		// Both actions build the same list; the custom-time branch differs only in the title it
		// sets.
		if (Intent.ACTION_INSERT.equals(i.getAction()) || "de.lorleren.android.noteeverything.custom_time_reminder".equals(i.getAction())) { 
			if (Intent.ACTION_INSERT.equals(i.getAction())) {
				dateFormatter = new DateFormatter(this);
				// Taken once so that every row's preview is relative to the same instant. The
				// previews do not move forward while the screen stays open.
				currentTime = System.currentTimeMillis();
				Resources res = this.getResources();
				// The loop runs over the values array and reads the entries array at the same
				// index, so the entries array must be at least as long.
				String arr_val[] = res.getStringArray(R.array.reminder_entryvalues);
				String arr_txt[] = res.getStringArray(R.array.reminder_entries);
				List<ReminderTimes> un = new ArrayList<ReminderTimes>(); 
				for (int x = 0; x < arr_val.length; x++) {
					un.add(new ReminderTimes(arr_txt[x], arr_val[x]));
				}
				mLa = new ReminderAdapter(this, android.R.layout.simple_list_item_1, un);
				this.setListAdapter(mLa );
			} else {
				// Custom time
				setTitle(R.string.snooze);

				dateFormatter = new DateFormatter(this);
				currentTime = System.currentTimeMillis();
				Resources res = this.getResources();
				String arr_val[] = res.getStringArray(R.array.reminder_entryvalues);
				String arr_txt[] = res.getStringArray(R.array.reminder_entries);
				List<ReminderTimes> un = new ArrayList<ReminderTimes>(); 
				for (int x = 0; x < arr_val.length; x++) {
					un.add(new ReminderTimes(arr_txt[x], arr_val[x]));
				}
				
				mLa = new ReminderAdapter(this, android.R.layout.simple_list_item_1, un);
				this.setListAdapter(mLa );
			}
		} else if (Intent.ACTION_DELETE.equals(i.getAction())) {
			// A time of 0 clears the stored reminder and cancels any scheduled alarm for this
			// note.
			changeReminder(this, mUri, 0);
			finish();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		ReminderTimes reminderTime = (ReminderTimes) mLa.getItem(position);
		// A positive value is a fixed delay in milliseconds. Zero or a negative value means the
		// user wants to pick a time.
		if (reminderTime.getTime() > 0) {
			
			// Realign the time to minute.
			Calendar myTime = Calendar.getInstance();
			// Uses a fresh clock reading rather than currentTime, so the stored time can be later
			// than the preview shown. Only the seconds field is zeroed and the milliseconds stay.
			// For example, 10:15:42.300 plus 3600000 ms gives 11:15:42.300, which becomes
			// 11:15:00.300.
			myTime.setTimeInMillis(System.currentTimeMillis() + reminderTime.getTime());
			myTime.set(Calendar.SECOND, 0);
			
			changeReminder(this, mUri, myTime.getTimeInMillis());
			L.d("send broadcast");
			// Tells receivers that a reminder was set for this note URI, then the screen closes.
			Intent i = new Intent("de.lorleren.android.noteeverything.custom_time_reminder_done");
			i.setData(mUri);
			sendBroadcast(i);
			finish();
		} else {
			// Jetzt die Zeit holen.
			Intent i = new Intent();
			i.setClass(this, TimePicker.class);
			i.setData(mUri);
			// TimePicker gets the note URI, and its result comes back with REQUEST_CODE_PICK_TIME.
			startActivityForResult(i, REQUEST_CODE_PICK_TIME);
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PICK_TIME) {
			// Only an OK result closes the list. On any other result the list stays, so the user
			// can choose again.
			if (resultCode == RESULT_OK)
				finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores time in the note's "reminder" column. A positive time schedules an exact alarm with
	 * the pending intent built from the note URI. Any other value cancels the pending intent built
	 * the same way and passes a fixed id to the summary-notification cleanup.
	 */
	public static void changeReminder(Context ctx, Uri data, long time) {
		ContentValues val = new ContentValues();
		val.put("reminder", Long.valueOf(time));
		ctx.getContentResolver().update(data, val, null, null);
		
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		if (time > 0) {
			AlarmManagerExtensionKt.scheduleExactAlarmCompat(am, time, IntentCreator.getReminderPendingIntent(ctx, data));
		} else {
			am.cancel(IntentCreator.getReminderPendingIntent(ctx, data));
			NotificationHelper notifier = new NotificationHelper(ctx);
			notifier.cancelSummaryNotificationIfNeeded(2147483547);
		}
	    
	}
	
	/**
	 * One list entry: a label, a millisecond offset parsed from a string, and a preview text. The
	 * constructor reads dateFormatter and currentTime from the activity, so both must be set
	 * before any entry is created, as onCreate does. A value that is not a number makes
	 * Long.parseLong throw.
	 */
	private class ReminderTimes {
		private String text;
		private String preview;
		private long time;
		
		public ReminderTimes(String text, String time) {
			this.time = Long.parseLong(time);
			this.text = text;
			if (this.time > 0) {
				// Preview is the screen-open time plus the offset, so 3600000 shows the time one
				// hour after opening.
				preview = dateFormatter.formatShortDateTime(new Date(currentTime + this.time));
			} else {
				preview = "";
			}
		}
		
		public long getTime() {
			return time;
		}
		
		@Override
		public String toString() {
			return text;
		}
	}
	
	/**
	 * Only the constructor taking a resource and a List is called here. getView ignores that
	 * resource and inflates reminder_row itself.
	 */
	private class ReminderAdapter extends ArrayAdapter<ReminderTimes> {

		public ReminderAdapter(Context context, int resource,
				int textViewResourceId, List<ReminderTimes> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		public ReminderAdapter(Context context, int resource,
				int textViewResourceId, ReminderTimes[] objects) {
			super(context, resource, textViewResourceId, objects);
		}

		public ReminderAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		public ReminderAdapter(Context context, int resource,
				List<ReminderTimes> objects) {
			super(context, resource, objects);
		}

		public ReminderAdapter(Context context, int resource,
				ReminderTimes[] objects) {
			super(context, resource, objects);
		}

		public ReminderAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and both texts are overwritten below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.reminder_row, parent, false);
			}
			
			TextView title = (TextView) convertView.findViewById(R.id.lblNoteTitle);
			TextView date = (TextView) convertView.findViewById(R.id.lblNoteDate);
			title.setText(getItem(position).text);
			date.setText(getItem(position).preview + "");
			
			return convertView;
		}
	}

	@Override
	public boolean addEdgePaddings() {
		return false;
	}

	@Override
	public boolean addToolbar() {
		return false;
	}

	@Override
	public boolean isDialog() {
		// Marks this screen as a dialog.
		return true;
	}
	
}
