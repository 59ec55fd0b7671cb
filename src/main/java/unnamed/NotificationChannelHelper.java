/*
 * Creates the app's four notification channels and checks through the NotificationManager whether
 * they are usable. From API 26 each check reads the stored channel, and a missing channel or one
 * with importance 0 counts as switched off; below API 26 every channel check returns true.
 * openChannelSettings sends the user to the reminder channel's settings page, or to the app
 * details page on older systems. The checks report false for any channel that createChannels has
 * not yet made.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import de.lorleren.android.noteeverything.R;

public final class NotificationChannelHelper {

   public final Context context;
   public final NotificationManager notificationManager;


   public NotificationChannelHelper(Context context) {
      this.context = context;
      // The manager is looked up once here and reused by every channel call.
      NotificationManager manager = (NotificationManager)context.getSystemService("notification");
      this.notificationManager = manager;
   }

   public static void openChannelSettings(Context context) {
      Intent intent = new Intent();
      intent.addFlags(268435456);
      int sdk = Build.VERSION.SDK_INT;
      // From API 26 the page opens at the reminder channel; older systems have no channel
      // settings, so the app details page is shown instead.
      if(sdk >= 26) {
         String packageName = context.getPackageName();
         intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
         intent.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
         intent.putExtra("android.provider.extra.CHANNEL_ID", "de.lorleren.android.noteeverything.reminder");
      } else {
         String packageName = context.getPackageName();
         Uri uri = Uri.fromParts("package", packageName, null);
         intent.setData(uri);
         intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      }

      context.startActivity(intent);
   }

   public final boolean isServiceChannelEnabled() {
      int sdk = Build.VERSION.SDK_INT;
      if(sdk >= 26) {
         NotificationManager manager = this.notificationManager;
         NotificationChannel channel = manager.getNotificationChannel("de.lorleren.android.noteeverything.service_status");
         // A missing channel and a channel at importance 0 both report false.
         if(channel == null || channel.getImportance() == 0) {
            return false;
         }
      }

      return true;
   }

   /** From API 33 notifications need the POST_NOTIFICATIONS permission; before, they are allowed. */
   public final boolean isNotificationPermissionAllowed() {
      return Build.VERSION.SDK_INT < 33
              || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
   }

   /** Sticky notes and the service status both need their channel switched on. */
   public final boolean isNotificationChannelAllowed() {
      // Only the stickies and service-status channels are checked; the reminder channel and the
      // plain service channel play no part.
      return isStickiesChannelEnabled() && isServiceChannelEnabled();
   }

   public final boolean isStickiesChannelEnabled() {
      int sdk = Build.VERSION.SDK_INT;
      if(sdk >= 26) {
         NotificationManager manager = this.notificationManager;
         NotificationChannel channel = manager.getNotificationChannel("de.lorleren.android.noteeverything.stickies");
         if(channel == null || channel.getImportance() == 0) {
            return false;
         }
      }

      return true;
   }

   public final void createChannels() {
      int sdk = Build.VERSION.SDK_INT;
      // Before API 26 nothing is created, since channels do not exist there.
      if(sdk >= 26) {
         Guard.check();
         Context context = this.context;
         String serviceName = context.getString(R.string.notification_channel_service);
         // Importance rises from 2 for both service channels to 3 for stickies and 4 for
         // reminders; only the reminder channel vibrates, and the stickies channel has its sound
         // cleared.
         NotificationChannel serviceChannel = new NotificationChannel("de.lorleren.android.noteeverything.service", serviceName, 2);
         serviceChannel.enableVibration(false);
         String serviceDescription = context.getString(R.string.notification_channel_service_description);
         serviceChannel.setDescription(serviceDescription);
         NotificationManager manager = this.notificationManager;
         // For a channel ID that already exists, the platform keeps the user's current importance
         // and vibration, so changes to those values here do not reach existing installs.
         manager.createNotificationChannel(serviceChannel);
         Guard.check();
         String statusName = context.getString(R.string.notification_channel_service_status);
         NotificationChannel statusChannel = new NotificationChannel("de.lorleren.android.noteeverything.service_status", statusName, 2);
         statusChannel.enableVibration(false);
         String statusDescription = context.getString(R.string.notification_channel_service_status_description);
         statusChannel.setDescription(statusDescription);
         manager.createNotificationChannel(statusChannel);
         Guard.check();
         String stickiesName = context.getString(R.string.notification_channel_stickies);
         NotificationChannel stickiesChannel = new NotificationChannel("de.lorleren.android.noteeverything.stickies", stickiesName, 3);
         stickiesChannel.enableVibration(false);
         stickiesChannel.setSound(null, null);
         String stickiesDescription = context.getString(R.string.notification_channel_stickies_description);
         stickiesChannel.setDescription(stickiesDescription);
         manager.createNotificationChannel(stickiesChannel);
         Guard.check();
         String reminderName = context.getString(R.string.notification_channel_reminder);
         NotificationChannel reminderChannel = new NotificationChannel("de.lorleren.android.noteeverything.reminder", reminderName, 4);
         reminderChannel.enableVibration(true);
         String reminderDescription = context.getString(R.string.notification_channel_reminder_description);
         reminderChannel.setDescription(reminderDescription);
         manager.createNotificationChannel(reminderChannel);
      }
   }

   public final boolean isReminderVibrating() {
      int sdk = Build.VERSION.SDK_INT;
      if(sdk >= 26) {
         NotificationManager manager = this.notificationManager;
         NotificationChannel channel = manager.getNotificationChannel("de.lorleren.android.noteeverything.reminder");
         // Reads the reminder channel's current vibration setting, which the user can change in
         // system settings; before API 26 the answer is always true.
         if(!channel.shouldVibrate()) {
            return false;
         }
      }

      return true;
   }
}
