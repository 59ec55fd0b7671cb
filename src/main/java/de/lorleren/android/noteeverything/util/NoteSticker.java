/*
 * Shows a note as an ongoing status bar notification and removes it again, keeping the note's
 * "sticked" column in step unless the caller asks for display only. stickNote optionally writes
 * sticked=1, rereads the row and, only if the stored flag is non-zero, builds the notification
 * with a shortened body or a type label. The note id taken from the uri's second path segment
 * serves as the notification id for both posting and cancelling. Depending on a preference the
 * notification joins a shared group with a summary or gets a group of its own. unstickNote clears
 * the flag, cancels the note's notification and lets NotificationHelper remove the summary.
 */
package de.lorleren.android.noteeverything.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.markdown.InlineMarkdown;

/**
 * This class stickes a note on the screen using a status bar notification.
 * 
 */
public class NoteSticker {

    /**
     * Sticks a note.
     * 
     * @see #stickNote(Context, Uri, boolean)
     */
    public static void stickNote(final Context ctx, final Uri uri) {
        // The short form also writes the sticked flag before showing the notification.
        stickNote(ctx, uri, false);
    }

    /**
     * Adds a status bar notification for the given note.
     * 
     * @param ctx
     *            Context
     * @param uri
     *            Uri of the note which stick to be on
     * @param onlyForDisplay
     *            <code>true</code> to skip marking the note as sticked in the database
     */
    public static void stickNote(final Context ctx, final Uri uri, boolean onlyForDisplay) {
        if (uri == null) {
            return;
        }

        // The flag is written before the query, so the check below sees it as set. With
        // onlyForDisplay the notification appears only if the stored flag is already non-zero.
        if (!onlyForDisplay) {
            ContentValues values = new ContentValues();
            values.put("sticked", 1);

            ctx.getContentResolver().update(uri, values, null, null);
        }

        Cursor note = ctx.getContentResolver().query(uri, null, null, null, null);
        if (note != null && note.moveToFirst()) {
            int titleIndex = note.getColumnIndex("title");
            int bodyIndex = note.getColumnIndex("body");
            int stickedIndex = note.getColumnIndex("sticked");

            String title = note.getString(titleIndex);
            String body = note.getString(bodyIndex);

            // A note whose stored flag is 0 gets no notification; the cursor is then closed at the
            // end of the method.
            if (note.getInt(stickedIndex) != 0) {
                int typeIndex = note.getColumnIndex("type");
                int type = note.getInt(typeIndex);

                int imageRessource = 0;

                // Markdown is stripped first so the 50-character cut counts the stripped text;
                // e.g. a 120-character body becomes its first 50 characters plus "...", 53
                // characters in total.
                body = InlineMarkdown.stripIfEnabled(ctx, body);
                if (body.length() > 50) {
                    body = body.substring(0, 50) + "...";
                }

                // The cursor is closed here once all columns are read; the check at the end of the
                // method closes it on the paths that skip this line.
                note.close();
                // Text, audio and photo notes show their shortened body; paint, gallery, video and
                // both checklist types replace it with a fixed label.
                switch (type) {
                    case 0: // text
                        imageRessource = R.drawable.ic_36_note_text;
                        break;
                    case 2: // paint
                        imageRessource = R.drawable.ic_36_note_paint;
                        body = ctx.getText(R.string.paintnote).toString();
                        break;
                    case 1: // audio
                        imageRessource = R.drawable.ic_36_note_voice;
                        break;
                    case 6: // gallery
                        imageRessource = R.drawable.ic_36_note_gallery;
                        body = ctx.getText(R.string.gallerynote).toString();
                        break;
                    case 3: // photo
                        imageRessource = R.drawable.ic_36_note_photo;
                        break;
                    case 8: // video
                        imageRessource = R.drawable.ic_36_note_video;
                        body = ctx.getText(R.string.videonote).toString();
                        break;
                    case 4: // checklist
                        imageRessource = R.drawable.ic_36_note_checklist;
                        body = ctx.getText(R.string.checklistnote).toString();
                        break;
                    case 5: // durable checklist
                        imageRessource = R.drawable.ic_36_note_durablechecklist;
                        body = ctx.getText(R.string.durablechecklistnote).toString();
                        break;
                }

                // Add the Notification
                NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent pendingIntent = IntentCreator.getStickerPendingIntent(ctx, uri);

                // Ongoing and not auto-cancelled, so tapping the notification opens the note
                // without removing it; the delete intent is what the system fires if the
                // notification is dismissed.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx,
                        NotificationHelper.NOTIFICATION_CHANNEL_STICKIES_ID)
                                .setContentTitle(title) //
                                .setContentText(body) //
                                .setSmallIcon(R.drawable.ic_notification_app_icon) //
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT) //
                                .setAutoCancel(false) //
                                .setOngoing(true) //
                                .setDeleteIntent(IntentCreator.getStickerDeletedPendingIntent(ctx, uri)) //
                                .setContentIntent(pendingIntent);

                NotificationCompat.Builder summaryNotificationBuilder = null;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                // Grouping is on unless the preference has been turned off.
                boolean group = prefs.getBoolean("group_stickies_notifications", true);

                if (group) {
                    notificationBuilder.setGroup(NotificationHelper.GROUP_KEY_STICKIES);

                    summaryNotificationBuilder = new NotificationCompat.Builder(ctx,
                            NotificationHelper.NOTIFICATION_CHANNEL_STICKIES_ID) //
                                    .setContentTitle(ctx.getText(R.string.notification_channel_stickies)) //
                                    .setContentText(ctx.getText(R.string.stickies_notification_group_text)) //
                                    .setSmallIcon(R.drawable.ic_notification_app_icon)
                                    .setGroup(NotificationHelper.GROUP_KEY_STICKIES).setGroupSummary(true);
                } else {
                    // Without grouping each note gets its own group key, "sticky-" plus the note
                    // id, so the notifications are not bundled together.
                    notificationBuilder.setGroup("sticky-" + uri.getPathSegments().get(1));
                }

                // The second path segment must parse as an int, e.g. a segment "42" gives
                // notification id 42. Posting again for the same note replaces its notification
                // instead of adding one.
                nm.notify(Integer.parseInt(uri.getPathSegments().get(1)), notificationBuilder.build());

                if (summaryNotificationBuilder != null) {
                    // The summary always reuses one fixed id, so repeated posting updates a single
                    // summary.
                    nm.notify(NotificationHelper.GROUP_SUMMARY_NOTIFICATION_ID_STICKIES,
                            summaryNotificationBuilder.build());
                }
            }
        }
        if (note != null && !note.isClosed()) {
            note.close();
        }
    }

    public static void unstickNote(final Context ctx, final Uri uri) {
        unstickNote(ctx, uri, false);
    }

    /**
     * Clears the flag unless onlyForDisplay is set, then cancels the note's notification using the
     * same id derivation as stickNote, so the two must stay aligned.
     */
    public static void unstickNote(final Context ctx, final Uri uri, boolean onlyForDisplay) {
        if (!onlyForDisplay) {
            ContentValues values = new ContentValues();
            values.put("sticked", 0);

            ctx.getContentResolver().update(uri, values, null, null);
        }

        // remove the shown status bar notification
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(Integer.parseInt(uri.getPathSegments().get(1)));

        // The summary is cancelled only when NotificationHelper finds no other active notification
        // in its group.
        new NotificationHelper(ctx)
                .cancelSummaryNotificationIfNeeded(NotificationHelper.GROUP_SUMMARY_NOTIFICATION_ID_STICKIES);
    }
}
