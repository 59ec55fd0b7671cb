/*
 * Builds launcher shortcuts and intents for a notes app: shortcuts that create a note of a
 * template type in a folder, shortcuts that reopen an existing note, a broadcast PendingIntent for
 * reminders, an edit intent and a random widget URI. Alongside these are general helpers for
 * summing hash codes, spotting UTF-8 continuation bytes and closing a resource after an optional
 * pending exception. Each shortcut is collected into a NoteResult and must pass the same two
 * checks, a non-empty label and at least one intent, before use.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.EditDurableChecklistNote;
import de.lorleren.android.noteeverything.EditPaintNote;
import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.MultiReceiver;
import de.lorleren.android.noteeverything.NEActivity;
import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.PickGalleryImage;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.RecordVoiceNote;
import de.lorleren.android.noteeverything.TakePhoto;
import de.lorleren.android.noteeverything.TakeVideo;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class NoteShortcuts {

    /**
     * Sums element hash codes, with null counting as 0, so order does not matter and overflow
     * wraps; elements hashing to 3 and 5 plus a null give 8.
     */
    public static int hashAll(AppConstants values) {
        Iterator iterator = values.iterator();

        int hash = 0;
        while(iterator.hasNext()) {
            Object element = iterator.next();
            int elem = element != null ? element.hashCode() : 0;
            hash = hash + elem;
        }

        return hash;
    }

    // True unless the byte is a UTF-8 continuation byte
    public static boolean isNotContinuationByte(byte hash) {
        // Continuation bytes 0x80 to 0xBF are -128 to -65 as signed bytes, so 0xBF (-65) returns
        // false while 0xC0 (-64) and any ASCII byte return true.
        return hash > -65;
    }

    /**
     * Closes resources after a block ends, and a null resource does nothing. With no pending
     * exception the close runs directly and its failure propagates; with one, a failure from
     * closing is attached to it as suppressed so the original is not hidden.
     */
    public static final void closeFinally(AutoCloseable resources, Throwable exception) {
        try {
            if(resources == null) {
                return;
            }
            if(exception == null) {
                if(resources instanceof AutoCloseable) {
                    ((AutoCloseable) resources).close();
                } else {
                    ExecutorService executor;
                    if(resources instanceof ExecutorService) {
                        executor = (ExecutorService)resources;
                        if(executor != ForkJoinPool.commonPool()) {
                            boolean terminated = executor.isTerminated();
                            if(!terminated) {
                                executor.shutdown();
                                boolean interrupted = false;

                                while(!terminated) {
                                    try {
                                        terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException e) {
                                        if(!interrupted) {
                                            executor.shutdownNow();
                                            interrupted = true;
                                        }
                                    }
                                }

                                if(interrupted) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    } else if(resources instanceof TypedArray) {
                        ((TypedArray) resources).recycle();
                    } else if(resources instanceof MediaMetadataRetriever) {
                        ((MediaMetadataRetriever) resources).release();
                    } else if(resources instanceof MediaDrm) {
                        ((MediaDrm) resources).release();
                    } else {
                        Failures.fail();
                    }
                }
            } else {
                try {
                    SchemaBuilder.closeResource(resources);
                } catch (Throwable suppressed) {
                    ExceptionUtil.addSuppressed(exception, suppressed);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows unchanged, checked exceptions included, without declaring them.
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Builds a plain EDIT intent on a URI; createShortcut adds flags before using it.
     */
    public static Intent createEditIntent(Uri inputUri) {
        Intent intent0 = new Intent();
        intent0.setAction("android.intent.action.EDIT");
        intent0.setData(inputUri);
        return intent0;
    }

    /**
     * All reminders share request code 0, so the data URI is what keeps PendingIntents for
     * different URIs apart; extras such as the repeat count do not count in that match.
     */
    public static PendingIntent createReminderIntent(Context context, Uri outputUri,
                                                     int reminderRepeats) {
        Intent intent = new Intent(context, MultiReceiver.class);
        intent.setAction("de.lorleren.android.noteeverything.reminder");
        intent.putExtra("reminder_repeats", reminderRepeats);
        intent.setData(outputUri);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                134217728 | 67108864);
        return pendingIntent;
    }

    /**
     * Only template 1 asks first: a dialog offers two NewNoteClickListeners for the same template
     * and folder, differing only in the final byte, 1 on the positive button and 0 on the
     * negative. Every other template creates the shortcut at once.
     */
    public static void showNewNoteDialog(NEActivity activity, int templateId, String folder) {
        if (templateId != 1)
            createNewNoteShortcut(activity, templateId, folder, false);
        else {
            DialogBuilder builder = new DialogBuilder(activity, 0);
            builder.setTitle(R.string.press_and_hold_record);
            builder.setPositiveButton(R.string.start_recording, new NewNoteClickListener(activity,
                    templateId, folder, (byte) 1));
            builder.setNegativeButton(R.string.create_empty, new NewNoteClickListener(activity,
                    templateId, folder, (byte) 0));
            builder.show();
        }
    }

    /**
     * Three switches pick the label, the target activity and the icon, all keyed on the same cases
     * (-1, 1 to 6 and 8) with a shared default, so a new template needs an entry in each. Example:
     * template 3 gives TakePhoto, and template 0 or 7 gives the default EditTextNote.
     */
    public static void createNewNoteShortcut(NEActivity activity, int templateId,
                                             String folder, boolean msg) {
        String sName;
        switch (templateId) {
            case -1:
                sName = activity.getText(2131755661).toString();
                break;
            case 1:
                sName = activity.getText(2131755663).toString();
                break;
            case 2:
                sName = activity.getText(2131755658).toString();
                break;
            case 3:
                sName = activity.getText(2131755659).toString();
                break;
            case 4:
                sName = activity.getText(2131755655).toString();
                break;
            case 5:
                sName = activity.getText(2131755656).toString();
                break;
            case 6:
                sName = activity.getText(2131755657).toString();
                break;
            case 8:
                sName = activity.getText(2131755662).toString();
                break;
            default:
                sName = activity.getText(2131755660).toString();
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.INSERT");
        // Both shortcut builders apply this same flag value to their launch intent.
        intent.setFlags(524288);
        // The folder rides along as an extra whichever activity is chosen.
        intent.putExtra("folder", folder);
        switch (templateId) {
            case -1:
                intent.setAction("android.intent.action.INSERT");
                intent.setClass(activity, NotesList.class);
                break;
            case 1:
                // msg matters only for template 1, where it adds instant_start_record.
                if (msg) {
                    intent.putExtra("instant_start_record", true);
                }

                intent.setClass(activity, RecordVoiceNote.class);
                break;
            case 2:
                intent.setClass(activity, EditPaintNote.class);
                break;
            case 3:
                intent.setClass(activity, TakePhoto.class);
                break;
            case 4:
                intent.setClass(activity, EditChecklistNote.class);
                break;
            case 5:
                intent.setClass(activity, EditDurableChecklistNote.class);
                break;
            case 6:
                intent.setClass(activity, PickGalleryImage.class);
                break;
            case 8:
                intent.setClass(activity, TakeVideo.class);
                break;
            default:
                intent.setClass(activity, EditTextNote.class);
        }

        int iconRes;
        switch (templateId) {
            case -1:
                iconRes = 2131230936;
                break;
            case 1:
                iconRes = 2131230994;
                break;
            case 2:
                iconRes = 2131230986;
                break;
            case 3:
                iconRes = 2131230988;
                break;
            case 4:
                iconRes = 2131230978;
                break;
            case 5:
                iconRes = 2131230980;
                break;
            case 6:
                iconRes = 2131230982;
                break;
            case 8:
                iconRes = 2131230992;
                break;
            default:
                iconRes = 2131230990;
        }

        // The folder is appended after an underscore to the IdFormat result, so the same template
        // in different folders yields different ids.
        String shortcutId = IdFormat.idFor(templateId, "new_note_") + "_" + folder;
        NoteResult shortcut = new NoteResult();
        shortcut.context = activity;
        shortcut.id = shortcutId;
        shortcut.label = sName;
        shortcut.intents = new Intent[]{intent};
        PorterDuff.Mode defaultTintMode = IconCompat.DEFAULT_TINT_MODE;
        Resources resources = activity.getResources();
        // The icon is a resource icon looked up in this app's package, using the id chosen above.
        shortcut.icon = IconCompat.createWithResource(resources, activity.getPackageName(), iconRes);
        // An empty label only logs a warning; the activity is then neither given a result nor
        // finished.
        if (TextUtils.isEmpty(shortcut.label)) {
            LogUtils.warn("Shortcut must have a non-empty label");
        } else if (shortcut.intents != null && shortcut.intents.length != 0) {
            Intent resultIntent = ResultIntents.create(activity, shortcut);
            // -1 is Activity.RESULT_OK; the shortcut travels back inside the result intent and the
            // activity closes.
            activity.setResult(-1, resultIntent);
            activity.finish();
        } else {
            LogUtils.warn("Shortcut must have an intent");
        }
    }

    public static Uri randomWidgetUri() {
        Random random = new Random(System.currentTimeMillis());
        // A random long is appended as the last path segment of a fixed base URI.
        Uri uri = ContentUris.withAppendedId(Uri.parse("dummy://de.lorleren.android.noteeverything.widget"),
                random.nextLong());
        return uri;
    }

    public static NoteResult createShortcut(Context context, Uri noteUri) {
        Cursor cursor = context.getContentResolver().query(noteUri, null, null, null, null);
        // A null cursor, or one with no rows, yields null.
        if (cursor != null && cursor.moveToFirst()) {
            // The note id is the second path segment: for a path /notes/42 it is 42.
            String id = noteUri.getPathSegments().get(1);
            String title = cursor.getString(cursor.getColumnIndex("title"));
            // Title and type are read from the first row only.
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            // The cursor is closed as soon as both values are read, before the icon and intent are
            // built.
            cursor.close();
            int iconRes;
            // The icon follows the note's type column: types 0 to 6 and 8 are mapped, and any
            // other value falls to a default.
            switch (type) {
                case 0:
                    iconRes = 2131230989;
                    break;
                case 1:
                    iconRes = 2131230993;
                    break;
                case 2:
                    iconRes = 2131230985;
                    break;
                case 3:
                    iconRes = 2131230987;
                    break;
                case 4:
                    iconRes = 2131230977;
                    break;
                case 5:
                    iconRes = 2131230979;
                    break;
                case 6:
                    iconRes = 2131230981;
                    break;
                case 8:
                    iconRes = 2131230991;
                    break;
                default:
                    iconRes = 2131231024;
            }

            Intent intent0 = createEditIntent(noteUri);
            intent0.setFlags(524288);
            String shortCutLabel;
            // An empty title shows the list_empty_note string as the label.
            if (title.isEmpty()) {
                shortCutLabel = context.getString(R.string.list_empty_note);
            } else {
                shortCutLabel = title;
            }

            // Ids are note_ plus the id from the URI, so repeated calls for one note reuse the
            // same shortcut id.
            String noteId = TextJoin.concat("note_", id);
            NoteResult shortcut = new NoteResult();
            shortcut.context = context;
            shortcut.id = noteId;
            shortcut.label = shortCutLabel;
            PorterDuff.Mode defaultTintMode = IconCompat.DEFAULT_TINT_MODE;
            shortcut.icon = IconCompat.createWithResource(context.getResources(), context.getPackageName(), iconRes);
            shortcut.intents = new Intent[]{intent0};
            if (TextUtils.isEmpty(shortcut.label)) {
                LogUtils.warn("Shortcut must have a non-empty label");
            } else if (shortcut.intents != null && shortcut.intents.length != 0) {
                // The label and intent checks mirror createNewNoteShortcut; here a failed check
                // returns null instead of leaving the activity open.
                return shortcut;
            } else {
                LogUtils.warn("Shortcut must have an intent");
            }

            return null;
        } else {
            return null;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
