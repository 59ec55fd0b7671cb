/*
 * Reads a note row through the content resolver and hands its title and body to other apps: a
 * system app picker via ACTION_SEND, the clipboard, a calendar edit screen, or the print preview
 * for PDF output. getSendDialog maps the chosen list row to a send mode and dispatches to
 * sendNote, sendToCalendarDialog or sendNoteAsPdf. sendToCalendarDialog collects the calendar edit
 * activities that exist on the device, then launches the only one or asks the user to pick.
 * Checklist notes (type 4 and 5) have their body rebuilt from their item rows by
 * getChecklistBodyRepresentation before sending, using the note's own sort order or a preference
 * fallback. When no target activity can be started, a short toast is shown.
 */
package de.lorleren.android.noteeverything.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.ClipboardManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import unnamed.PreferencesHelper;
import de.lorleren.android.noteeverything.ProHintDialog;

import de.lorleren.android.noteeverything.ui.printing.PrintingActivity;
import de.lorleren.android.noteeverything.EditDurableChecklistNote;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.ChecklistItem;

import java.util.ArrayList;

/**
 * This class sends a note via various ways.
 * 
 */
public class NoteSender {

    /**
     * Send modes passed to sendNote and used as dialog choice values. The values are not
     * contiguous (there is no 3), so they are compared by equality and never used as array
     * indexes.
     */
    public static final int SEND_DEFAULT = 0;
    public static final int SEND_CALENDAR = 1;
    public static final int SEND_BARCODE = 2;
    public static final int SEND_CLIPBOARD = 4;
    public static final int SEND_AS_PDF = 5;

    /**
     * Shows a dialog which asks for the way the note should be sent. If the way is chosen, the note is sent via that
     * way.
     * 
     * @param ctx
     *            Context
     * @param noteUri
     *            Uri of the note that should be shared
     */
    public static AlertDialog getSendDialog(final Context ctx, final Uri noteUri) {
        // The string array resource is read by position: entries 0, 5, 1 and 4 are picked, so the
        // resource needs at least six entries.
        String[] choices_base = ctx.getResources().getStringArray(R.array.dialog_choose_send);
        // choices_values and items are parallel arrays: dialog row "which" shows items[which] and
        // triggers choices_values[which]. Reordering one without the other sends the note by the
        // wrong path.
        final int[] choices_values = new int[] { SEND_DEFAULT, SEND_AS_PDF, SEND_CALENDAR, SEND_CLIPBOARD };

        final String[] items = new String[] { choices_base[0], choices_base[5], choices_base[1], choices_base[4] };

        return new MaterialAlertDialogBuilder(ctx) //
                .setTitle(R.string.send_note) //
                .setItems(items, (dialog, which) -> {
                    int selectedAction = choices_values[which];
                    if (selectedAction == SEND_DEFAULT) {
                        sendNote(ctx, noteUri, SEND_DEFAULT);
                    } else if (selectedAction == NoteSender.SEND_AS_PDF) {
                        // PDF output is reached only when the subscription flag is set in the
                        // default shared preferences; otherwise a hint dialog is shown and nothing
                        // is sent.
                        if (PreferencesHelper.hasSubscription(PreferenceManager.getDefaultSharedPreferences(ctx))) {
                            sendNoteAsPdf(ctx, noteUri);
                        } else {
                            ProHintDialog.showProHintDialog(ctx);
                        }
                    } else if (selectedAction == SEND_CALENDAR) {
                        sendToCalendarDialog(ctx, noteUri);
                    } else if (selectedAction == SEND_CLIPBOARD) {
                        sendNote(ctx, noteUri, SEND_CLIPBOARD);
                    }
                }).create();
    }

    /**
     * Shows a dialog, where the user can choose the application to send a note to the calendar.
     * 
     * @param ctx
     *            Context
     * @param noteUri
     *            Uri of the note that should be shared
     */
    public static void sendToCalendarDialog(final Context ctx, final Uri noteUri) {
        // Each calendar found gets an intent and a display name at the same index in these two
        // lists; the chooser below relies on that pairing.
        final ArrayList<Intent> intentArray = new ArrayList<Intent>(4);
        final ArrayList<String> intentNameArray = new ArrayList<String>(4);
        Intent i;

        // Android calendar
        if (PreferencesHelper.checkActivityExists(ctx, "com.android.calendar", "com.android.calendar.EditEvent")) {
            i = new Intent();
            i.setAction(Intent.ACTION_EDIT);
            i.setClassName("com.android.calendar", "com.android.calendar.EditEvent");
            intentArray.add(i);
            intentNameArray.add(ctx.getText(R.string.calendar_android).toString());
        }

        // Google calendar
        if (PreferencesHelper.checkActivityExists(ctx, "com.google.android.calendar", "com.android.calendar.EditEvent")) {
            i = new Intent();
            i.setAction(Intent.ACTION_EDIT);
            i.setClassName("com.google.android.calendar", "com.android.calendar.EditEvent");
            intentArray.add(i);
            intentNameArray.add(ctx.getText(R.string.calendar_android).toString());
        }

        // HTC calendar
        if (PreferencesHelper.checkActivityExists(ctx, "com.htc.calendar", "com.htc.calendar.EditEvent")) {
            i = new Intent();
            i.setAction(Intent.ACTION_EDIT);
            i.setClassName("com.htc.calendar", "com.htc.calendar.EditEvent");
            intentArray.add(i);
            intentNameArray.add(ctx.getText(R.string.calendar_htc).toString());
        }

        // Motorola calendar
        if (PreferencesHelper.checkActivityExists(ctx, "com.motorola.calendar", "com.motorola.calendar.EditEvent")) {
            i = new Intent();
            i.setAction(Intent.ACTION_EDIT);
            i.setClassName("com.motorola.calendar", "com.motorola.calendar.EditEvent");
            intentArray.add(i);
            intentNameArray.add(ctx.getText(R.string.calendar_motorola).toString());
        }

        // The generic ACTION_EDIT with the event item MIME type is tried only when none of the
        // explicit activities exists, so it never appears next to them in the chooser.
        if (intentArray.size() == 0) {
            // as last option: try a generic event edit intent
            i = new Intent();
            i.setAction(Intent.ACTION_EDIT);
            i.setType("vnd.android.cursor.item/event");

            if (PreferencesHelper.checkIntentResolves(ctx, i)) {
                intentArray.add(i);
                intentNameArray.add(ctx.getText(R.string.calendar).toString());
            }
        }

        // Zero targets shows a toast, more than one opens a chooser, and exactly one is launched
        // directly without a dialog.
        if (intentArray.size() == 0) {
            Toast.makeText(ctx, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } else if (intentArray.size() > 1) {
            CharSequence[] cs = intentNameArray.toArray(new CharSequence[0]);

            final Intent[] intentArrayToUse = intentArray.toArray(new Intent[0]);

            new MaterialAlertDialogBuilder(ctx) //
                    .setTitle(R.string.send_note) //
                    .setItems(cs, (dialog, which) -> {
                        // A row index beyond the intent array starts nothing.
                        if (which < intentArrayToUse.length) {
                            sendNoteToCalendar(ctx, noteUri, intentArrayToUse[which]);
                        }
                    }).create().show();
        } else {
            sendNoteToCalendar(ctx, noteUri, intentArray.get(0));
        }
    }

    /**
     * Reads the note's title and body and launches the given calendar intent with them as the
     * event title and description extras. Any prepared edit intent works, so the caller decides
     * which calendar app receives the note. If the query returns null, nothing happens.
     */
    public static void sendNoteToCalendar(final Context ctx, final Uri noteUri, final Intent calendarIntent) {
        // query for data
        Cursor noteCursor = ctx.getContentResolver().query(noteUri, null, null, null, null);
        if (noteCursor != null) {
            // The first row is read without checking the result of moveToFirst, so the uri is
            // expected to address one existing note.
            noteCursor.moveToFirst();

            String title = noteCursor.getString(noteCursor.getColumnIndex("title"));
            String body = noteCursor.getString(noteCursor.getColumnIndex("body"));
            int noteType = noteCursor.getInt(noteCursor.getColumnIndex("type"));
            // 4: checklist, 5: durable checklist
            if (noteType == 4 || noteType == 5) {
                // Inside EditDurableChecklistNote the selected tab minus one becomes the checked
                // filter: tab 1 gives 0 (unchecked only), tab 2 gives 1 (checked only), tab 0
                // gives -1 (all items). Any other context passes -1.
                body = getChecklistBodyRepresentation(
                        ctx,
                        noteUri,
                        noteType,
                        (ctx instanceof EditDurableChecklistNote) ? ((EditDurableChecklistNote) ctx).getSelectedTab() - 1
                                : -1);
            }

            calendarIntent.putExtra(CalendarContract.Events.TITLE, title);
            calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, body);
            // The cursor is closed before the launch, so it is released whether or not
            // startActivity throws.
            noteCursor.close();

            try {
                ctx.startActivity(calendarIntent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(ctx, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a note with the action {@link Intent#ACTION_SEND}. After this, the user is able to choose the application
     * which should handle this action.
     * 
     * @param ctx
     *            Context
     * @param uri
     *            Uri of the note that should be shared
     * @param mode
     *            Mode of sending the file ({@link #SEND_DEFAULT}, {@link #SEND_CLIPBOARD} or {@link #SEND_BARCODE})
     */
    public static void sendNote(final Context ctx, final Uri uri, int mode) {
        // Builds one ACTION_SEND intent from the note row. Depending on mode it is started so the
        // system lets the user choose a receiving app, its text is copied to the clipboard, or it
        // is dropped.
        Cursor noteCursor = ctx.getContentResolver().query(uri, null, null, null, null);
        if (noteCursor != null) {
            noteCursor.moveToFirst();

            long id = noteCursor.getLong(noteCursor.getColumnIndex("_id"));
            String title = noteCursor.getString(noteCursor.getColumnIndex("title"));
            String body = noteCursor.getString(noteCursor.getColumnIndex("body"));

            int bodyLength = body.length();
            // Bodies longer than 100,000 characters are only logged and reported; they are still
            // sent in full.
            if (bodyLength > 100_000) {
                CrashlyticsHelper.getInstance().logMessage("NoteSender.sendNote: body length: " + bodyLength);

                AnalyticsHelper.getInstance().logNoteTooLong(bodyLength);
            }

            String dataUriString = noteCursor.getString(noteCursor.getColumnIndex("data_uri"));
            // A missing data_uri becomes an empty string so Uri.parse gets a non-null argument;
            // the resulting Uri is attached only for the media types below.
            if (dataUriString == null) {
                dataUriString = "";
            }
            Uri dataUri = Uri.parse(dataUriString);
            int noteType = noteCursor.getInt(noteCursor.getColumnIndex("type"));

            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.addCategory(Intent.CATEGORY_DEFAULT);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

            String presetEmail = preferences.getString("send_preset_email", null);
            // A non-empty preset address from preferences becomes the single recipient; an absent
            // or empty value leaves the recipient to the receiving app.
            if (presetEmail != null && presetEmail.length() > 0) {
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { presetEmail });
            }

            i.putExtra(Intent.EXTRA_SUBJECT, title);
            // EXTRA_TEXT is set here for every type and overwritten for checklists below, so
            // clipboard mode also picks up the rendered item list for checklist notes.
            i.putExtra(Intent.EXTRA_TEXT, body);

            // The read grant lets the receiving app open the data Uri passed as EXTRA_STREAM for
            // the media types.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            switch (noteType) {
                case 0: // text
                    i.setType("text/plain");
                    break;
                case 1: // audio
                    i.setType("audio/3gpp");
                    i.putExtra(Intent.EXTRA_STREAM, dataUri);
                    break;
                case 2: // paint
                case 3: // photo
                    // The MIME type is derived from the actual image behind the data uri, so paint
                    // and photo notes share one branch.
                    i.setType(ImageUtils.getImageMimeType(ctx, dataUri));
                    i.putExtra(Intent.EXTRA_STREAM, dataUri);
                    break;
                case 6: // gallery
                    // Gallery notes take whatever type the content provider reports for their uri.
                    i.setType(ctx.getContentResolver().getType(dataUri));
                    i.putExtra(Intent.EXTRA_STREAM, dataUri);
                    break;
                case 8: // video
                    i.setType(ImageUtils.getVideoMimeType(ctx, dataUri));
                    i.putExtra(Intent.EXTRA_STREAM, dataUri);
                    break;
                case 4: // checklist
                case 5: // durable checklist
                    // Uses the same tab-based filter rule as sendNoteToCalendar.
                    body = getChecklistBodyRepresentation(
                            ctx,
                            uri,
                            noteType,
                            (ctx instanceof EditDurableChecklistNote) ? ((EditDurableChecklistNote) ctx)
                                    .getSelectedTab() - 1 : -1);
                    i.putExtra(Intent.EXTRA_TEXT, body);

                    i.setType("text/plain");
                    break;
            }

            noteCursor.close();

            if (mode == SEND_BARCODE) {
                // nothing is sent in barcode mode
            } else {
                try {
                    if (mode == SEND_CLIPBOARD) {
                        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Clipboard mode copies only EXTRA_TEXT, i.e. the body or the rendered
                        // checklist; the subject and any attachment are not copied.
                        clipboard.setText(i.getStringExtra(Intent.EXTRA_TEXT));
                    } else {
                        ctx.startActivity(i);
                    }
                } catch (ActivityNotFoundException | SecurityException e) {
                    // A missing receiving app or a refused launch ends in this toast.
                    Toast.makeText(ctx, R.string.error_no_mail_available, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static void sendNoteAsPdf(Context ctx, Uri uri) {
        // Only the note uri is passed on to the print preview screen.
        PrintingActivity.Companion.showPrintPreview(ctx,uri);
    }

    /**
     * Creates the representation of the checklist body which contains the content of checklist items in a single line
     * string separated by line breaks.
     * 
     * @param ctx
     *            Context
     * @param noteUri
     *            Uri of the checklist note
     * @param noteType
     *            Type of the checklist (normal or durable checklist)
     * @param filter
     *            Filter for the checked state (1 for checked items, 0 for unchecked items, -1 for all)
     * @return Representation of the checklist items
     */
    public static String getChecklistBodyRepresentation(final Context ctx, final Uri noteUri, final int noteType,
            final int filter) {
        // Query the checklist note to get the specific sort order used for this note
        Cursor noteCursor;
        // Only the per-note sort order column is projected; the -1 default below stays when the
        // query returns null or no row.
        noteCursor = ctx.getContentResolver().query(noteUri, new String[] { "chklst_sort_order" }, null,
                null, null);

        int sortOrder = -1;
        if (noteCursor != null) {
            if (noteCursor.moveToFirst()) {
                sortOrder = noteCursor.getInt(0);
            }
            noteCursor.close();
        }

        // -1 falls back to the stored preference for the checklist kind: type 4 reads
        // checklist_sortorder, every other type the durable checklist key, both defaulting to "0".
        // Integer.parseInt throws on a non-numeric stored value.
        if (sortOrder == -1) {
            // 4: checklist
            if (noteType == 4) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                sortOrder = Integer.parseInt(sharedPrefs.getString("checklist_sortorder", "0"));
            } else {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                sortOrder = Integer
                        .parseInt(sharedPrefs.getString("durablechecklist_sortorder", "0"));
            }
        }

        // verify sort order
        if (sortOrder < 0 || sortOrder >= ChecklistItem.SORT_ORDERS.length) {
            // An out-of-range index from the note or from preferences, e.g. one equal to
            // SORT_ORDERS.length, is reset to 0 so the SORT_ORDERS lookup below stays in bounds.
            sortOrder = 0;
        }

        // Items are queried through the item content uri derived from the note uri, ordered by the
        // chosen SORT_ORDERS entry.
        Cursor itemCursor = ctx.getContentResolver().query(ChecklistItem.getContentUri(noteUri), null,
                null, null, ChecklistItem.SORT_ORDERS[sortOrder]);

        StringBuilder sb = new StringBuilder();
        if (itemCursor != null) {
            while (itemCursor.moveToNext()) {
                int checked = itemCursor.getInt(itemCursor.getColumnIndex("checked"));
                // With filter 1 only checked rows pass, with 0 only unchecked rows. Separator rows
                // (checked -1) pass only when filter is -1, since -1 never equals 0 or 1.
                if (filter != -1 && checked != filter) {
                    // Skip checklist items which does not pass the filter
                    continue;
                }

                // -1 marks a separator item
                if (checked == -1) {
                    // Separators get five spaces instead of a box so their text lines up with
                    // boxed items: "[X]  " is also five characters long.
                    sb.append("     ");
                } else {
                    sb.append("[");
                    if (checked == 1) {
                        sb.append("X");
                    } else {
                        sb.append(" ");
                    }
                    sb.append("]  ");
                }

                // Each item ends with a newline, e.g. a checked "Milk" becomes "[X]  Milk\n". With
                // no matching items the result is an empty string.
                sb.append(itemCursor.getString(itemCursor.getColumnIndex("item_text")));
                sb.append("\n");
            }

            itemCursor.close();
        }
        return sb.toString();
    }

}
