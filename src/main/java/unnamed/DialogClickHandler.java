/*
 * Routes a dialog click to one of thirteen numbered cases or a default, chosen by the action byte
 * fixed at construction, with target holding the object that case works on. Each branch casts
 * target, and in one case the dialog, to the type it expects, so the pair passed to the
 * constructor must match or the click fails with ClassCastException. Most branches update or
 * delete rows through the target activity's ContentResolver and then finish, restart or reload
 * that activity. Others launch an activity, record a list pick, start a recorder or enqueue
 * background deletion work.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import de.lorleren.android.noteeverything.ClearDatabase;
import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.EditDurableChecklistNote;
import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.EditVoiceNote;
import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.RecordVoiceNote;
import de.lorleren.android.noteeverything.ui.reminder.AlarmActivity;
import de.lorleren.android.noteeverything.worker.BatchDeleteWorker;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Each branch casts this to its own type, so its runtime class must agree with action.
     */
    public final Object target;
    /**
     * Picks the switch branch; any value outside 0 to 12 reaches the default recording branch.
     */
    public final byte action;

    public DialogClickHandler(Object target, byte action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                AlarmActivity activity = (AlarmActivity) target;
                // Deletes the row addressed by the URI that started this activity, then dismisses
                // its notification.
                activity.getContentResolver().delete(activity.getIntent().getData(), null, null);
                activity.dismissNotification(true);
                break;
            case 1:
                ClearDatabaseHolder.clearDatabase((ClearDatabase) ((ClearDatabaseHolder) target).activity);
                break;
            case 2:
                // Lets the user pick any openable document of any MIME type; the choice comes back
                // to the holder's activity in onActivityResult with request code 2.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                ((ActivityHolder) target).activity.startActivityForResult(intent, 2);
                break;
            case 3:
                EditChecklistNote checklist = ((ChecklistHolder) target).activity;
                // which is the clicked list position and indexes the resource string array; the
                // chosen entry must parse as an int or parseInt throws NumberFormatException.
                int sortOrder = Integer.parseInt(checklist.getResources().getStringArray(2130903056)[which]);
                ContentValues sortValues = new ContentValues();
                sortValues.put("chklst_sort_order", Integer.valueOf(sortOrder));
                checklist.getContentResolver().update(NoteUris.normalize(checklist.noteUri), sortValues, null, null);
                AppLogger.INSTANCE.log("EditChecklistNote.actionChkLstSortOrder.onClick()");
                // Relaunching with the same intent and finishing rebuilds the screen from the
                // updated row.
                checklist.startActivity(checklist.getIntent());
                checklist.finish();
                break;
            case 4:
                AppLogger.INSTANCE.log("EditChecklistNote.actionCleanupList.onClick()");
                EditChecklistNote cleanupNote = ((ChecklistHolder) target).activity;
                ContentResolver contentResolver = cleanupNote.getContentResolver();
                Uri uri = cleanupNote.noteUri;
                // Removes only items whose checked column is 1 from this note's checklistitems
                // sub-URI, then reloads so the screen drops them.
                contentResolver.delete(Uri.withAppendedPath(uri, "checklistitems"), "checked=?", new String[]{"1"});
                cleanupNote.reloadItems();
                break;
            case 5:
                // Reads the clicked entry's text from the dialog's list adapter, so the dialog
                // passed in must be a DialogHolder.
                String item = (String) ((DialogHolder) dialog).controller.listView.getAdapter().getItem(which);
                EditDurableChecklistNote note = ((EditDurableChecklistNote) target);
                // The three checks run independently and only a matching label fires, passing -1,
                // 0 or 1 to setAllItemsChecked; text matching none of them changes nothing.
                if (note.getString(2131755057).equals(item)) {
                    note.setAllItemsChecked(-1);
                }
                if (note.getString(2131755059).equals(item)) {
                    note.setAllItemsChecked(0);
                }
                if (note.getString(2131755058).equals(item)) {
                    note.setAllItemsChecked(1);
                }

                break;
            case 6:
                EditTextNote editor = ((EditTextHolder) target).activity;
                Cursor cursor = editor.cursor;
                // With no cursor there is nothing to roll back, so the editor just cancels and
                // finishes.
                if (cursor != null) {
                    int editState = editor.state;
                    // State 0 restores the original title, content and data and writes them back
                    // to the row; state 1 deletes the note; any other state leaves the row as it
                    // is.
                    if (editState == 0) {
                        cursor.close();
                        editor.cursor = null;
                        ContentValues originalValues = new ContentValues();
                        editor.data = editor.originalData;
                        originalValues.put("title", editor.originalTitle);
                        editor.putContent(originalValues, editor.originalContent);
                        editor.onBeforeUpdate();
                        editor.getContentResolver().update(NoteUris.normalize(editor.noteUri), originalValues, null, null);
                    } else if (editState == 1) {
                        editor.deleteNote();
                    }
                }
                // 0 is Activity.RESULT_CANCELED, so the caller sees the edit as abandoned.
                editor.setResult(0);
                editor.finish();
                break;
            case 7:
                EditTextNote textNote = ((EditTextHolder) target).activity;
                textNote.deleteNote();
                textNote.finish();
                break;
            case 8:
                ((EditTextNote)target).finish();
                break;
            case 9:
                EditVoiceNote voiceNote = (EditVoiceNote) target;
                // Stops playback first, then deletes the recording's file; with no recording, a
                // null URI is passed to StorageFile.from.
                voiceNote.stopPlayer();
                Recording recording = voiceNote.voiceAttachment.recording;
                StorageFile.from(voiceNote, recording != null ? recording.uri : null).delete();
                ContentValues voiceValues = new ContentValues();
                // Resets the row to type 0 and clears data_uri so it no longer points at the
                // deleted file.
                voiceValues.put("type", Integer.valueOf(0));
                voiceValues.putNull("data_uri");
                voiceNote.getContentResolver().update(voiceNote.noteUri, voiceValues, null, null);
                voiceNote.notifyChanged();
                voiceNote.finish();
                break;
            case 10:
                PickerState state = (PickerState) target;
                state.clickedIndex = which;
                // -1 is DialogInterface.BUTTON_POSITIVE, so a list pick is recorded as if the
                // positive button confirmed it.
                state.whichButton = -1;
                dialog.dismiss();
                break;
            case 11:
                Context context = (Context) target;
                Intent i = new Intent();
                // If no app handles the market URI, ActivityNotFoundException is caught and a
                // toast shows instead.
                Uri u = Uri.parse("market://search?q=ne google drive");
                i.setAction(Intent.ACTION_VIEW);
                i.setData(u);
                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, 2131755035, Toast.LENGTH_LONG).show();
                }
                break;
            case 12:
                NotesList list = ((NotesListClickListener) target).list;
                // The selected ids are copied out before the selection is cleared below, so the
                // work input keeps them.
                long[] ids = ListCopier.toLongArray((Collection) list.selection.selectedIds.getValue());
                WorkRequestBuilder builder = new OneTimeWorkRequestBuilder(BatchDeleteWorker.class);
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                map.put("noteIds", LongArrays.box(ids));
                WorkData data = new WorkData(map);
                DataSerializer.serialize(data);
                builder.spec.input = data;
                // The deletion itself is handed to BatchDeleteWorker; this branch only clears the
                // selection and refreshes the list afterwards.
                WorkManagerHelper.getInstance(list).enqueue(builder.build());
                list.selection.clear();
                list.refreshList();
                break;
            default:
                RecordVoiceNote target = ((RecordVoiceNote) this.target);
                // quit and the status are set before the recorder starts; if start throws a
                // RuntimeException the user gets a toast and both stay set.
                target.quit = true;
                target.recordingInfo.status = 737;
                try {
                    target.recorder.start();
                } catch (RuntimeException e) {
                    Toast.makeText(target, "AudioSource is blocked, please restart your device", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
