/*
 * Static helpers for a note app. One sizes a flow's buffer. Two build the quick-note notification
 * and the home-screen widget from the same quicknote_folder preference and insert-text-note
 * intent. Two pick a security provider and wrap a key in an AES-CMAC primitive that falls back to
 * a software implementation. No helper keeps state between calls, and the provider names form a
 * fixed array searched in order.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import de.lorleren.android.noteeverything.EditPaintNote;
import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.MultiReceiver;
import de.lorleren.android.noteeverything.NoteEverything;
import de.lorleren.android.noteeverything.RecordVoiceNote;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Mac;

public abstract class QuickNoteHelper implements MacPrimitive {
   public static final String[] PROVIDER_NAMES = new String[]{"AndroidOpenSSL", "GmsCore_OpenSSL", "Conscrypt"};

   /**
    * Accepts any non-negative capacity or -2 or -1, and rejects anything else. Sizes other than -1
    * suspend the producer on overflow. A FusedFlow is fused in place rather than wrapped again.
    */
   public static DataFlow withBuffer(DataFlow flow, int capacity) {
      if (capacity < 0 && capacity != -2 && capacity != -1) {
         ErrorHelper.throwIllegalArgument(ExceptionFactory.message(capacity, "Buffer size should be non-negative, BUFFERED, or CONFLATED, but was "));
         return null;
      }

      OverflowPolicy suspend = OverflowPolicy.SUSPEND;
      OverflowPolicy overflow;
      // CONFLATED becomes a zero-size buffer that drops the oldest value
      if (capacity == -1) {
         capacity = 0;
         overflow = OverflowPolicy.DROP_OLDEST;
      } else {
         overflow = suspend;
      }

      if (flow instanceof FusedFlow) {
         return FlowFusion.fuse((FusedFlow)flow, null, capacity, overflow, 1);
      }

      // Both masks evaluate to zero, so capacity and overflow pass unchanged into the new
      // BufferedFlow with the empty context.
      capacity = (2 & 4) != 0 ? -3 : capacity;
      return new BufferedFlow(flow, EmptyTaskContext.INSTANCE, capacity, (2 & 8) == 0 ? overflow : suspend);
   }

   public static void showQuickNoteNotification(Context context, SharedPreferences preferences) {
      String folder = preferences.getString("quicknote_folder", null);
      Intent intent = new Intent();
      intent.setAction("android.intent.action.INSERT");
      intent.setClass(context, EditTextNote.class);
      if (folder != null) {
         intent.putExtra("folder", folder);
      }

      intent.setFlags(268435456);
      // PendingIntent identity ignores extras, so the existing one for this intent is cancelled
      // and recreated to carry the current folder.
      PendingIntent previous = PendingIntent.getActivity(context, 0, intent, 67108864);
      previous.cancel();
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 67108864);
      NotificationManager manager = (NotificationManager)context.getSystemService("notification");
      NotificationBuilder builder = new NotificationBuilder(context, "com.example.android.noteeverything.stickies");
      String folderTitle = TextResolver.folderTitle(context, folder);
      builder.setContentTitle(context.getText(2131755923));
      builder.setContentText(folderTitle);
      builder.showWhen = false;
      builder.colorized = true;
      builder.priority = -2;
      Notification notification = builder.notification;
      notification.icon = 2131231019;
      builder.setFlag(2, true);
      builder.setFlag(16, false);
      // The fixed data URI becomes part of this delete PendingIntent's identity.
      Intent deleteIntent = new Intent(context, MultiReceiver.class);
      deleteIntent.setAction("com.example.android.noteeverything.quick_note_deleted");
      deleteIntent.setData(Uri.parse("content://dummy/quicknote"));
      notification.deleteIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, 67108864);
      builder.contentIntent = contentIntent;
      // The notification id equals the title resource id, so each call replaces the single
      // quick-note notification instead of adding another.
      manager.notify(2131755923, builder.build());
   }

   /**
    * A null manager is looked up from the context. For each widget id, one Intent object is
    * changed step by step into four launch targets: text note, voice note with
    * instant_start_record, paint note and the main screen.
    */
   public static void updateWidgets(Context context, AppWidgetManager manager, int[] widgetIds) {
      if (manager == null) {
         manager = AppWidgetManager.getInstance(context);
      }

      for(int index = 0; index < widgetIds.length; ++index) {
         int widgetId = widgetIds[index];
         RemoteViews views = new RemoteViews(context.getPackageName(), 2131493057);
         views.setTextViewText(2131296411, context.getText(2131755923));
         String folder = PreferenceManager.getDefaultSharedPreferences(context).getString("quicknote_folder", null);
         Intent intent = new Intent();
         intent.setAction("android.intent.action.INSERT");
         intent.setClass(context, EditTextNote.class);
         if (folder != null) {
            intent.putExtra("folder", folder);
         }

         // All four PendingIntents use request code 0, so each gets a new URI from randomWidgetUri
         // to keep them separate; data, unlike extras, is part of PendingIntent identity.
         intent.setData(NoteShortcuts.randomWidgetUri());
         views.setOnClickPendingIntent(2131296411, PendingIntent.getActivity(context, 0, intent, 67108864));
         intent.setClass(context, RecordVoiceNote.class);
         intent.putExtra("instant_start_record", true);
         intent.setData(NoteShortcuts.randomWidgetUri());
         views.setOnClickPendingIntent(2131296436, PendingIntent.getActivity(context, 0, intent, 67108864));
         intent.setClass(context, EditPaintNote.class);
         // Removed so that the paint note does not inherit the instant recording flag.
         intent.removeExtra("instant_start_record");
         intent.setData(NoteShortcuts.randomWidgetUri());
         PendingIntent.getActivity(context, 0, intent, 67108864);
         views.setOnClickPendingIntent(2131296413, PendingIntent.getActivity(context, 0, intent, 67108864));
         intent.setAction("android.intent.action.MAIN");
         intent.addCategory("android.intent.category.DEFAULT");
         intent.setClass(context, NoteEverything.class);
         intent.removeExtra("instant_start_record");
         intent.setData(NoteShortcuts.randomWidgetUri());
         PendingIntent.getActivity(context, 0, intent, 67108864);
         views.setOnClickPendingIntent(2131296605, PendingIntent.getActivity(context, 0, intent, 67108864));
         BaseBundle options = manager.getAppWidgetOptions(widgetId);
         // Without options the width defaults to 72, which hides the paint-note button; the button
         // is shown only when the minimum width exceeds 190.
         int minWidth = options != null ? options.getInt("appWidgetMinWidth") : 72;
         if (minWidth > 190) {
            views.setViewVisibility(2131296413, 0);
         } else {
            views.setViewVisibility(2131296413, 8);
         }

         manager.updateAppWidget(widgetId, views);
      }

   }

   /**
    * Returns the first installed provider in PROVIDER_NAMES order, or null if none of the three is
    * installed.
    */
   public static Provider findSecurityProvider() {
      for(int index = 0; index < 3; ++index) {
         Provider provider = Security.getProvider(PROVIDER_NAMES[index]);
         if (provider != null) {
            return provider;
         }
      }

      return null;
   }

   public static MacPrimitive createMacPrimitive(MacKey key) {
      ValueHolder holder = key.keyHolder;
      SoftwareMac fallback = new SoftwareMac(((KeyBytes)holder.value).toBytes());

      // Falls back to the software MAC when no provider offers AES-CMAC
      try {
         Provider provider = findSecurityProvider();
         if (provider == null) {
            throw new GeneralSecurityException("Conscrypt not available");
         }

         // Used only as a probe. A provider without AESCMAC throws NoSuchAlgorithmException, which
         // is a GeneralSecurityException, so control reaches the catch just as in the
         // missing-provider case.
         Mac.getInstance("AESCMAC", provider);
         ProviderMac providerMac = new ProviderMac(((KeyBytes)holder.value).toBytes(), provider);
         // On success, the software and provider MACs are combined in one ProviderMac built with
         // kind 1.
         return new ProviderMac(fallback, providerMac, (byte)1);
      } catch (GeneralSecurityException e) {
         return fallback;
      }
   }
}
