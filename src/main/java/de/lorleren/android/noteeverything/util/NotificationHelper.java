/*
 * Holds the notification channel and group identifiers shared by the app's notification code and
 * wraps NotificationManager for them. createNotificationChannels registers four channels on
 * Android O and later. The are…Enabled checks read app-wide and per-channel state and return true
 * on versions that lack the queried feature. openNotificationChannelSettings sends the user to the
 * channel or app settings screen, and cancelSummaryNotificationIfNeeded scans active notifications
 * to decide whether a group summary is still needed. An instance keeps the context and manager
 * obtained in its constructor.
 */
package de.lorleren.android.noteeverything.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import de.lorleren.android.noteeverything.R;

public class NotificationHelper {

    /**
     * Notification channel for the note service.
     */
    public static final String NOTIFICATION_CHANNEL_SERVICE_ID = "de.lorleren.android.noteeverything.service";
    /**
     * The system keeps channels by id once created, so a changed id creates a separate channel
     * rather than renaming the old one.
     */
    public static final String NOTIFICATION_CHANNEL_SERVICE_STATUS_ID = "de.lorleren.android.noteeverything.service_status";
    /**
     * Notification channel for reminders.
     */
    public static final String NOTIFICATION_CHANNEL_REMINDER = "de.lorleren.android.noteeverything.reminder";
    /**
     * Notification channel for sticked notes.
     */
    public static final String NOTIFICATION_CHANNEL_STICKIES_ID = "de.lorleren.android.noteeverything.stickies";

    /**
     * key used to combine different notifications to a group
     */
    public static final String GROUP_KEY_STICKIES = "stickies";
    public static final String GROUP_KEY_REMINDERS = "reminders";
    /**
     * Fixed ids for group summary notifications; NoteSticker posts and cancels the stickies
     * summary under this id, so it must not equal a note id used as a notification id.
     */
    public static final int GROUP_SUMMARY_NOTIFICATION_ID_STICKIES = 2147483546;
    public static final int GROUP_SUMMARY_NOTIFICATION_ID_REMINDER = 2147483547;

    Context ctx;
    NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        ctx = context;
        notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * True when the platform has notification channels (API 26 and later), where sound and
     * vibration are configured per channel.
     */
    public static boolean isNotificationChannelSystem() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public void createNotificationChannels() {
        // Creating a channel that already exists only updates its name and description, so this
        // can run on every start without resetting user choices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannels
            NotificationChannel mChannelService = new NotificationChannel(NotificationHelper.NOTIFICATION_CHANNEL_SERVICE_ID,
                    ctx.getString(R.string.notification_channel_service), NotificationManager.IMPORTANCE_LOW);
            mChannelService.enableVibration(false);
            mChannelService.setDescription(ctx.getString(R.string.notification_channel_service_description));
            notificationManager.createNotificationChannel(mChannelService);

            NotificationChannel mChannelStatus = new NotificationChannel(NotificationHelper.NOTIFICATION_CHANNEL_SERVICE_STATUS_ID,
                    ctx.getString(R.string.notification_channel_service_status), NotificationManager.IMPORTANCE_LOW);
            mChannelStatus.enableVibration(false);
            mChannelStatus.setDescription(ctx.getString(R.string.notification_channel_service_status_description));
            notificationManager.createNotificationChannel(mChannelStatus);

            NotificationChannel mChannelSticky = new NotificationChannel(NotificationHelper.NOTIFICATION_CHANNEL_STICKIES_ID,
                    ctx.getString(R.string.notification_channel_stickies), NotificationManager.IMPORTANCE_DEFAULT);
            // Stickies use default importance but no sound or vibration, so posting or refreshing
            // a sticky note is silent.
            mChannelSticky.enableVibration(false);
            mChannelSticky.setSound(null, null);
            mChannelSticky.setDescription(ctx.getString(R.string.notification_channel_stickies_description));
            notificationManager.createNotificationChannel(mChannelSticky);

            NotificationChannel mChannelReminder = new NotificationChannel(NotificationHelper.NOTIFICATION_CHANNEL_REMINDER,
                    ctx.getString(R.string.notification_channel_reminder), NotificationManager.IMPORTANCE_HIGH);
            mChannelReminder.enableVibration(true);
            mChannelReminder.setDescription(ctx.getString(R.string.notification_channel_reminder_description));
            notificationManager.createNotificationChannel(mChannelReminder);
        }
    }

    public boolean areOverallNotificationsEnabled() {
        // The app-wide check is queried only from API 33; below that the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= 33) {
            return notificationManager.areNotificationsEnabled();
        } else {
            return true;
        }
    }

    public boolean areServiceStatusNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NotificationHelper.NOTIFICATION_CHANNEL_SERVICE_STATUS_ID);

            // A missing channel counts as disabled, as does one the user set to IMPORTANCE_NONE.
            return notificationChannel != null && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return true;
        }
    }

    public boolean areStickiesNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NotificationHelper.NOTIFICATION_CHANNEL_STICKIES_ID);

            return notificationChannel != null && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return true;
        }
    }

    public boolean areAllNotificationsEnabled() {
        // True only if the app-wide switch and both the service status and stickies channels are
        // on; the service and reminder channels are not checked.
        return areOverallNotificationsEnabled()
                && areServiceStatusNotificationsEnabled()
                && areStickiesNotificationsEnabled();
    }

    public static void openNotificationChannelSettings(Context context, String channelId) {
        Intent intent = new Intent();
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On O and later the settings page of the given channel is opened; earlier versions have
        // no channel screen, so the app details page is opened and channelId is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        } else {
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }

        context.startActivity(intent);
    }

    public boolean isChannelVibrating(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // getNotificationChannel returns null for an id that was never created, so channelId
            // is expected to be one registered in createNotificationChannels.
            return notificationManager.getNotificationChannel(channelId).shouldVibrate();
        } else {
            return true;
        }
    }

    /**
     * Takes the summary notification id, finds that summary's group key among the active
     * notifications, and cancels the summary when no other active notification shares the key. If
     * the summary is not showing, nothing is done. Example: when the stickies summary is the only
     * active member of its group, countInGroup stays 0 and the summary is cancelled.
     */
    public void cancelSummaryNotificationIfNeeded(int notificationType) {
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();

        // find notification which needs the summary
        String groupKeyToSearch = null;

        for (StatusBarNotification oneNotification : notifications) {
            if (oneNotification.getId() == notificationType) {
                groupKeyToSearch = oneNotification.getGroupKey();

                break;
            }
        }

        if (groupKeyToSearch != null) {
            // count notifications in same group - if none is left, delete the summary notification
            int countInGroup = 0;
            for (StatusBarNotification notificationInList : notifications) {
                // The summary itself is left out of the count by its id.
                if (groupKeyToSearch.equals(notificationInList.getGroupKey()) && notificationInList.getId() != notificationType) {
                    countInGroup++;
                }
            }

            if (countInGroup == 0) {
                notificationManager.cancel(notificationType);
            }
        }
    }
}
