/*
 * Handles the broadcasts the app sends to itself for reminders, sticky notes, quick notes and
 * setup, and keeps reminder alarms in step with the notes provider. onReceive tests the action
 * against several strings in separate ifs rather than else-ifs, so every branch is checked, and
 * the note URI travels as the intent data. A fired reminder posts a notification, calls
 * ReminderCreator.changeReminder with 0 for the note and schedules repeat alarms through
 * IntentCreator PendingIntents that carry a repeat count. scheduleReminder sets or cancels a
 * note's first alarm. On boot or setup_after_reboot, alarms and sticky notifications are rebuilt
 * from the provider, because the platform does not keep them across a reboot.
 */
package de.lorleren.android.noteeverything;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.lorleren.android.noteeverything.preferences.BackupRestoreFragment;
import de.lorleren.android.noteeverything.preferences.PreferencesActivity;
import de.lorleren.android.noteeverything.ui.reminder.AlarmActivity;
import de.lorleren.android.noteeverything.util.AlarmManagerExtensionKt;
import de.lorleren.android.noteeverything.util.IntentCreator;
import de.lorleren.android.noteeverything.util.NoteSticker;
import de.lorleren.android.noteeverything.widget.QuickNoteHelper;

import java.util.Objects;

import unnamed.ActivityTracker;
import unnamed.ComponentInitializer;
import unnamed.DebugLog;
import unnamed.NotesProviderContract;
import unnamed.PreferenceNames;
import unnamed.PreferencesHelper;

public class MultiReceiver extends BroadcastReceiver {
    /**
     * Schedules the reminder alarm of a note; a time of 0 or less cancels it and removes the
     * reminder group summary notification (id 2147483547) once no other reminder is left in its group.
     */
    public static void scheduleReminder(long time, Context context, Uri uri) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Index for the second pass over the active notifications; it is only used when a summary
        // is found.
        int i = 0;
        if (time > 0L) {
            // The first alarm always uses repeat count 0; onReceive gives repeat alarms counts
            // from 1 up.
            AlarmManagerExtensionKt.scheduleExactAlarmCompat(alarmManager, time, IntentCreator.getReminderPendingIntent(context, uri, 0));
            return;
        }
        // The cancel also uses repeat count 0, the same count as the scheduling path above.
        alarmManager.cancel(IntentCreator.getReminderPendingIntent(context, uri, 0));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // First pass: find the group summary among this app's active notifications and take its
        // group key. If there is no summary, there is nothing to tidy up.
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        int length = activeNotifications.length;
        int index = 0;
        String groupKey;
        while (true) {
            if (index >= length) {
                groupKey = null;
                break;
            }
            StatusBarNotification statusBarNotification = activeNotifications[index];
            if (statusBarNotification.getId() == 2147483547) {
                groupKey = statusBarNotification.getGroupKey();
                break;
            }
            index++;
        }
        // Second pass: count the notifications in that group other than the summary. For example,
        // a summary plus two reminders gives 2 and the summary stays. A summary alone gives 0 and
        // is cancelled, so no empty summary is left behind.
        if (groupKey != null) {
            int total = activeNotifications.length;
            int otherCount = 0;
            for (; i < total; i++) {
                StatusBarNotification statusBarNotification = activeNotifications[i];
                if (groupKey.equals(statusBarNotification.getGroupKey()) && statusBarNotification.getId() != 2147483547) {
                    otherCount++;
                }
            }
            if (otherCount == 0) {
                notificationManager.cancel(2147483547);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ActivityTracker activityTracker = NoteEverythingApp.lifecycleCallbacks;
        ComponentInitializer.initialize(context);
        PreferencesHelper preferencesHelper = new PreferencesHelper(context);
        // data is read once and used by the later branches. The reminder branch reads
        // intent.getData() again itself.
        Uri data = intent.getData();
        String action = intent.getAction();
        Objects.toString(data);
        if ("de.lorleren.android.noteeverything.reminder".equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                // Nothing is posted unless the URI still resolves to a row. A note deleted since
                // scheduling gives an empty cursor, and the cursor is still closed below.
                Cursor query = context.getContentResolver().query(uri, null, null, null, null);
                if (query != null) {
                    if (query.moveToFirst()) {
                        // The analytics event is logged only for the first firing (repeat count
                        // 0), never for repeats. Both settings are stored as strings and parsed,
                        // with defaults of 5 repeats and 60 seconds.
                        if (intent.getIntExtra("reminder_repeats", 0) == 0) {
                            SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getSharedPreferencesName(context), 0);
                            int maxRepeat = Integer.parseInt(sharedPreferences.getString("notification_alarm_max_repeat", "5"));
                            int repeatInterval = Integer.parseInt(sharedPreferences.getString("notification_alarm_repeat_interval", "60"));
                            Bundle bundle = new Bundle();
                            bundle.putInt("max_repeat", maxRepeat);
                            bundle.putInt("repeat_interval", repeatInterval);
                            FirebaseAnalytics.getInstance(context).logEvent("reminder_fired", bundle);
                        }
                        String string = query.getString(query.getColumnIndex("title"));
                        // The note id is the URI's last path segment, e.g. ".../42" gives 42. It
                        // is the request code of the content PendingIntent, so each note opens its
                        // own AlarmActivity intent. Negated to -42, it becomes the notification
                        // id, which keeps it apart from the positive summary id.
                        int noteId = Integer.parseInt(uri.getLastPathSegment());
                        Intent alarmIntent = new Intent(context, AlarmActivity.class);
                        alarmIntent.setData(uri);
                        PendingIntent activity = PendingIntent.getActivity(context, noteId, alarmIntent, 67108864);
                        // Dismissing the notification sends clear_notification back to this
                        // receiver, which cancels the note's alarm with repeat count 0.
                        Intent clearIntent = new Intent(context, MultiReceiver.class);
                        clearIntent.setAction("de.lorleren.android.noteeverything.reminder.clear_notification");
                        clearIntent.setData(uri);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "de.lorleren.android.noteeverything.reminder");
                        notificationBuilder.setSmallIcon(R.drawable.ic_notification_reminder_icon);
                        notificationBuilder.setContentTitle(context.getText(R.string.reminder_title));
                        notificationBuilder.setContentText(string);
                        // Auto-cancel is off, so tapping opens AlarmActivity but leaves the
                        // notification shown.
                        notificationBuilder.setAutoCancel(false);
                        notificationBuilder.setContentIntent(activity);
                        notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, clearIntent, 167772160));
                        NotificationCompat.Builder summaryBuilder;
                        // With grouping on (the default), every reminder joins the group
                        // "reminders" and a summary with the fixed id is posted or replaced each
                        // time. With grouping off, each note gets a group named after its id and
                        // no summary is built.
                        if (context.getSharedPreferences(PreferenceNames.getSharedPreferencesName(context), 0).getBoolean("group_reminder_notifications", true)) {
                            notificationBuilder.setGroup("reminders");
                            // Summary notification shown for the group of reminders
                            summaryBuilder = new NotificationCompat.Builder(context, "de.lorleren.android.noteeverything.reminder");
                            summaryBuilder.setSmallIcon(R.drawable.ic_notification_reminder_icon);
                            summaryBuilder.setContentTitle(context.getText(R.string.reminder_title));
                            summaryBuilder.setContentText(context.getString(R.string.reminder_group_text));
                            summaryBuilder.setGroup("reminders");
                            summaryBuilder.setGroupSummary(true);
                        } else {
                            notificationBuilder.setGroup("reminder-" + noteId);
                            summaryBuilder = null;
                        }
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Firing again for the same note replaces its earlier notification,
                        // because the id depends only on the note.
                        notificationManager.notify(noteId * -1, notificationBuilder.build());
                        if (summaryBuilder != null) {
                            notificationManager.notify(2147483547, summaryBuilder.build());
                        }
                        // Called with time 0 before the repeat below is scheduled; further firings
                        // then come only from the repeat chain carried in the intent extras.
                        ReminderCreator.changeReminder(context, uri, 0L);
                        Uri reminderUri = intent.getData();
                        if (reminderUri != null) {
                            // Schedule the next repetition until the configured maximum is reached
                            int nextRepeat = intent.getIntExtra("reminder_repeats", 0) + 1;
                            SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getSharedPreferencesName(context), 0);
                            int maxRepeat = Integer.parseInt(sharedPreferences.getString("notification_alarm_max_repeat", "5"));
                            int repeatInterval = Integer.parseInt(sharedPreferences.getString("notification_alarm_repeat_interval", "60"));
                            if (nextRepeat < maxRepeat) {
                                long triggerAt = repeatInterval * 1000L + System.currentTimeMillis();
                                AlarmManagerExtensionKt.scheduleExactAlarmCompat((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), triggerAt, IntentCreator.getReminderPendingIntent(context, reminderUri, nextRepeat));
                            }
                        }
                    }
                    // Closes the cursor whether or not it had a row.
                    query.close();
                }
            }
        }
        if ("de.lorleren.android.noteeverything.change_reminder".equals(action)) {
            // The default of -1 marks a missing extra. 0 passes the check and is forwarded; only
            // negative values are ignored.
            long longExtra = intent.getLongExtra("reminder_time", -1L);
            if (data != null && longExtra > -1L) {
                ReminderCreator.changeReminder(context, data, longExtra);
            }
        }
        // Cancels only the alarm with repeat count 0 for this note.
        if ("de.lorleren.android.noteeverything.reminder.clear_notification".equals(action) && intent.getData() != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(IntentCreator.getReminderPendingIntent(context, intent.getData(), 0));
        }
        // Pro only. The projection fixes the column order, so index 0 is reminder and index 1 is
        // sticked.
        if ("de.lorleren.android.noteeverything.setup_note".equals(action) && preferencesHelper.isPro()) {
            Cursor noteQuery = context.getContentResolver().query(data, new String[]{"reminder", "sticked"}, null, null, null);
            if (noteQuery != null && noteQuery.moveToFirst()) {
                long reminder = noteQuery.getLong(0);
                // Only a stored value of 1 sticks the note; any other value unsticks it.
                int sticked = noteQuery.getInt(1) == 1 ? 1 : 0;
                // A reminder of 0 or less takes the cancel path in scheduleReminder.
                scheduleReminder(reminder, context, data);
                if (sticked != 0) {
                    NoteSticker.stickNote(context, data, true);
                } else {
                    NoteSticker.unstickNote(context, data, true);
                }
            }
            if (noteQuery != null) {
                noteQuery.close();
            }
        }
        // Runs on device boot, and also when NoteEverything sends setup_after_reboot after the
        // app's version code rises.
        if ("de.lorleren.android.noteeverything.setup_after_reboot".equals(action) || "android.intent.action.BOOT_COMPLETED".equals(action)) {
            DebugLog.log("Setup after boot");
            SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getSharedPreferencesName(context), 0);
            // The quick note is re-posted only if the status-bar quick note setting is on.
            if (sharedPreferences.getBoolean("statusbar_quicknote", false)) {
                QuickNoteHelper.stickQuickNote(context, sharedPreferences);
            }
            // Only notes with a reminder above 0 are rescheduled. Each note's URI is rebuilt from
            // CONTENT_URI and its _id.
            Cursor reminderQuery = context.getContentResolver().query(NotesProviderContract.CONTENT_URI, null, "reminder > ?", new String[]{"0"}, null);
            if (reminderQuery != null) {
                while (reminderQuery.moveToNext()) {
                    scheduleReminder(reminderQuery.getLong(reminderQuery.getColumnIndex("reminder")), context, ContentUris.withAppendedId(NotesProviderContract.CONTENT_URI, reminderQuery.getLong(reminderQuery.getColumnIndex("_id"))));
                }
                reminderQuery.close();
            }
            // Each note flagged as sticked is shown again.
            Cursor stickyQuery = context.getContentResolver().query(NotesProviderContract.CONTENT_URI, null, "sticked=?", new String[]{"1"}, null);
            if (stickyQuery != null) {
                while (stickyQuery.moveToNext()) {
                    long noteId = stickyQuery.getLong(stickyQuery.getColumnIndex("_id"));
                    NoteSticker.stickNote(context, ContentUris.withAppendedId(NotesProviderContract.CONTENT_URI, noteId), true);
                }
                stickyQuery.close();
            }
        }
        // Pro only. Opens the backup and restore screen through a settings deep link and copies
        // the action onto it.
        if ("de.lorleren.android.noteeverything.start_restore_activity".equals(action) && preferencesHelper.isPro()) {
            int defaultResult = PreferencesActivity.defaultResult;
            Intent restoreIntent = PreferencesActivity.Companion.createDeeplinkIntent(context, BackupRestoreFragment.class);
            restoreIntent.setAction("de.lorleren.android.noteeverything.start_restore_activity");
            restoreIntent.addFlags(268435456);
            context.startActivity(restoreIntent);
        }
        // A dismissed sticky note is stuck again, so it stays visible until it is unstuck
        // elsewhere.
        if ("de.lorleren.android.noteeverything.sticky_deleted".equals(action) && data != null) {
            NoteSticker.stickNote(context, data, true);
        }
        if ("de.lorleren.android.noteeverything.quick_note_deleted".equals(action) && data != null) {
            // A dismissed quick note is re-posted without checking the statusbar_quicknote
            // setting.
            QuickNoteHelper.stickQuickNote(context, context.getSharedPreferences(PreferenceNames.getSharedPreferencesName(context), 0));
        }
    }
}
