/*
 * One entry in a note editor's action menu, selected by a byte type code. Each query method
 * switches on that code to give the title, summary, icon, keyboard shortcut, visibility and
 * enabled state, and performAction carries out the command on the editor activity the entry holds.
 * Several answers read live editor state such as sticked, hasReminder, encrypted, decrypted and
 * readOnly, so the menu has to be queried again after invalidateOptionsMenu before toggled icons
 * and labels show. Codes 0 to 14 each have their own case, and every other code, 15 included, is
 * the encryption toggle.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.content.ContentValues;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.EditDurableChecklistNote;
import de.lorleren.android.noteeverything.EditGalleryNote;
import de.lorleren.android.noteeverything.EditPhotoNote;
import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.EditVideoNote;
import de.lorleren.android.noteeverything.EditVoiceNote;
import de.lorleren.android.noteeverything.ProHintDialog;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.ReminderCreator;
import de.lorleren.android.noteeverything.provider.Folders;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.util.DateFormatter;
import de.lorleren.android.noteeverything.util.IntentCreator;
import de.lorleren.android.noteeverything.util.NoteSticker;
import de.lorleren.android.noteeverything.util.PinShortcutSupport;
import de.lorleren.android.noteeverything.util.PriorityHelper;

import java.util.Date;

public final class NoteActionItem extends BaseActionItem {
    public final byte type;
    public final EditTextNote note;

    /**
     * The base arguments depend on the code: type 8, the single-edit action, passes 0 and false,
     * and every other type passes 1 and true.
     */
    public NoteActionItem(EditTextNote note, byte type) {
        super(type != 8 ? 1 : 0, type != 8);
        this.type = type;
        this.note = note;
    }

    /**
     * The three marker overloads are chosen by the marker's static type and fix the base arguments
     * whatever the type: char gives 2 and false, boolean gives 2 and true, and byte gives 1 and
     * false.
     */
    public NoteActionItem(EditTextNote note, byte type, char marker) {
        super(2, false);
        this.type = type;
        this.note = note;
    }

    public NoteActionItem(EditTextNote note, byte type, boolean marker) {
        super(2, true);
        this.type = type;
        this.note = note;
    }

    public NoteActionItem(EditTextNote note, byte type, byte marker) {
        super(1, false);
        this.type = type;
        this.note = note;
    }

    @Override
    public final int getTitleResId() {
        switch (type) {
            case 0:
                return R.string.menu_placebo;
            case 1:
                return R.string.discard;
            case 2:
                return R.string.send_note;
            case 3:
                return R.string.menu_noteitem_print;
            case 4:
                return R.string.menu_main_priority;
            case 5:
                return R.string.stick;
            case 6:
                return R.string.search;
            case 7:
                return R.string.note_info;
            case 8:
                return R.string.single_edit;
            case 9:
                return R.string.menu_undochecklist;
            case 10:
                return R.string.delete;
            case 11:
                return R.string.addreminder;
            case 12:
                return R.string.create_shortcut;
            case 13:
                return R.string.menu_main_jump_to_top;
            case 14:
                return R.string.menu_main_jump_to_bottom;
            default:
                return R.string.encrypt;
        }
    }

    @Override
    public final Activity getActivity() {
        return note;
    }

    @Override
    public final int getIconResId() {
        // Starts at the decrypt icon, which the default case keeps for a note that is encrypted
        // and not yet decrypted.
        int icon = R.drawable.ic_48_menu_decrypt;
        switch (type) {
            case 0:
                return R.drawable.ic_48_menu_decrypt;
            case 1:
                return R.drawable.ic_48_menu_discard;
            case 2:
                return R.drawable.ic_48_menu_send;
            case 3:
                return R.drawable.ic_menu_print_white;
            case 4:
                return R.drawable.ic_menu_priority;
            case 5:
                // A sticked note shows the unstick icon, so the icon names the action a tap would
                // take.
                return note.sticked ? R.drawable.ic_48_menu_unstick : R.drawable.ic_48_menu_stick;
            case 6:
                return R.drawable.ic_48_menu_search;
            case 7:
                return R.drawable.ic_48_menu_info;
            case 8:
                return R.drawable.ic_48_menu_edit;
            case 9:
                return R.drawable.ic_48_menu_convert;
            case 10:
                return R.drawable.ic_48_menu_delete;
            case 11:
                return note.hasReminder ? R.drawable.ic_48_menu_reminder_clear : R.drawable.ic_48_menu_reminder;
            case 12:
                return R.drawable.ic_48_menu_shortcut;
            case 13:
                return R.drawable.menu_jump_to_top;
            case 14:
                return R.drawable.menu_jump_to_bottom;
            default:
                // An unencrypted note gets encrypt, and an encrypted and decrypted note gets
                // clear-encryption; an encrypted but locked note keeps the decrypt icon.
                if (!note.encrypted) {
                    icon = R.drawable.ic_48_menu_encrypt;
                } else if (note.decrypted) {
                    icon = R.drawable.ic_48_menu_clearencrypt;
                }
                return icon;
        }
    }

    @Override
    public final Character getShortcut() {
        // Type 4 returns null outright instead of the base shortcut, while codes without a case
        // here, such as 0, 6, 8, 9 and 12 to 14, defer to the base class.
        switch (type) {
            case 1:
                return 'z';
            case 2:
                return 's';
            case 3:
                return 'f';
            case 4:
                return null;
            case 5:
                return 'p';
            case 7:
                return 'i';
            case 10:
                return 'd';
            case 11:
                return 'r';
            case 15:
                return 'e';
            default:
                return super.getShortcut();
        }
    }

    @Override
    public final int getSummaryResId() {
        switch (type) {
            case 0:
                return R.string.menu_placebo;
            case 1:
                return R.string.discard;
            case 2:
                return R.string.send_note;
            case 3:
                return R.string.menu_noteitem_print;
            case 4:
                return R.string.menu_main_priority;
            case 5:
                // Summaries follow the current state where the titles do not: type 5 reads stick
                // or unstick, and type 11 reads add or cancel reminder.
                return note.sticked ? R.string.unstick : R.string.stick;
            case 6:
                return R.string.search;
            case 7:
                return R.string.note_info;
            case 8:
                return R.string.single_edit;
            case 9:
                return R.string.menu_undochecklist;
            case 10:
                return R.string.delete;
            case 11:
                return note.hasReminder ? R.string.cancel_reminder : R.string.addreminder;
            case 12:
                return R.string.create_shortcut;
            case 13:
                return R.string.menu_main_jump_to_top;
            case 14:
                return R.string.menu_main_jump_to_bottom;
            default:
                // Example: an encrypted note that is not decrypted gives decrypt, and an encrypted
                // and decrypted note gives clear encryption.
                return !note.encrypted ? R.string.encrypt : note.decrypted ? R.string.clear_encryption : R.string.decrypt;
        }
    }

    @Override
    public final boolean isVisibleForNotes() {
        // Type 0 is always shown, and type 10 skips the base rule and shows whenever the note is
        // not locked; several types also require this class's enabled test.
        switch (type) {
            case 0:
                return true;
            case 1:
                return super.isVisibleForNotes() && isEnabledForNotes();
            case 2:
                // Sending needs readable text, so an encrypted note must be decrypted first.
                return super.isVisibleForNotes() && (!note.encrypted || note.decrypted);
            case 3:
                // Printing is hidden for any encrypted note, even a decrypted one.
                return super.isVisibleForNotes() && !note.encrypted;
            case 6:
                return super.isVisibleForNotes() && isEnabledForNotes();
            case 9:
                return super.isVisibleForNotes() && isEnabledForNotes() && (!note.encrypted || note.decrypted);
            case 10:
                return !note.encrypted || note.decrypted;
            case 12:
                // Type 12 checks the base enabled rule directly rather than this override, which
                // for type 12 gives the same answer through its default case.
                return super.isVisibleForNotes() && super.isEnabledForNotes();
            case 13:
                return super.isVisibleForNotes() && isEnabledForNotes();
            case 14:
                return super.isVisibleForNotes() && isEnabledForNotes();
            case 15:
                return super.isVisibleForNotes() && isEnabledForNotes();
            default:
                return super.isVisibleForNotes();
        }
    }

    @Override
    public final boolean isViewMode() {
        // View mode follows the editor's readOnly flag, which type 8 clears.
        return note.readOnly;
    }

    @Override
    public final boolean isEnabledForNotes() {
        // Note kinds are matched with getClass().equals, so only those exact classes pass; a
        // subclass of a listed editor does not.
        switch (type) {
            case 0:
                return true;
            case 1:
                // Discard is disabled for both checklist editors.
                return super.isEnabledForNotes() && !note.getClass().equals(EditChecklistNote.class)
                        && !note.getClass().equals(EditDurableChecklistNote.class);
            case 6:
                return super.isEnabledForNotes() && (note.getClass().equals(EditTextNote.class)
                        || note.getClass().equals(EditPhotoNote.class)
                        || note.getClass().equals(EditVoiceNote.class)
                        || note.getClass().equals(EditVideoNote.class)
                        || note.getClass().equals(EditGalleryNote.class));
            case 9:
                // Checklist conversion needs one of four editor classes, and the plain text editor
                // also needs a pro license. Example: an EditVoiceNote passes without pro, an
                // EditTextNote without pro fails, and an EditPhotoNote always fails.
                return super.isEnabledForNotes() && (note.getClass().equals(EditTextNote.class)
                        || note.getClass().equals(EditDurableChecklistNote.class)
                        || note.getClass().equals(EditChecklistNote.class)
                        || note.getClass().equals(EditVoiceNote.class))
                        && (note.getClass().equals(EditTextNote.class) && note.licenseChecker.isPro()
                        || !note.getClass().equals(EditTextNote.class));
            case 13:
                // The jump actions are enabled only while the editor reports that it can scroll.
                return super.isEnabledForNotes() && note.canScroll();
            case 14:
                return super.isEnabledForNotes() && note.canScroll();
            case 15:
                // Encryption is offered for four editor classes when the note is editable, or when
                // it is read-only but still encrypted and locked.
                return super.isEnabledForNotes() && (note.getClass().equals(EditTextNote.class)
                        || note.getClass().equals(EditPhotoNote.class)
                        || note.getClass().equals(EditVoiceNote.class)
                        || note.getClass().equals(EditGalleryNote.class))
                        && (!note.readOnly || note.encrypted && !note.decrypted);
            default:
                return super.isEnabledForNotes();
        }
    }

    /**
     * Runs the command for this type on the held editor; many branches only open a dialog or
     * another activity, so their effects arrive later through those callbacks.
     */
    public final void performAction() {
        final EditTextNote note = this.note;
        switch (type) {
            case 1 -> {
                // The confirmation names the original title, formatted through TitleFormatter,
                // rather than the edited one.
                String dialogMessage = String.format(note.getText(R.string.really_revert).toString(), TitleFormatter.format(note.originalTitle));
                AlertDialog.Builder builder = new AlertDialog.Builder(note, 0);
                builder.setMessage(dialogMessage);
                // Confirming discards the changes: an edited note gets its title and body back, a
                // new one is deleted, and the editor closes as cancelled.
                builder.setPositiveButton(R.string.revert, (dialog, which) -> {
                    if (note.noteCursor != null) {
                        if (note.launchMode == 0) {
                            // The cursor is closed and cleared first, so leaving saves nothing.
                            note.noteCursor.close();
                            note.noteCursor = null;
                            ContentValues originalValues = new ContentValues();
                            originalValues.put("title", note.originalTitle);
                            note.encrypted = note.wasEncrypted;
                            note.putEncryptedBody(originalValues, note.originalBody);
                            note.onBeforeSave();
                            note.getContentResolver().update(note.noteUri, originalValues, null, null);
                        } else if (note.launchMode == 1) {
                            note.deleteNote();
                        }
                    }
                    // Result 0 is Activity.RESULT_CANCELED, set in every branch, including when no
                    // cursor is open.
                    note.setResult(0);
                    note.finish();
                });
                // Cancel passes a null listener, so it only dismisses the dialog.
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
            case 2 -> {
                AnalyticsHelper.getInstance().logNoteShare(note.noteType);
                note.saveNote();
                note.showDialog(2);
            }
            case 3 -> {
                // The note is saved even when the user is not pro and only gets the hint dialog.
                note.saveNote();
                if (note.licenseChecker.isPro()) {
                    PrintLauncher.start(note, note.noteUri);
                } else {
                    ProHintDialog.showProHintDialog(note);
                }
            }
            case 4 -> {
                AnalyticsHelper.getInstance().logNotePriority();
                PriorityHelper.showPriorityChooseDialog(note, note.noteUri, "priority");
            }
            case 5 -> {
                // Only sticking is logged; unsticking is not.
                if (!note.sticked) {
                    AnalyticsHelper.getInstance().logNoteSticked();
                }
                boolean isAlreadySticked = note.sticked;
                if (isAlreadySticked) {
                    NoteSticker.unstickNote(note, note.noteUri, false);
                } else {
                    NoteSticker.stickNote(note, note.noteUri, false);
                }
                // The local flag is flipped after the provider update, then the cursor is queried
                // again and the menu rebuilt so the icon and summary switch between stick and
                // unstick.
                note.sticked ^= true;
                note.noteCursor.requery();
                note.invalidateOptionsMenu();
            }
            case 6 -> {
                AnalyticsHelper.getInstance().logNoteSearch();
                note.showFindPanel(null);
            }
            case 7 -> {
                Cursor noteCursor = note.noteCursor;
                // Info is shown only when a cursor exists and has a row; otherwise the action does
                // nothing.
                if (noteCursor != null && noteCursor.moveToFirst()) {
                    LayoutInflater inflater = note.getLayoutInflater();
                    View statsDialog = inflater.inflate(R.layout.info_dialog, null);
                    TextView createdAtView = statsDialog.findViewById(R.id.created_at_label);
                    TextView modifiedAtView = statsDialog.findViewById(R.id.modified_at_label);
                    TextView folderView = statsDialog.findViewById(R.id.folder_label);
                    TextView reminderView = statsDialog.findViewById(R.id.affected_label);
                    ImageView pinnedIndicator = statsDialog.findViewById(R.id.pinned_state);
                    ImageView encryptedIndicator = statsDialog.findViewById(R.id.encrypted_state);
                    TextView wordCountView = statsDialog.findViewById(R.id.word_count);
                    TextView charCountView = statsDialog.findViewById(R.id.symbol_count);
                    // The folder, the reminder and the two timestamps are read from the cursor's
                    // first row by column name.
                    String folderValue = note.noteCursor.getString(note.noteCursor.getColumnIndex("folder"));
                    long reminderValue = note.noteCursor.getLong(note.noteCursor.getColumnIndex("reminder"));
                    long createdAtValue = note.noteCursor.getLong(note.noteCursor.getColumnIndex("created_at"));
                    long modifiedAtValue = note.noteCursor.getLong(note.noteCursor.getColumnIndex("modified_at"));
                    DateFormatter dateFormatter = new DateFormatter(note);
                    createdAtView.setText(dateFormatter.formatLongDateTime(new Date(createdAtValue)));
                    modifiedAtView.setText(dateFormatter.formatLongDateTime(new Date(modifiedAtValue)));
                    folderView.setText(Folders.getHumanReadablePath(note, folderValue));
                    // A reminder value of 0 or less counts as not set.
                    if (reminderValue > 0) {
                        reminderView.setText(dateFormatter.formatLongDateTime(new Date(reminderValue)));
                    } else {
                        reminderView.setText(note.getText(R.string.not_set));
                    }
                    pinnedIndicator.setImageResource(note.sticked ? R.drawable.ic_16_ind_yes : R.drawable.ic_16_ind_no);
                    encryptedIndicator.setImageResource(note.encrypted ? R.drawable.ic_16_ind_yes : R.drawable.ic_16_ind_no);
                    // The counts come from the editor's current text, which may differ from the
                    // stored row.
                    String sourceText = note.bodyEditor.getText().toString();
                    int[] wordCounts;
                    if (sourceText == null) {
                        wordCounts = new int[]{0, 0};
                    } else {
                        int words = 0, symbols = 0, last;
                        boolean lastWasSpace = true;
                        char lastChar;
                        // One pass counts each non-whitespace character as a symbol and each start
                        // of a run of non-whitespace as a word; example: "a bc  d" gives 4 symbols
                        // and 3 words.
                        for (int i = 0; i < sourceText.length(); i = last) {
                            last = i + 1;
                            lastChar = sourceText.charAt(i);
                            boolean isSpace = Character.isWhitespace(lastChar);
                            if (!isSpace) {
                                ++symbols;
                            }

                            if (lastWasSpace && !isSpace) {
                                ++words;
                            }

                            lastWasSpace = isSpace;
                        }

                        // Index 0 holds symbols and index 1 holds words.
                        wordCounts = new int[]{symbols, words};
                    }

                    // Shows the symbol count followed by the full text length in brackets, so "a
                    // bc  d" reads "4 (7)".
                    charCountView.setText(wordCounts[0] + " (" + note.bodyEditor.getText().length() + ")");
                    wordCountView.setText(String.valueOf(wordCounts[1]));
                    AlertDialog.Builder builder = new AlertDialog.Builder(note, 0);
                    builder.setTitle(R.string.note_info);
                    builder.setView(statsDialog);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.create().show();
                }
            }
            case 8 -> {
                // Clearing readOnly flips isViewMode before the menu is rebuilt.
                note.readOnly = false;
                note.enableEditing();
                note.invalidateOptionsMenu();
            }
            case 9 -> note.showDialog(4);
            case 10 -> {
                // As with discard, the confirmation shows the formatted original title; confirming
                // deletes the note and closes the editor without setting a result.
                String dialogMessage = String.format(note.getText(R.string.really_delete).toString(), TitleFormatter.format(note.originalTitle));
                AlertDialog.Builder builder = new AlertDialog.Builder(note, 0);
                builder.setMessage(dialogMessage);
                builder.setPositiveButton(R.string.delete, (dialog, which) -> {
                    note.deleteNote();
                    note.finish();
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
            case 11 -> {
                Intent reminderIntent = new Intent();
                // An existing reminder sends ACTION_DELETE, otherwise ACTION_INSERT is sent and
                // logged; both go explicitly to ReminderCreator with the note URI as data.
                if (note.hasReminder) {
                    reminderIntent.setAction(Intent.ACTION_DELETE);
                } else {
                    reminderIntent.setAction(Intent.ACTION_INSERT);
                    AnalyticsHelper.getInstance().logNoteReminder();
                }
                reminderIntent.setClass(note, ReminderCreator.class);
                reminderIntent.setData(note.noteUri);
                note.startActivity(reminderIntent);
            }
            case 12 -> {
                note.saveNote();
                // A home screen shortcut that opens the note in its own task, as the list's pick
                // mode makes one.
                ShortcutInfoCompat shortcut = IntentCreator.getNoteShortcutInfo(note, note.noteUri);
                // The pin request is made only where pinned shortcuts are supported; otherwise the
                // save still happens and nothing else does.
                if (PinShortcutSupport.isSupported()) {
                    ShortcutManagerCompat.requestPinShortcut(note, shortcut, null);
                }
            }
            case 13 -> {
                // false scrolls to the top and true scrolls to the bottom, matching the titles of
                // types 13 and 14.
                note.scrollToEdge(false);
            }
            case 14 -> {
                note.scrollToEdge(true);
            }
            default -> {
                // Toggles encryption: encrypt, remove it once decrypted, or ask for the password
                if (!note.encrypted) {
                    note.showDialog(0);
                } else if (note.decrypted) {
                    // Removing encryption only clears the flag and sets forceSave, then rebuilds
                    // the menu so the entry reads encrypt again.
                    note.encrypted = false;
                    note.forceSave = true;
                    note.invalidateOptionsMenu();
                } else if (note.licenseChecker.isPro()) {
                    // Unlocking a locked note needs pro; without it the hint dialog is shown and
                    // the editor closes.
                    note.showDialog(1);
                } else {
                    ProHintDialog.showProHintDialog(note);
                    note.finish();
                }
            }
        }
    }
}
