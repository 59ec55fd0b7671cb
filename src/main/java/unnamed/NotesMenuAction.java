/*
 * Backs the entries of the notes list menu with a single class whose byte type chooses the entry.
 * Each getter switches on type to supply a title, summary, icon and keyboard shortcut. Whether an
 * entry is enabled or visible is decided from the owning NotesList's shortcutMode, searchQuery and
 * unifiedNew fields. performAction then starts an activity, shows a dialog or opens a new note on
 * that same list, and passes the list's curfolder where a folder is needed. Types 0 to 19 have
 * their own cases in the title tables, while type 20 and every other value take the maintenance
 * entry.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.lorleren.android.noteeverything.DatabaseMaintainer;
import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.EditDurableChecklistNote;
import de.lorleren.android.noteeverything.EditPaintNote;
import de.lorleren.android.noteeverything.FoldersList;
import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.PickGalleryImage;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.RecordVoiceNote;
import de.lorleren.android.noteeverything.TakePhoto;
import de.lorleren.android.noteeverything.TakeVideo;
import de.lorleren.android.noteeverything.preferences.AboutFragment;
import de.lorleren.android.noteeverything.preferences.BackupRestoreFragment;
import de.lorleren.android.noteeverything.preferences.PreferencesActivity;

/**
 * All fields are final and set in the constructors, and every decision is worked out from the list
 * on each call, so changes to the list's modes take effect the next time the menu asks.
 */
public final class NotesMenuAction extends BaseActionItem {
    /**
     * Chooses the entry in every switch below; a value with no case falls to that switch's
     * default.
     */
    public final byte type;
    /**
     * The owning notes list: its modes and current folder are read here, and it starts every
     * intent and dialog.
     */
    public final NotesList list;

    /**
     * The boolean argument is unused; this constructor always passes false as the second argument
     * to BaseActionItem.
     */
    public NotesMenuAction(NotesList notesList, byte type, boolean z) {
        super(2, false);
        this.type = type;
        this.list = notesList;
    }

    /**
     * Differs from the first constructor only by passing true to BaseActionItem; type and list are
     * stored the same way.
     */
    public NotesMenuAction(NotesList notesList, byte type) {
        super(2, true);
        this.type = type;
        this.list = notesList;
    }

    /**
     * Titles come from a table over types 0 to 19; type 20, negative values and anything above 20
     * fall through to the maintenance string.
     */
    @Override
    public final int getTitleResId() {
        switch (this.type) {
            case 0:
                return R.string.backup;
            case 1:
                return R.string.note_with_gdocs;
            case 2:
                return R.string.new_textnote;
            case 3:
                return R.string.help_about;
            case 4:
                return R.string.preferences;
            case 5:
                return R.string.export_to_sd;
            case 6:
                return R.string.select_folder;
            case 7:
                return R.string.search;
            case 8:
                return R.string.import_notes;
            case 9:
                return R.string.select_folder_quick;
            case 10:
                return R.string.note_with_barcode;
            case 11:
                return R.string.new_gallerynote;
            case 12:
                return R.string.new_durablechecklist;
            case 13:
                return R.string.new_checklist;
            case 14:
                return R.string.new_photonote;
            case 15:
                return R.string.new_videonote;
            case 16:
                return R.string.new_voicenote;
            case 17:
                return R.string.new_paintnote;
            case 18:
                return R.string.create_shortcut_to;
            case 19:
                return R.string.new_unified;
        }
        return R.string.maintenance;
    }

    /**
     * The switch has no cases, so every type returns the owning list as its activity.
     */
    @Override
    public final Activity getActivity() {
        switch (this.type) {
        }
        return this.list;
    }

    /**
     * Uses the same table shape as the title: types 0 to 19 map to their own icons, and every
     * other value gets the maintenance icon.
     */
    @Override
    public final int getIconResId() {
        switch (this.type) {
            case 0:
                return R.drawable.ic_48_menu_backup;
            case 1:
                return R.drawable.ic_36_note_gdocs;
            case 2:
                return R.drawable.ic_36_note_text;
            case 3:
                return R.drawable.ic_48_menu_help;
            case 4:
                return R.drawable.ic_48_menu_preferences;
            case 5:
                return R.drawable.ic_48_menu_export;
            case 6:
                return R.drawable.ic_48_menu_folder;
            case 7:
                return R.drawable.ic_48_menu_search;
            case 8:
                return R.drawable.ic_48_menu_import;
            case 9:
                return R.drawable.ic_36_list_folder_quick;
            case 10:
                return R.drawable.ic_36_note_barcode;
            case 11:
                return R.drawable.ic_36_note_gallery;
            case 12:
                return R.drawable.ic_36_note_durablechecklist;
            case 13:
                return R.drawable.ic_36_note_checklist;
            // Types 14 and 15 share the photo icon.
            case 14:
            case 15:
                return R.drawable.ic_36_note_photo;
            case 16:
                return R.drawable.ic_36_note_voice;
            case 17:
                return R.drawable.ic_36_note_paint;
            case 18:
                return R.drawable.ic_48_menu_shortcut;
            case 19:
                return R.drawable.ic_48_menu_add;
        }
        return R.drawable.menu_maintenance;
    }

    /**
     * Only types 2, 4, 6, 10 to 17 and 19 have their own letters; all other types, including 9 and
     * 20, use whatever BaseActionItem returns.
     */
    @Override
    public final Character getShortcut() {
        switch (this.type) {
            case 2:
                return Character.valueOf('t');
            case 4:
                return Character.valueOf('p');
            case 6:
                return Character.valueOf('f');
            case 10:
                return Character.valueOf('b');
            case 11:
                return Character.valueOf('g');
            case 12:
                return Character.valueOf('d');
            case 13:
                return Character.valueOf('c');
            case 14:
                return Character.valueOf('s');
            case 15:
                return Character.valueOf('o');
            case 16:
                return Character.valueOf('v');
            case 17:
                return Character.valueOf('i');
            case 19:
                return Character.valueOf('n');
            default:
                return super.getShortcut();
        }
    }

    /**
     * Returns the same resource per type as getTitleResId, so an entry's summary repeats its
     * title; the two tables have to be edited together to stay in step.
     */
    @Override
    public final int getSummaryResId() {
        switch (this.type) {
            case 0:
                return R.string.backup;
            case 1:
                return R.string.note_with_gdocs;
            case 2:
                return R.string.new_textnote;
            case 3:
                return R.string.help_about;
            case 4:
                return R.string.preferences;
            case 5:
                return R.string.export_to_sd;
            case 6:
                return R.string.select_folder;
            case 7:
                return R.string.search;
            case 8:
                return R.string.import_notes;
            case 9:
                return R.string.select_folder_quick;
            case 10:
                return R.string.note_with_barcode;
            case 11:
                return R.string.new_gallerynote;
            case 12:
                return R.string.new_durablechecklist;
            case 13:
                return R.string.new_checklist;
            case 14:
                return R.string.new_photonote;
            case 15:
                return R.string.new_videonote;
            case 16:
                return R.string.new_voicenote;
            case 17:
                return R.string.new_paintnote;
            case 18:
                return R.string.create_shortcut_to;
            case 19:
                return R.string.new_unified;
        }
        return R.string.maintenance;
    }

    /**
     * Enabled state falls into four groups. Types 1, 2, 10 to 17 and 19 need BaseActionItem to
     * allow the entry, the list to be outside shortcut mode and no search to be active. Types 0,
     * 3, 4, 5, 7, 8, 18 and 20 are enabled only when BaseActionItem allows them and
     * isVisibleForNotes is true. Type 9 depends on the search query alone, and type 6 and every
     * other value defer to BaseActionItem.
     */
    @Override
    public final boolean isEnabledForNotes() {
        switch (this.type) {
            case 0:
                // The visibility test is folded into the result, so for this group an enabled
                // entry is always a visible one.
                return (super.isEnabledForNotes() && isVisibleForNotes()) ? true : false;
            case 1:
                // Type 1 can come out enabled even though isVisibleForNotes returns false for it
                // in every state.
                if (!super.isEnabledForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 2:
                if (!super.isEnabledForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 3:
                return (super.isEnabledForNotes() && isVisibleForNotes()) ? true : false;
            case 4:
                return (super.isEnabledForNotes() && isVisibleForNotes()) ? true : false;
            case 5:
                return (super.isEnabledForNotes() && isVisibleForNotes()) ? true : false;
            case 7:
                return (super.isEnabledForNotes() && isVisibleForNotes()) ? true : false;
            case 8:
                return (super.isEnabledForNotes() && isVisibleForNotes()) ? true : false;
            case 9:
                // BaseActionItem is not consulted here: with searchQuery null this is true even in
                // shortcut mode, and any search query disables the entry.
                return this.list.searchQuery == null ? true : false;
            case 10:
                // For example, shortcutMode true gives false whatever the search state;
                // shortcutMode false, searchQuery null and BaseActionItem enabled give true.
                if (!super.isEnabledForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 11:
                if (!super.isEnabledForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 12:
                if (!super.isEnabledForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 13:
                if (!super.isEnabledForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 14:
                if (!super.isEnabledForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 15:
                if (!super.isEnabledForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 16:
                if (!super.isEnabledForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 17:
                if (!super.isEnabledForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 18:
                return (super.isEnabledForNotes() && isVisibleForNotes()) ? true : false;
            case 19:
                if (!super.isEnabledForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 20:
                return (super.isEnabledForNotes() && isVisibleForNotes()) ? true : false;
            default:
                // Type 6 and every value not listed, including negatives and values above 20, keep
                // BaseActionItem's answer unchanged.
                return super.isEnabledForNotes();
        }
    }

    /**
     * For each listed type except 1, an entry is visible only when BaseActionItem agrees,
     * shortcutMode is false and searchQuery is null; the note-creation types also test unifiedNew.
     * Types 2 and 10 to 17 are hidden when unifiedNew is true, and type 19 is shown only when it
     * is true. So for a given unifiedNew value, the combined entry and the separate creation
     * entries are never visible together. Type 1 is never visible, and types 6, 9 and unlisted
     * values defer to BaseActionItem.
     */
    @Override
    public final boolean isVisibleForNotes() {
        switch (this.type) {
            case 0:
                if (!super.isVisibleForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 1:
                // BaseActionItem's result is computed and then dropped, so type 1 is hidden in
                // every state.
                super.isVisibleForNotes();
                return false;
            case 2:
                // When unifiedNew is true, this entry hides even if every other test passes, and
                // new notes are then offered through type 19.
                if (!super.isVisibleForNotes() || this.list.unifiedNew || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 3:
                // Types 0, 3, 4, 5, 7, 8, 18 and 20 share this exact test with no unifiedNew
                // check, so they stay visible whichever way new notes are offered.
                if (!super.isVisibleForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 4:
                if (!super.isVisibleForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 5:
                if (!super.isVisibleForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 7:
                if (!super.isVisibleForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 8:
                if (!super.isVisibleForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 10:
                if (!super.isVisibleForNotes() || this.list.unifiedNew || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 11:
                if (!super.isVisibleForNotes() || this.list.unifiedNew || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 12:
                if (!super.isVisibleForNotes() || this.list.unifiedNew || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 13:
                if (!super.isVisibleForNotes() || this.list.unifiedNew || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 14:
                if (!super.isVisibleForNotes() || this.list.unifiedNew || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 15:
                if (!super.isVisibleForNotes() || this.list.unifiedNew || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 16:
                if (!super.isVisibleForNotes() || this.list.unifiedNew || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 17:
                if (!super.isVisibleForNotes() || this.list.unifiedNew || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 18:
                if (!super.isVisibleForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 19:
                // The negated unifiedNew test mirrors the creation entries: this entry needs
                // unifiedNew to be true.
                if (!super.isVisibleForNotes() || !this.list.unifiedNew || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            case 20:
                if (!super.isVisibleForNotes() || this.list.shortcutMode || this.list.searchQuery != null) {
                    return false;
                }
                return true;
            default:
                // Types 6 and 9 land here, so their visibility ignores shortcut mode and the
                // search query.
                return super.isVisibleForNotes();
        }
    }

    /**
     * Runs the entry's action. Types 7, 20 and any type with no case fall through to the database
     * maintenance.
     */
    public final void performAction() {
        // Shared by cases 0 and 3, which pass the list to createDeeplinkIntent and then start the
        // resulting intent from the same list.
        NotesList notesList;
        switch (this.type) {
            case 0:
                notesList = this.list;
                notesList.startActivity(PreferencesActivity.Companion.createDeeplinkIntent(notesList, BackupRestoreFragment.class));
                return;
            case 1:
                // The add-on is addressed by an explicit package and class name; the GET_CONTENT
                // action is set as well, but the explicit component is what selects the target.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.GET_CONTENT");
                intent.setClassName("de.lorleren.android.noteeverythinggdocs", "de.lorleren.android.noteeverythinggdocs.ImportActivity");
                try {
                    // When no activity matches the component, startActivityForResult throws
                    // ActivityNotFoundException and control moves to the second package. Both
                    // attempts use request code 195543210, so the list's result handling cannot
                    // tell which package answered.
                    this.list.startActivityForResult(intent, 195543210);
                    return;
                } catch (ActivityNotFoundException unused) {
                    // Fall back to the ad-free package of the import add-on
                    try {
                        intent.setClassName("de.lorleren.android.noteeverythinggdocsadfree", "de.lorleren.android.noteeverythinggdocs.ImportActivity");
                        this.list.startActivityForResult(intent, 195543210);
                        return;
                    } catch (ActivityNotFoundException unused2) {
                        // Reached only when neither package resolves; the dialog asks whether to
                        // search the store for the add-on.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.list, 0);
                        dialogBuilder.setTitle(R.string.gdocs_addon_missing_title);
                        dialogBuilder.setMessage(R.string.gdocs_addon_missing_message);
                        // Yes searches the store for the add-on (DialogClickHandler kind 11).
                        dialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
                            try {
                                // If no app handles the market URI, the failure is caught and
                                // shown as a long toast instead of escaping to the list.
                                this.list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=ne google drive")));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(this.list, R.string.activity_not_found, Toast.LENGTH_LONG).show();
                            }
                        });
                        // No only dismisses the dialog.
                        dialogBuilder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
                        dialogBuilder.show();
                        return;
                    }
                }
            case 2:
                // Both arguments are null: a new text note with no title or body yet.
                this.list.openNewNote(null, null);
                return;
            case 3:
                notesList = this.list;
                notesList.startActivity(PreferencesActivity.Companion.createDeeplinkIntent(notesList, AboutFragment.class));
                return;
            case 4:
                // Opens PreferencesActivity with no deeplink target, unlike cases 0 and 3, which
                // each point at one fragment.
                Intent intent2 = new Intent();
                intent2.setClass(this.list, PreferencesActivity.class);
                this.list.startActivity(intent2);
                return;
            case 5:
                // Asks the system document picker for a directory tree.
                Intent intent3 = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                intent3.addFlags(67);
                // The request code is the export_to_sd string resource id, so the list's result
                // handling has to compare against that id; case 6 does the same with the
                // select_folder id.
                this.list.startActivityForResult(intent3, R.string.export_to_sd);
                return;
            case 6:
                Intent intent4 = new Intent().setClass(this.list, FoldersList.class);
                intent4.setAction("android.intent.action.PICK");
                intent4.putExtra("current_folder", this.list.curfolder);
                intent4.putExtra("hint_text", R.string.select_folder_hint_open);
                intent4.putExtra("do_not_stack", this.list.shortcutMode);
                this.list.startActivityForResult(intent4, R.string.select_folder);
                return;
            case 8:
                // Cases 8, 9, 18 and 19 show dialogs 5, 3, 4 and 0, which the list's own dialog
                // creation builds.
                this.list.showDialog(5);
                return;
            case 9:
                this.list.showDialog(3);
                return;
            case 10:
                // A barcode note is a new text note; the scan that fills its body (ActivityRequest
                // with SwitchCallback kind 20) is held by no file of the first commit.
                this.list.openNewNote(null, null);
                return;
            case 11:
                Intent intent5 = new Intent();
                // Each creation case from 11 to 17 passes the list's curfolder under the same
                // folder key. The gallery, photo and video screens get no action, while the
                // checklist, voice and paint editors also get INSERT.
                intent5.setClass(this.list, PickGalleryImage.class);
                intent5.putExtra("folder", this.list.curfolder);
                this.list.startActivity(intent5);
                return;
            case 12:
                Intent intent6 = new Intent();
                intent6.setClass(this.list, EditDurableChecklistNote.class);
                // INSERT plus the folder extra is the request shape shared by cases 12, 13, 16 and
                // 17.
                intent6.setAction("android.intent.action.INSERT");
                intent6.putExtra("folder", this.list.curfolder);
                this.list.startActivity(intent6);
                return;
            case 13:
                Intent intent7 = new Intent();
                intent7.setClass(this.list, EditChecklistNote.class);
                intent7.setAction("android.intent.action.INSERT");
                intent7.putExtra("folder", this.list.curfolder);
                this.list.startActivity(intent7);
                return;
            case 14:
                Intent intent8 = new Intent();
                intent8.setClass(this.list, TakePhoto.class);
                intent8.putExtra("folder", this.list.curfolder);
                this.list.startActivity(intent8);
                return;
            case 15:
                Intent intent9 = new Intent();
                intent9.setClass(this.list, TakeVideo.class);
                intent9.putExtra("folder", this.list.curfolder);
                this.list.startActivity(intent9);
                return;
            case 16:
                Intent intent10 = new Intent();
                intent10.setClass(this.list, RecordVoiceNote.class);
                intent10.setAction("android.intent.action.INSERT");
                intent10.putExtra("folder", this.list.curfolder);
                this.list.startActivity(intent10);
                return;
            case 17:
                Intent intent11 = new Intent();
                intent11.setClass(this.list, EditPaintNote.class);
                intent11.setAction("android.intent.action.INSERT");
                intent11.putExtra("folder", this.list.curfolder);
                this.list.startActivity(intent11);
                return;
            case 18:
                this.list.showDialog(4);
                return;
            case 19:
                this.list.showDialog(0);
                return;
            default:
                // Type 7 and every type with no case end up here: the database maintenance.
                this.list.startActivity(new Intent(this.list, DatabaseMaintainer.class));
                return;
        }
    }
}
