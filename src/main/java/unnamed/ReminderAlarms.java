package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.lorleren.android.noteeverything.util.NotificationHelper;

/**
 * Clears a note's reminder, as ReminderCreator.changeReminder(context, noteUri, 0) does: the
 * note's reminder column goes to 0, the alarm is cancelled and the reminders' group summary goes
 * once no reminder is left.
 */
public final class ReminderAlarms {

    /** The broadcast that fires a reminder, as IntentCreator.getReminderPendingIntent makes it. */
    public static final String ACTION_REMINDER = "de.lorleren.android.noteeverything.reminder";
    public static final String REMINDER_RECEIVER = "de.lorleren.android.noteeverything.MultiReceiver";

    private ReminderAlarms() {
    }

    public static void cancel(Context context, Uri noteUri) {
        ContentValues values = new ContentValues();
        values.put("reminder", 0L);
        context.getContentResolver().update(noteUri, values, null, null);

        // Equal (Intent.filterEquals) to the intent the alarm was set with: same action, data
        // and receiver; extras do not count.
        Intent intent = new Intent(ACTION_REMINDER, noteUri).setClassName(context, REMINDER_RECEIVER);
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarm != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
            alarm.cancel();
        }
        new NotificationHelper(context)
                .cancelSummaryNotificationIfNeeded(NotificationHelper.GROUP_SUMMARY_NOTIFICATION_ID_REMINDER);
    }
}
