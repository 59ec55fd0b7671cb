/*
 * Drives the reminder flow under Robolectric and checks the stored time, the scheduled alarm and
 * the posted notification after each step. The helpers insert notes through the content provider
 * and read back their "reminder" column. They find the scheduled alarm whose pending intent
 * carries a note's uri and hand that intent to MultiReceiver, as the host does when an alarm goes
 * off. The tests build ReminderCreator, TimePicker, AlarmActivity and EditTextNote with activity
 * controllers and click their views. Broadcasts those screens send are read from the application
 * shadow and, where a test needs them, delivered by hand. The main looper is idled so that posted
 * work has run before each assertion.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import de.lorleren.android.noteeverything.ui.reminder.AlarmActivity;
import unnamed.NotesProviderContract;

/**
 * Reminders: set from ReminderCreator or TimePicker, fired by MultiReceiver into a
 * notification that opens AlarmActivity (snooze, dismiss), cleared, re-armed after boot; sticky
 * notes and the quick-note notification.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	/**
	 * JUnit makes a new instance for each test, so these fields come from the application and
	 * shadows that Robolectric sets up for that test.
	 */
	private final Context context = ApplicationProvider.getApplicationContext();
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp()
	{
		// Puts WorkManager in its test mode before any screen or receiver in the test reaches
		// WorkManager.
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// commit() writes synchronously, so the flag is already stored when the first activity
		// reads the default preferences.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
	}

	/**
	 * Inserts a type 0 note and returns the row's uri. The tests parse its last path segment as
	 * the note id.
	 */
	private Uri note(String title, String body)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("body", body);
		values.put("type", 0);
		values.put("folder", "\u25baHome");
		return context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
	}

	/**
	 * Returns the note's "reminder" column. The tests read 0 as no reminder set, after a reminder
	 * has fired or been deleted. The assert fails the test at once if the row is missing.
	 */
	private long reminder(Uri uri)
	{
		try (Cursor c = context.getContentResolver().query(uri, null, null, null, null))
		{
			assertTrue(c.moveToFirst());
			return c.getLong(c.getColumnIndexOrThrow("reminder"));
		}
	}

	/**
	 * Matches each scheduled alarm's saved broadcast intent against the uri and returns the first
	 * alarm that matches. It returns null when none does, which is how the tests see that an alarm
	 * was cancelled.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarmFor(Uri uri)
	{
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
		{
			if (uri.equals(shadowOf(alarm.operation).getSavedIntent().getData()))
				return alarm;
		}
		return null;
	}

	/** Picks the row of ReminderCreator's list, as a tap does. */
	private static void pick(ActivityController<ReminderCreator> controller, int position)
	{
		ListView list = controller.get().listView;
		// Passes the position as the id as well. The row's view is taken from the adapter, because
		// the list may not have laid out a child for that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Runs whatever the click posted, such as the activity finishing or a broadcast, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<ReminderCreator> reminderCreator(String action, Uri uri)
	{
		// setup() takes the activity through creation to resumed and visible. The intent carries
		// both the action and the note uri.
		return Robolectric.buildActivity(ReminderCreator.class, new Intent(action, uri).setClass(context, ReminderCreator.class)).setup();
	}

	private Intent lastBroadcast()
	{
		java.util.List<Intent> sent = shadowOf((android.app.Application) context).getBroadcastIntents();
		// The shadow keeps broadcasts in the order they were sent, so the last element is the
		// newest. With no broadcasts, get(-1) throws.
		return sent.get(sent.size() - 1);
	}

	/** What the host does when an alarm goes off: it sends the alarm's broadcast. */
	private void fire(ShadowAlarmManager.ScheduledAlarm alarm)
	{
		// Delivers the alarm at once instead of moving any clock forward to its trigger time.
		new MultiReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
	}

	@Test
	public void aReminderIsStoredArmedFiredSnoozedAndDismissed()
	{
		Uri uri = note("Dentist", "at 3 pm");
		// Taken before the reminder is set, so the stored time can be bounded from both sides.
		long before = System.currentTimeMillis();
		ActivityController<ReminderCreator> creator = reminderCreator(Intent.ACTION_INSERT, uri);
		pick(creator, 1); // In 15 minutes
		assertTrue(creator.get().isFinishing());
		long time = reminder(uri);
		// 900000 ms is 15 minutes. With before = 0, the time must be at least 840000 and no more
		// than now plus 900000.
		assertTrue(time >= before + 900000 - 60000 && time <= System.currentTimeMillis() + 900000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(uri);
		// The alarm is armed for exactly the stored time.
		assertEquals(time, alarm.getTriggerAtMs());

		fire(alarm);
		// A fired reminder's notification uses the negated note id, so row 7 posts as -7. A sticky
		// note uses the positive id, as the boot test checks, so the two do not collide.
		int id = -(int) Long.parseLong(uri.getLastPathSegment());
		Notification notification = shadowOf(notifications).getNotification(id);
		assertEquals("Dentist", shadowOf(notification).getContentText().toString());
		// Firing clears the stored reminder.
		assertEquals(0L, reminder(uri));
		Intent shown = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());

		// Snooze: the alarm dialog opens ReminderCreator's list; a new time re-arms the note and
		// closes the dialog.
		ActivityController<AlarmActivity> dialog = Robolectric.buildActivity(AlarmActivity.class, shown).setup();
		assertEquals("Dentist", dialog.get().titleView.getText().toString());
		dialog.get().snoozeButton.performClick();
		// The snooze button starts ReminderCreator with the custom-time action instead of snoozing
		// by a fixed amount.
		Intent snooze = shadowOf(dialog.get()).getNextStartedActivity();
		assertEquals("de.lorleren.android.noteeverything.custom_time_reminder", snooze.getAction());
		pick(Robolectric.buildActivity(ReminderCreator.class, snooze).setup(), 0); // In 5 minutes
		// The new time lies in the future, and an alarm is armed again for the same note.
		assertTrue(reminder(uri) > System.currentTimeMillis());
		assertNotNull(alarmFor(uri));
		// Android gives a broadcast with a content uri the provider's type before it matches
		// receivers' filters; Robolectric leaves that to the sender.
		Intent done = lastBroadcast();
		// The creator announces the new time with this broadcast, and the open dialog waits for it
		// to close itself.
		assertEquals("de.lorleren.android.noteeverything.custom_time_reminder_done", done.getAction());
		context.sendBroadcast(done.setDataAndType(uri, context.getContentResolver().getType(uri)));
		// Delivers the resent broadcast before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.get().isFinishing());
		// Once the new time is set, the fired reminder's notification is gone.
		assertNull(shadowOf(notifications).getNotification(id));

		// Dismiss: the notification goes and the receiver cancels the alarm.
		fire(alarmFor(uri));
		// The earlier content intent still fits, because it carries the same note.
		ActivityController<AlarmActivity> second = Robolectric.buildActivity(AlarmActivity.class, shown).setup();
		second.get().dismissButton.performClick();
		assertNull(shadowOf(notifications).getNotification(id));
		Intent clear = lastBroadcast();
		// Dismissing sends this broadcast. Only MultiReceiver cancels the alarm, so the test
		// delivers the broadcast to it by hand.
		assertEquals("de.lorleren.android.noteeverything.reminder.clear_notification", clear.getAction());
		new MultiReceiver().onReceive(context, clear);
		assertNull(alarmFor(uri));
		// Lets work queued by the dismissal finish before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A second reminder fired while the dialog is open reaches it as a new intent: the dialog shows and dismisses that note. */
	@Test
	public void aSecondReminderTakesOverTheOpenDialog()
	{
		Uri dentist = note("Dentist", "at 3 pm");
		Uri gym = note("Gym", "at 6 pm");
		// Position 1 arms each note, 15 minutes ahead.
		pick(reminderCreator(Intent.ACTION_INSERT, dentist), 1);
		pick(reminderCreator(Intent.ACTION_INSERT, gym), 1);
		fire(alarmFor(dentist));
		fire(alarmFor(gym));
		int dentistId = -(int) Long.parseLong(dentist.getLastPathSegment());
		int gymId = -(int) Long.parseLong(gym.getLastPathSegment());
		// The dialog is opened for the first note's notification.
		ActivityController<AlarmActivity> dialog = Robolectric.buildActivity(AlarmActivity.class, shadowOf(shadowOf(notifications).getNotification(dentistId).contentIntent).getSavedIntent()).setup();
		// newIntent reaches the same activity instance, as when a second notification is tapped
		// while the dialog is showing.
		dialog.newIntent(shadowOf(shadowOf(notifications).getNotification(gymId).contentIntent).getSavedIntent());
		assertEquals("Gym", dialog.get().titleView.getText().toString());
		dialog.get().dismissButton.performClick();
		assertNull(shadowOf(notifications).getNotification(gymId));
		// The first note's notification stays, so dismissing acts only on the note the dialog now
		// shows.
		assertNotNull(shadowOf(notifications).getNotification(dentistId));
		// The clear broadcast names the second note.
		assertEquals(gym, lastBroadcast().getData());
	}

	/** The fired reminder's Open reaches the note's editor, as Android resolves the intent by the note's type. */
	@Test
	public void openInTheFiredReminderOpensTheNotesEditor()
	{
		Uri uri = note("Dentist", "at 3 pm");
		pick(reminderCreator(Intent.ACTION_INSERT, uri), 1);
		fire(alarmFor(uri));
		Notification notification = shadowOf(notifications).getNotification(-(int) Long.parseLong(uri.getLastPathSegment()));
		AlarmActivity dialog = Robolectric.buildActivity(AlarmActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		dialog.openButton.performClick();
		Intent open = shadowOf(dialog).getNextStartedActivity();
		// The started intent gets its type from the provider here, so that the package manager can
		// match it against the manifest's filters.
		open.setDataAndType(uri, open.resolveType(context));
		assertEquals(EditTextNote.class.getName(), context.getPackageManager().resolveActivity(open, 0).activityInfo.name);
	}

	@Test
	public void aCustomTimeFromTheTimePickerIsStoredAndDeletingTheReminderCancelsIt()
	{
		Uri uri = note("Call", "");
		ActivityController<ReminderCreator> creator = reminderCreator(Intent.ACTION_INSERT, uri);
		pick(creator, 7); // Choose date and time
		// Choosing a custom date and time starts TimePicker.
		Intent pickTime = shadowOf(creator.get()).getNextStartedActivity();
		ActivityController<TimePicker> picker = Robolectric.buildActivity(TimePicker.class, pickTime).setup();
		// Moves the picker's calendar two days ahead, then refreshes the display before OK is
		// pressed.
		picker.get().calendar.add(java.util.Calendar.DAY_OF_MONTH, 2);
		picker.get().refreshDisplay();
		// Read before OK, so the stored reminder and the alarm can be compared with it exactly.
		long chosen = picker.get().calendar.getTimeInMillis();
		picker.get().okButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
		assertEquals(chosen, reminder(uri));
		assertEquals(chosen, alarmFor(uri).getTriggerAtMs());

		// The note menu's reminder item on a note that has one deletes it.
		reminderCreator(Intent.ACTION_DELETE, uri);
		assertEquals(0L, reminder(uri));
		assertNull(alarmFor(uri));
	}

	@Test
	public void afterBootEveryStoredReminderIsArmedAndStickyNotesShowAgain()
	{
		// 3600000 ms is one hour ahead, so both reminders lie in the future when the device boots.
		long later = System.currentTimeMillis() + 3600000;
		Uri first = note("One", "");
		Uri second = note("Two", "");
		Uri sticky = note("Sticky", "keep me");
		ContentValues values = new ContentValues();
		values.put("reminder", later);
		// Writing the reminders straight into the provider arms no alarm, as the empty-alarms
		// check confirms.
		context.getContentResolver().update(first, values, null, null);
		// One second later than the first note, so each alarm can be matched to its own time.
		values.put("reminder", later + 1000);
		context.getContentResolver().update(second, values, null, null);
		ContentValues stick = new ContentValues();
		stick.put("sticked", 1);
		context.getContentResolver().update(sticky, stick, null, null);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// The boot broadcast is delivered directly to the receiver.
		new MultiReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(later, alarmFor(first).getTriggerAtMs());
		assertEquals(later + 1000, alarmFor(second).getTriggerAtMs());
		// The sticky note has no reminder, so it gets a notification but no alarm.
		assertNull(alarmFor(sticky));
		assertNotNull(shadowOf(notifications).getNotification(Integer.parseInt(sticky.getLastPathSegment())));
	}

	@Test
	public void stickingANoteFromTheEditorPostsItsNotificationAndUnstickingRemovesIt()
	{
		Uri uri = note("Groceries", "bread");
		// A sticky note's notification uses the positive note id.
		int id = Integer.parseInt(uri.getLastPathSegment());
		ActivityController<EditTextNote> controller = Robolectric.buildActivity(EditTextNote.class, new Intent(Intent.ACTION_EDIT, uri).setClass(context, EditTextNote.class)).setup();
		// Lets the editor finish loading the note before the action runs.
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().convertAction.performAction(); // stick / unstick
		Notification notification = shadowOf(notifications).getNotification(id);
		assertEquals("Groceries", shadowOf(notification).getContentTitle().toString());
		assertEquals("bread", shadowOf(notification).getContentText().toString());
		// Tapping the notification edits the note.
		assertEquals(Intent.ACTION_EDIT, shadowOf(notification.contentIntent).getSavedIntent().getAction());

		// A second call to the same action unsticks the note.
		controller.get().convertAction.performAction();
		assertNull(shadowOf(notifications).getNotification(id));
		controller.get().finish();
		// Takes the editor through the rest of its lifecycle, so it does not outlive the test.
		controller.pause().stop().destroy();
	}

	@Test
	public void theQuickNoteNotificationOpensANewTextNote()
	{
		// Mode 0 is MODE_PRIVATE. The preference file is the one PreferenceNames names, not the
		// default file.
		context.getSharedPreferences(unnamed.PreferenceNames.getSharedPreferencesName(context), 0).edit().putBoolean("statusbar_quicknote", true).commit();
		// This action sets the quick-note notification up, as after a reboot.
		new MultiReceiver().onReceive(context, new Intent("de.lorleren.android.noteeverything.setup_after_reboot"));
		// The quick-note notification uses the string resource id as its notification id.
		Notification notification = shadowOf(notifications).getNotification(R.string.quick_note);
		assertEquals(context.getString(R.string.quick_note), shadowOf(notification).getContentTitle().toString());
		PendingIntent open = notification.contentIntent;
		Intent intent = shadowOf(open).getSavedIntent();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals(EditTextNote.class.getName(), intent.getComponent().getClassName());
	}
}
