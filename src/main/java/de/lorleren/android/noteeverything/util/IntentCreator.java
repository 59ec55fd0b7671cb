/*
 * Builds the intents, launcher shortcuts and pending intents the app hands to the system. Note
 * types are plain ints, and three switches map a new-note type to its activity, label and icon (-1
 * notes list, 1 voice, 2 paint, 3 photo, 4 checklist, 5 durable checklist, 6 gallery, 8 video,
 * anything else text), so a new type needs a case in each. New-note shortcuts go through
 * getNewNoteShortcutInfo and are either returned as an activity result or pinned directly.
 * Reminder and deletion callbacks become immutable broadcasts to MultiReceiver, and sticker taps
 * become an edit activity.
 */
package de.lorleren.android.noteeverything.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.EditDurableChecklistNote;
import de.lorleren.android.noteeverything.EditPaintNote;
import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.MultiReceiver;
import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.PickGalleryImage;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.RecordVoiceNote;
import de.lorleren.android.noteeverything.TakePhoto;
import de.lorleren.android.noteeverything.TakeVideo;
import de.lorleren.android.noteeverything.provider.Folders;

import java.util.Random;

public class IntentCreator {

    /**
     * Key for the repeat count on reminder broadcasts; the two-argument overload sends 0.
     */
    public static final String EXTRA_REMINDER_REPEATS = "reminder_repeats";

    /**
     * Shortcut ids are one of these prefixes plus a note id, type_folder or a folder key, and no
     * prefix starts another, so the three kinds never share an id.
     */
    public static final String SHORTCUT_PREFIX_NOTE = "note_";
    public static final String SHORTCUT_PREFIX_NEW_NOTE = "new_note_";
    public static final String SHORTCUT_PREFIX_FOLDER = "folder_";

    /*
     * Creates a dummy Uri with a random id appended, seeded by the current time.
     */
    public static Uri getDummyUriWithRandomId(String host) {
        // Because the seed is the time in milliseconds, two calls within the same millisecond
        // return the same id; the id may be negative and becomes the last path segment.
        Random rand = new Random(System.currentTimeMillis());
        Uri uri = Uri.parse("dummy://" + host);
        uri = ContentUris.withAppendedId(uri, rand.nextLong());
        return uri;
    }

    public static Intent getEditIntent(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.setData(uri);
        return intent;
    }

    public static Intent getFolderIntent(Context ctx, String folder) {
        Intent intent = new Intent();
        // No component is set, so the system resolves this by ACTION_VIEW on this MIME type; the
        // folder travels as the folder extra.
        intent.setType("vnd.android.cursor.item/noteeverything.folder");
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("folder", folder);

        return intent;
    }

    public static void maybeAskForInstantRecord(Activity ctx, int type, String folder) {
        // Only voice notes (type 1) ask whether the shortcut should start recording at once; both
        // answers, and every other type, end in handleCreateNewNoteShortcut.
        if (type == 1) {
            (new MaterialAlertDialogBuilder(ctx))
                    .setMessage(R.string.create_shortcut_to_voice_with_instant_start)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    IntentCreator.handleCreateNewNoteShortcut(ctx, type, folder, true);
                                }
                            })
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    IntentCreator.handleCreateNewNoteShortcut(ctx, type, folder, false);
                                }
                            }).show();
        } else {
            IntentCreator.handleCreateNewNoteShortcut(ctx, type, folder, false);
        }
    }

    public static void handleCreateNewNoteShortcut(Activity ctx, int type, String folder, boolean instantStart) {
        ShortcutInfoCompat shortcutInfo = getNewNoteShortcutInfo(ctx, type, folder, instantStart);

        // The shortcut is returned as this activity's result and the activity is then finished, so
        // the calling screen closes after one call.
        ctx.setResult(Activity.RESULT_OK, ShortcutManagerCompat.createShortcutResultIntent(ctx, shortcutInfo));
        ctx.finish();
    }

    /**
     * The list's own menu (not a launcher's request) puts the new-note shortcut on the home screen.
     */
    public static void addShortcut(Context ctx, int type, String folder) {
        ShortcutManagerCompat.requestPinShortcut(ctx, getNewNoteShortcutInfo(ctx, type, folder, false), null);
    }

    /**
     * For type 4 in folder 7 the id is new_note_4_7, and a null folder becomes the text null in
     * the id.
     */
    public static ShortcutInfoCompat getNewNoteShortcutInfo(Context ctx, int type, String folder, boolean instantStart) {
        String title = getNewNoteShortcutTitle(ctx, type);
        Intent intent = getNewNoteShortcutIntent(ctx, type, folder, instantStart);
        int iconSrc = getNewNoteShortcutIconResource(type);

        // The id depends on type and folder, not on instantStart.
        return new ShortcutInfoCompat.Builder(ctx, SHORTCUT_PREFIX_NEW_NOTE + type + "_" + folder)
                .setShortLabel(title)
                .setIntent(intent)
                .setIcon(IconCompat.createWithResource(ctx, iconSrc))
                .build();
    }

    public static ShortcutInfoCompat getNoteShortcutInfo(Context ctx, Uri uri) {
        // Reads the note's row to label and icon the shortcut; with no row or a null cursor, it
        // closes any cursor it got and returns null.
        Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The second path segment is taken as the note id, so a path of notes/42 gives
            // shortcut id note_42.
            String id = uri.getPathSegments().get(1);
            String title = cursor.getString(cursor.getColumnIndex("title"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            cursor.close();

            int iconSrc;
            // Unlike the new-note icons, there is no case for -1, and every type without a case
            // gets the generic app icon.
            switch (type) {
                case 0:
                    iconSrc = R.drawable.ic_48_sc_text;
                    break;
                case 1:
                    iconSrc = R.drawable.ic_48_sc_voice;
                    break;
                case 2:
                    iconSrc = R.drawable.ic_48_sc_paint;
                    break;
                case 3:
                    iconSrc = R.drawable.ic_48_sc_photo;
                    break;
                case 4:
                    iconSrc = R.drawable.ic_48_sc_checklist;
                    break;
                case 5:
                    iconSrc = R.drawable.ic_48_sc_durablechecklist;
                    break;
                case 6:
                    iconSrc = R.drawable.ic_48_sc_gallery;
                    break;
                case 8:
                    iconSrc = R.drawable.ic_48_sc_video;
                    break;
                default:
                    iconSrc = R.drawable.icon;
                    break;
            }

            Intent intent = getEditIntent(uri);
            // FLAG_ACTIVITY_NEW_DOCUMENT opens the editor as its own entry in recents.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            // Falls back to the generic note label because ShortcutInfoCompat requires a non-empty
            // short label.
            if (title.isEmpty()) {
                title = ctx.getString(R.string.note);
            }

            return new ShortcutInfoCompat.Builder(ctx, SHORTCUT_PREFIX_NOTE + id)
                    .setShortLabel(title)
                    .setIcon(IconCompat.createWithResource(ctx, iconSrc))
                    .setIntent(intent)
                    .build();
        }

        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public static Intent getNewNoteShortcutIntent(Context ctx, int type, String folder, boolean instantStart) {
        Intent intent = new Intent();
        // ACTION_INSERT is sent with an explicit class per type; instant_start_record is added
        // only for voice notes when instantStart is true.
        intent.setAction(Intent.ACTION_INSERT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra("folder", folder);

        switch(type) {
            case -1:
                intent.setAction(Intent.ACTION_INSERT);
                intent.setClass(ctx, NotesList.class);
                break;
            case 1:
                if (instantStart) {
                    intent.putExtra("instant_start_record", true);
                }
                intent.setClass(ctx, RecordVoiceNote.class);
                break;
            case 4:
                intent.setClass(ctx, EditChecklistNote.class);
                break;
            case 5:
                intent.setClass(ctx, EditDurableChecklistNote.class);
                break;
            case 2:
                intent.setClass(ctx, EditPaintNote.class);
                break;
            case 3:
                intent.setClass(ctx, TakePhoto.class);
                break;
            case 6:
                intent.setClass(ctx, PickGalleryImage.class);
                break;
            case 8:
                intent.setClass(ctx, TakeVideo.class);
                break;
            default:
                intent.setClass(ctx, EditTextNote.class);
        }

        return intent;
    }

    /**
     * These labels must stay in step with the cases in getNewNoteShortcutIntent, or a shortcut
     * would show one type and open another.
     */
    public static String getNewNoteShortcutTitle(Context ctx, int type) {
        switch(type) {
            case -1:
                return ctx.getText(R.string.new_unified).toString();
            case 1:
                return ctx.getText(R.string.new_voicenote).toString();
            case 2:
                return ctx.getText(R.string.new_paintnote).toString();
            case 3:
                return ctx.getText(R.string.new_photonote).toString();
            case 4:
                return ctx.getText(R.string.new_checklist).toString();
            case 5:
                return ctx.getText(R.string.new_durablechecklist).toString();
            case 6:
                return ctx.getText(R.string.new_gallerynote).toString();
            case 8:
                return ctx.getText(R.string.new_videonote).toString();
            default:
                return ctx.getText(R.string.new_textnote).toString();
        }
    }

    /**
     * Same case set as getNewNoteShortcutTitle; the -1 entry uses the generic add icon.
     */
    public static int getNewNoteShortcutIconResource(int type) {
        switch(type) {
            case -1:
                return R.drawable.ic_48_menu_add;
            case 1:
                return R.drawable.ic_48_sc_voice_add;
            case 2:
                return R.drawable.ic_48_sc_paint_add;
            case 3:
                return R.drawable.ic_48_sc_photo_add;
            case 4:
                return R.drawable.ic_48_sc_checklist_add;
            case 5:
                return R.drawable.ic_48_sc_durablechecklist_add;
            case 6:
                return R.drawable.ic_48_sc_gallery_add;
            case 8:
                return R.drawable.ic_48_sc_video_add;
            default:
                return R.drawable.ic_48_sc_text_add;
        }
    }

    public static Intent getFolderShortcutIntent(Context ctx, String folder) {
        Intent shortcutIntent = new Intent();
        // Legacy broadcast form of a folder shortcut, built from the same folder intent and icon
        // as getFolderShortcutInfo; this method only builds the intent and does not send it.
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getFolderIntent(ctx, folder));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_48_menu_folder));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, Folders.getFoldername(ctx, folder));
        return shortcutIntent;
    }

    public static ShortcutInfoCompat getFolderShortcutInfo(Context ctx, String folder) {
        // The id is folder_ plus the folder key, so repeated requests for one folder refer to the
        // same shortcut.
        return new ShortcutInfoCompat.Builder(ctx, SHORTCUT_PREFIX_FOLDER + folder)
                .setShortLabel(Folders.getFoldername(ctx, folder))
                .setIntent(getFolderIntent(ctx, folder))
                .setIcon(IconCompat.createWithResource(ctx, R.drawable.ic_48_menu_folder))
                .build();
    }

    public static PendingIntent getReminderPendingIntent(Context self, Uri uri) {
        // Same as passing repeats 0.
        return getReminderPendingIntent(self, uri, 0);
    }

    /**
     * All reminders use request code 0. PendingIntent identity compares action, data and component
     * but not extras, so each note URI gets its own PendingIntent, and FLAG_UPDATE_CURRENT swaps
     * in the new repeat count for an existing one.
     */
    public static PendingIntent getReminderPendingIntent(Context self, Uri uri, int repeats) {
        Intent intent = new Intent(self, MultiReceiver.class);
        intent.setAction("de.lorleren.android.noteeverything.reminder");
        intent.putExtra(EXTRA_REMINDER_REPEATS, repeats);
        intent.setData(uri);
        return PendingIntent.getBroadcast(self, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent getStickerPendingIntent(Context self, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // Same action and data as getEditIntent plus the new-document flag; request code 0 with
        // the note URI as data gives one PendingIntent per note.
        return PendingIntent.getActivity(self, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent getStickerDeletedPendingIntent(Context self, Uri uri) {
        Intent intent = new Intent(self, MultiReceiver.class);
        intent.setAction("de.lorleren.android.noteeverything.sticky_deleted");
        intent.setData(uri);
        // Identity is this action plus the note URI, so each note has one such PendingIntent.
        return PendingIntent.getBroadcast(self, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent getQuickNoteDeletedPendingIntent(Context self) {
        Intent intent = new Intent(self, MultiReceiver.class);
        intent.setAction("de.lorleren.android.noteeverything.quick_note_deleted");
        // A fixed action and data URI mean every call yields the same PendingIntent.
        intent.setData(Uri.parse("content://dummy/quicknote"));
        return PendingIntent.getBroadcast(self, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
