/*
 * Lists notes through a CursorLoader over the notes content provider, either for the folder held
 * in curfolder or, when a search query is set, for every note whose title or body contains that
 * query. Folder changes, activity results and resumes all lead to registerSubscriptionListener,
 * which restarts loader 0; onLoadFinished then hands the cursor and a folder heading to the
 * Compose bridge. Menu choices run NotesMenuAction objects, and dialog ids 0, 3, 4 and 5 build the
 * new-note, quick-folder, shortcut and import dialogs. Pickers and other screens report back
 * through onActivityResult, mostly keyed by string resource ids used as request codes, and
 * onCreate also schedules backup work and may show a backup reminder.
 */
package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.platform.ComposeView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import de.lorleren.android.noteeverything.worker.BackupWorker;
import de.lorleren.android.noteeverything.worker.BatchMoveWorker;
import de.lorleren.android.noteeverything.worker.BgBackupWorker;
import de.lorleren.android.noteeverything.worker.ExportToSDWorker;
import de.lorleren.android.noteeverything.worker.ImportWorker;

import de.lorleren.android.noteeverything.billing.BillingService;
import de.lorleren.android.noteeverything.billing.SubscriptionChangedEvent;
import de.lorleren.android.noteeverything.events.UpdateRemoteConfigEvent;
import de.lorleren.android.noteeverything.provider.DBFolders;
import de.lorleren.android.noteeverything.provider.Folders;
import de.lorleren.android.noteeverything.ui.billing.BillingActivity;
import de.lorleren.android.noteeverything.ui.printing.PrintingActivity;
import de.lorleren.android.noteeverything.ui.noteslist.compose.NotesListBridge;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.util.InAppReviewHelper;
import de.lorleren.android.noteeverything.util.IntentCreator;
import de.lorleren.android.noteeverything.util.NoteSender;
import de.lorleren.android.noteeverything.util.NoteSticker;
import de.lorleren.android.noteeverything.util.PriorityHelper;
import de.lorleren.android.noteeverything.view.EdgeToEdgeHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseActionItem;
import unnamed.ImportDialogClickListener;
import unnamed.MenuItemEntry;
import unnamed.NewNoteMenuAdapter;
import unnamed.NewNoteMenuListener;
import unnamed.NotesListAction;
import unnamed.NotesListClickListener;
import unnamed.NotesMenuAction;
import unnamed.NotesProviderContract;
import unnamed.NotificationChannelHelper;
import unnamed.PreferenceNames;
import unnamed.PreferencesHelper;

/**
 * Main notes list screen: shows the notes of one folder, or search results when started with
 * ACTION_SEARCH, and hosts the new-note, folder picker, import and backup flows. It is the loader
 * listener, so onCreateLoader and onLoadFinished feed the Compose list through bridge.
 */
public class NotesList extends NEActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final int DEFAULT_ID = 0;
    /**
     * Folder whose notes are listed. onCreate replaces the constructor's value from the saved
     * state, the start intent or the "folder" preference, and every new-note screen this class
     * opens gets it as the "folder" extra.
     */
    public String curfolder;
    /**
     * True while the new-note dialog (id 0) is meant to be open; it is saved across recreation,
     * and onResume shows that dialog again while it is set.
     */
    public boolean newNoteDialogShowing;
    public Button addButton;
    public View bottomPanel;
    /**
     * Selected note ids restored from saved state and given back to the bridge; the request code
     * 3234 result moves exactly these notes in one batch, and only when the array is non-null.
     */
    public long[] checkedItemIds;
    /**
     * Re-read from the "unified_new" preference on every resume, where a missing preference gives
     * false, so the constructor's true lasts only until the first onResume.
     */
    public boolean unifiedNew;
    /**
     * Set when the activity is started with ACTION_CREATE_SHORTCUT; it drops most options menu
     * entries and turns off type-to-search.
     */
    public boolean shortcutMode;
    /**
     * Non-null switches the loader to a text search over all notes, the heading to the search
     * results text, and hides folder and note entries in the options menu.
     */
    public String searchQuery;
    /**
     * Checked and cleared in onResume, which then gives the in-app review helper one try.
     */
    public boolean reviewPending;
    /**
     * Registered in a field initializer, which runs before onCreate, as the activity result API
     * requires; whatever the user answers, the permission banner is recomputed.
     */
    public final ActivityResultLauncher<String> resultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> updatePermissionPrompts());
    /**
     * Built in onCreate and read by updatePermissionPrompts for the notification checks.
     */
    public NotificationChannelHelper notificationChannelHelper;

    public final NotesMenuAction backupAction;
    public final NotesMenuAction gdocsNoteAction;
    public final NotesMenuAction newTextNoteAction;
    public final NotesMenuAction helpAboutAction;
    public final NotesMenuAction preferencesAction;
    public final NotesMenuAction exportAction;
    public final NotesMenuAction selectFolderAction;
    public final NotesMenuAction searchAction;
    public final NotesMenuAction importAction;
    public final NotesMenuAction quickFolderAction;
    public final NotesMenuAction barcodeNoteAction;
    public final NotesMenuAction newGalleryNoteAction;
    public final NotesMenuAction newDurableChecklistAction;
    public final NotesMenuAction newChecklistAction;
    public final NotesMenuAction newPhotoNoteAction;
    public final NotesMenuAction newVideoNoteAction;
    public final NotesMenuAction newVoiceNoteAction;
    public final NotesMenuAction newPaintNoteAction;
    public final NotesMenuAction createShortcutAction;
    public final NotesMenuAction newNoteAction;
    public final NotesMenuAction maintenanceAction;
    /**
     * Raw list that addMenuItem fills while the options menu is built; onPrepareOptionsMenu casts
     * each element to BaseActionItem to refresh it, and onCreatePanelMenu empties it.
     */
    public final ArrayList menuItems;
    /**
     * Created with dialog 0 in onCreateDialog and refilled by onPrepareDialog each time that
     * dialog is shown.
     */
    public NewNoteMenuAdapter menuAdapter;
    /**
     * Owns the Compose list: it takes cursors, selection state, headings and banners, and calls
     * back into this activity through the callbacks set in onCreate.
     */
    public NotesListBridge bridge;

    public NotesList() {
        // Placeholder only; onCreate always assigns curfolder again unless it forwards an
        // ACTION_EDIT intent and finishes.
        curfolder = "\u25ba";
        menuItems = new ArrayList();
        newNoteDialogShowing = false;
        unifiedNew = true;
        shortcutMode = false;
        searchQuery = null;
        reviewPending = false;
        // Each action is built with this activity and its own kind byte, 0 through 20; the field
        // name gives the role the rest of the class uses it for.
        backupAction = new NotesMenuAction(this, (byte) 0);
        gdocsNoteAction = new NotesMenuAction(this, (byte) 1, false);
        newTextNoteAction = new NotesMenuAction(this, (byte) 2, false);
        helpAboutAction = new NotesMenuAction(this, (byte) 3, false);
        preferencesAction = new NotesMenuAction(this, (byte) 4, false);
        exportAction = new NotesMenuAction(this, (byte) 5, false);
        selectFolderAction = new NotesMenuAction(this, (byte) 6, false);
        searchAction = new NotesMenuAction(this, (byte) 7, false);
        importAction = new NotesMenuAction(this, (byte) 8, false);
        quickFolderAction = new NotesMenuAction(this, (byte) 9, false);
        barcodeNoteAction = new NotesMenuAction(this, (byte) 10, false);
        newGalleryNoteAction = new NotesMenuAction(this, (byte) 11);
        newDurableChecklistAction = new NotesMenuAction(this, (byte) 12);
        newChecklistAction = new NotesMenuAction(this, (byte) 13);
        newPhotoNoteAction = new NotesMenuAction(this, (byte) 14);
        newVideoNoteAction = new NotesMenuAction(this, (byte) 15);
        newVoiceNoteAction = new NotesMenuAction(this, (byte) 16, false);
        newPaintNoteAction = new NotesMenuAction(this, (byte) 17, false);
        createShortcutAction = new NotesMenuAction(this, (byte) 18, false);
        newNoteAction = new NotesMenuAction(this, (byte) 19, false);
        maintenanceAction = new NotesMenuAction(this, (byte) 20, false);
    }

    /**
     * Rebuilds the list state on every load: the bridge walks the cursor (a failed walk asks for
     * one reload, then gives up), then the folder bar and the add button follow the folder.
     */
    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor goes to the bridge first; the heading, add button and folder column below
        // only follow the current mode.
        bridge.updateList(cursor);

        // In folder mode the heading is the readable path of curfolder; any search shows the fixed
        // search results text instead.
        if (searchQuery == null) {
            String folderTitle = Folders.getHumanReadablePath(this, curfolder);
            bridge.setCurrentFolder(folderTitle);
        } else {
            bridge.setCurrentFolder(getString(R.string.search_results));
        }

        if ("\u25bc".equals(curfolder)) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
        // Search results come from every folder, so each row names its folder.
        bridge.setShowFolders(searchQuery != null);
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Folder mode: the folder becomes one path segment of FOLDER_URI, so the provider does the
        // filtering. The "sortorder" preference indexes SORT_ORDERS, and an index outside the
        // array falls back to 0; for example "-1", or "7" with three orders, both sort by
        // SORT_ORDERS[0].
        if (searchQuery == null) {
            // Uri.encode escapes characters such as "/" and spaces, and appendEncodedPath adds the
            // result unchanged, so a nested folder name stays a single segment.
            String encodedFolder = Uri.encode(curfolder);
            Uri noteUri = NotesProviderContract.FOLDER_URI.buildUpon().appendEncodedPath(encodedFolder).build();
            SharedPreferences prefs = getSharedPreferences(PreferenceNames.getPreferencesName(this), 0);
            String[] sortvalues = NotesProviderContract.SORT_ORDERS;
            int pos = Integer.parseInt(prefs.getString("sortorder", "0"));
            int sortpos = pos >= 0 && pos < sortvalues.length ? pos : 0;
            return new CursorLoader(this, noteUri, NotesProviderContract.PROJECTION, null, null, sortvalues[sortpos]);
        } else {
            // Search mode: the query is wrapped in "%" so it matches anywhere in title or body,
            // and the same pattern fills both placeholders. Being bound as arguments it is never
            // spliced into the SQL, but "%" or "_" typed by the user still act as LIKE wildcards.
            String[] selectionArgs = new String[2];
            selectionArgs[0] = "%" + searchQuery + "%";
            selectionArgs[1] = "%" + searchQuery + "%";
            // CONTENT_URI carries no folder, so search results come from every folder.
            Uri noteUri = NotesProviderContract.CONTENT_URI;
            String selection = "title LIKE ? OR body LIKE ?";
            SharedPreferences prefs = getSharedPreferences(PreferenceNames.getPreferencesName(this), 0);
            String[] sortvalues = NotesProviderContract.SORT_ORDERS;
            int pos = Integer.parseInt(prefs.getString("sortorder", "0"));
            int sortpos = pos >= 0 && pos < sortvalues.length ? pos : 0;
            return new CursorLoader(this, noteUri, NotesProviderContract.PROJECTION, selection, selectionArgs, sortvalues[sortpos]);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super runs first so fragments and the result launcher still receive their results.
        super.onActivityResult(requestCode, resultCode, intent);
        // For request 195543210 the subject and text extras of the returned intent seed a new text
        // note in the current folder, and nothing else is checked.
        if (requestCode == 195543210 && resultCode == Activity.RESULT_OK) {
            String subject = intent.getStringExtra("android.intent.extra.SUBJECT");
            String body = intent.getStringExtra("android.intent.extra.TEXT");
            openNewNote(subject, body);
            return;
        }

        // The export destination goes to ExportToSDWorker; there is no return, so control goes on
        // into the RESULT_OK block below, where no branch matches this request code.
        if (requestCode == R.string.export_to_sd && resultCode == Activity.RESULT_OK) {
            Uri uri = intent.getData();
            if (uri != null) {
                ExportToSDWorker.Companion.enqueue(this, uri);
            }
        }

        // Every branch below needs RESULT_OK, so a cancelled picker leaves the folder, notes and
        // selection as they were.
        if (resultCode == Activity.RESULT_OK) {
            final Bundle extras = intent.getExtras();
            // A picked folder is stored only when it differs from the current one, and it is kept
            // in the "folder" preference for the next start. The list is not reloaded here:
            // onResume, which runs after onActivityResult, calls registerSubscriptionListener and
            // restarts the loader.
            if (requestCode == R.string.select_folder) {
                if (extras != null && extras.containsKey("folder")) {
                    String newfolder = extras.getString("folder");
                    if (curfolder == null || !curfolder.equals(newfolder)) {
                        curfolder = newfolder;
                        final SharedPreferences prefs = getSharedPreferences(PreferenceNames.getPreferencesName(this), 0);
                        {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("folder", newfolder);
                            edit.apply();
                        }
                    }
                }
            } else if (requestCode == R.string.menu_move) {
                // The note URI comes back as the data the context menu gave the folder picker;
                // only its folder column is rewritten, and the toast shows the readable path of
                // the target.
                Uri noteUri = intent.getData();
                if (noteUri != null) {
                    if (extras != null && extras.containsKey("folder")) {
                        ContentValues values = new ContentValues();
                        values.put("folder", extras.getString("folder"));
                        getContentResolver().update(noteUri, values, null, null);
                        Toast toast = Toast.makeText(this, String.format(getText(R.string.moved_to_folder).toString(), Folders.getHumanReadablePath(this, extras.getString("folder"))), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (requestCode == 3234 && extras != null && extras.containsKey("folder") && checkedItemIds != null) {
                String targetFolder = extras.getString("folder");
                BatchMoveWorker.Companion.enqueue(this, checkedItemIds, targetFolder);
                bridge.stopMultiselection();
                updateBottomPanel();
            } else if (requestCode == R.string.import_notes) {
                // A picked text file opens EditTextNote in insert mode, with the file URI and the
                // current folder, so the import becomes a new note there.
                Uri uri = intent.getData();
                if (uri != null) {
                    Intent prevNote = new Intent();
                    prevNote.setClass(this, EditTextNote.class);
                    prevNote.setAction(Intent.ACTION_INSERT);
                    prevNote.putExtra("folder", curfolder);
                    prevNote.putExtra("filename_to_import", uri);
                    startActivity(prevNote);
                }
            } else if (requestCode == R.string.import_csv_plain) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // Both CSV imports share ImportWorker; the boolean is false here for the plain
                    // format and true in the Outlook branch below.
                    ImportWorker.Companion.enqueue(this, uri, false);
                }
            } else if (requestCode == R.string.import_csv_outlook) {
                Uri uri = intent.getData();
                if (uri != null) {
                    ImportWorker.Companion.enqueue(this, uri, true);
                }
            } else if (requestCode == R.string.create_shortcut && extras != null) {
                String folder = extras.getString("folder");
                Uri shortcutUri = intent.getData();
                // The first path segment of the returned URI is the note type the shortcut creates.
                int noteType = Integer.parseInt(shortcutUri.getPathSegments().get(0));
                IntentCreator.addShortcut(this, noteType, folder);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Built before any prompt check, because updatePermissionPrompts reads its notification
        // manager and permission state.
        notificationChannelHelper = new NotificationChannelHelper(this);
        setContentView(R.layout.main);

        AnalyticsHelper.getInstance().trackComposeScreen("NotesList");

        // Insets are handled here only from API 30 (applyEdgeToEdge does nothing below it).
        EdgeToEdgeHelper.Companion.applyEdgeToEdge(this, R.id.notesListCompose, (view, insets) -> {
            // With a top toolbar only the bottom inset is applied, as a margin on the edgeInsets
            // view; otherwise the top inset becomes the Compose view's top margin.
            if (EdgeToEdgeHelper.Companion.usesTopToolbar(this)) {
                EdgeToEdgeHelper.Companion.applyMargins(findViewById(R.id.edgeInsets), null, null, null, insets.bottom);
            } else {
                EdgeToEdgeHelper.Companion.applyMargins(view, null, insets.top, null, null);
            }
        });

        // All bridge callbacks are set before initialize gives the bridge its ComposeView.
        bridge = new NotesListBridge(this);
        // Four NotesListAction objects, kinds 0 to 3, handle item clicks, the context menu request
        // and the two missing-permission banner buttons.
        bridge.setOnItemClick((Function1) new NotesListAction(this, (byte) 0));
        bridge.setOnCreateContextMenu((Function1) new NotesListAction(this, (byte) 1));
        bridge.setOnCloseMissingPermission((Function1) new NotesListAction(this, (byte) 2));
        bridge.setOnGrantMissingPermission((Function1) new NotesListAction(this, (byte) 3));
        // The context menu's entries act on the note (SwitchingFunction kind 12): delete asks first
        // and moves it to the recycle bin, move picks the folder (the result comes back under the
        // entry's id), Select starts selection mode with the note selected, Print passes the Pro
        // gate; rename, send, priority, reminder and stick act as the editor's menu does.
        bridge.setOnContextMenuItemSelected((menuItem, note) -> {
            // One note URI built from the note's id serves every context menu entry below.
            Uri uri = ContentUris.withAppendedId(NotesProviderContract.CONTENT_URI, note.getId());
            if (menuItem.getId() == R.string.delete) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
                builder.setMessage(String.format(getText(R.string.really_delete).toString(), note.getTitle()));
                // The note is removed only when the user confirms; cancel just closes the dialog.
                builder.setPositiveButton(R.string.delete, (dialog, which) -> getContentResolver().delete(uri, null, null));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            } else if (menuItem.getId() == R.string.menu_move) {
                // The note URI travels as the picker's data and returns as intent.getData() in the
                // R.string.menu_move branch of onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, uri).setClass(this, FoldersList.class);
                intent.putExtra("hint_text", R.string.select_folder_hint_move);
                startActivityForResult(intent, R.string.menu_move);
            } else if (menuItem.getId() == R.string.select) {
                // Selection starts and then the pressed note is toggled, so it is the first
                // selected item and the bottom panel slides in.
                bridge.startMultiselection();
                bridge.toggleItemSelection(note.getId());
                updateBottomPanel();
            } else if (menuItem.getId() == R.string.menu_noteitem_print) {
                // Printing opens only with Pro; otherwise the Pro hint leads to the subscription
                // screen.
                if (licenseChecker.isPro()) {
                    PrintingActivity.Companion.showPrintPreview(this, uri);
                } else {
                    ProHintDialog.showProHintDialog(this);
                }
            } else if (menuItem.getId() == R.string.rename) {
                startActivity(new Intent(this, EditTitle.class).setData(uri));
            } else if (menuItem.getId() == R.string.send_note) {
                NoteSender.getSendDialog(this, uri).show();
            } else if (menuItem.getId() == R.string.menu_main_priority) {
                PriorityHelper.showPriorityChooseDialog(this, uri, "priority");
            } else if (menuItem.getId() == R.string.addreminder || menuItem.getId() == R.string.cancel_reminder) {
                // Adding and cancelling a reminder both open ReminderCreator; only the intent
                // action differs.
                startActivity(new Intent(menuItem.getId() == R.string.addreminder ? Intent.ACTION_INSERT : Intent.ACTION_DELETE, uri)
                        .setClass(this, ReminderCreator.class));
            } else if (menuItem.getId() == R.string.stick) {
                NoteSticker.stickNote(this, uri, false);
            } else if (menuItem.getId() == R.string.unstick) {
                NoteSticker.unstickNote(this, uri, false);
            }
            // Kotlin function types expect a Unit result, so each Java lambda handed to the bridge
            // ends by returning Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        // The list leaves selection mode on its own when its last note is deselected.
        bridge.setOnMultiselectionStopped(() -> {
            // Keeps the bottom panel in step when the bridge leaves selection mode by itself.
            updateBottomPanel();
            return Unit.INSTANCE;
        });
        bridge.setOnOfferAnnouncementClick(() -> {
            startActivity(new Intent(this, BillingActivity.class));
            return Unit.INSTANCE;
        });
        bridge.setOnOfferDimissClick(() -> {
            // Dismissing the offer banner is left entirely to the bridge.
            bridge.dismissOfferAnnouncement();
            return Unit.INSTANCE;
        });
        // These two callbacks are what the bridge invokes on the first and second consecutive
        // cursor failure.
        bridge.setOnCursorReloadRequested(() -> {
            // Restarting loader 0 builds a fresh query from the current folder or search text.
            LoaderManager.getInstance(this).restartLoader(0, null, this);
            return Unit.INSTANCE;
        });
        bridge.setOnCursorLoadFailed(() -> {
            Toast.makeText(this, R.string.notes_load_failed, Toast.LENGTH_LONG).show();
            return Unit.INSTANCE;
        });

        // The bridge takes over the ComposeView declared in the main layout.
        bridge.initialize((ComposeView) findViewById(R.id.notesListCompose));

        addButton = (Button) findViewById(R.id.button_folder_add);
        // Hidden until onLoadFinished decides whether the current folder shows it.
        addButton.setVisibility(View.GONE);

        bottomPanel = findViewById(R.id.bpanel_notes);
        // Hidden until selection mode starts; updateBottomPanel slides it in and out.
        bottomPanel.setVisibility(View.GONE);

        View panelEnd = findViewById(R.id.bpanel_end);
        // The two panel buttons use NotesListClickListener kinds 0 and 1; the add button below
        // uses kind 2.
        panelEnd.setOnClickListener(new NotesListClickListener(this, (byte) 0));
        View panelCancel = findViewById(R.id.bpanel_cancel);
        panelCancel.setOnClickListener(new NotesListClickListener(this, (byte) 1));

        // Mode 3 is DEFAULT_KEYS_SEARCH_LOCAL, so typing on the list starts a local search; search
        // and shortcut modes set 0, DEFAULT_KEYS_DISABLE, instead.
        setDefaultKeyMode(3);
        Intent startIntent = getIntent();
        String action = startIntent.getAction();

        // An ACTION_EDIT start is forwarded with only its action and data, and this activity
        // finishes at once, so no loader, prompt or backup work is started.
        if (Intent.ACTION_EDIT.equals(action)) {
            Intent editIntent = new Intent();
            editIntent.setAction(Intent.ACTION_EDIT);
            editIntent.setData(startIntent.getData());
            startActivity(editIntent);
            finish();
            return;
        }

        if (Intent.ACTION_SEARCH.equals(action)) {
            // A non-null "query" extra puts every later step, loader, heading and menus alike,
            // into search mode.
            searchQuery = startIntent.getStringExtra("query");
            bridge.setEmptyTextResId(R.string.search_no_results);
            setDefaultKeyMode(0);
        }

        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            shortcutMode = true;
            setDefaultKeyMode(0);
        }

        if (addButton != null) {
            // The add button is wired here after the start intent has been checked.
            addButton.setOnClickListener(new NotesListClickListener(this, (byte) 2));
        }

        // After recreation the saved folder is taken as it stands; the empty-folder fallback below
        // applies only to a fresh start.
        if (bundle != null) {
            newNoteDialogShowing = bundle.getBoolean("newnotedialogshowing");
            if (bundle.containsKey("folder")) {
                curfolder = bundle.getString("folder");
            }
            if (bundle.containsKey("bundle_checked_items")) {
                checkedItemIds = bundle.getLongArray("bundle_checked_items");
                if (checkedItemIds != null) {
                    // The restored selection goes back to the bridge so the same notes stay
                    // selected.
                    bridge.setSelectedItemIds(checkedItemIds);
                }
            }
        } else {
            if (startIntent.hasExtra("folder")) {
                curfolder = startIntent.getStringExtra("folder");
            } else {
                SharedPreferences prefs = getSharedPreferences(PreferenceNames.getPreferencesName(this), 0);
                curfolder = prefs.getString("folder", "\u25b2");
            }
            if (curfolder == null || curfolder.isEmpty()) {
                curfolder = "\u25b2";
            }
        }

        // The menu is rebuilt now that search mode, shortcut mode and the folder are known.
        invalidateOptionsMenu();

        // An ACTION_INSERT start opens the new-note flow at once if the action allows it; a
        // "folder" extra overrides the folder picked above, even a restored one.
        if (Intent.ACTION_INSERT.equals(action) && newNoteAction.isEnabledForNotes()) {
            String folder = startIntent.getStringExtra("folder");
            if (folder != null) {
                curfolder = folder;
            }
            newNoteAction.performAction();
        }

        // Runs for everyone; the catch-up block below runs the same call again after it enqueues
        // an immediate backup.
        BackupWorker.Companion.updateAutoBackupWorker(this, false);

        SharedPreferences prefs1 = getSharedPreferences(PreferenceNames.getPreferencesName(this), 0);
        // Catch-up backup for Pro users with "automatic_backup" on, which it is by default.
        // Schedule mode "0" means a 1-day interval and any other value 7 days, and 7200000 ms adds
        // two hours of slack. Example: daily mode with the last success 27 hours ago gives 27 h >
        // 26 h, so a backup is due; a last success of 0 is always due.
        if (new PreferencesHelper(this).isPro() && prefs1.getBoolean("automatic_backup", true)) {
            long m = prefs1.getLong("last_autobackup_success", 0);
            long interval = "0".equals(prefs1.getString("auto_backup_schedule_mode", "0")) ? 1L : 7L;
            if (System.currentTimeMillis() - m > TimeUnit.DAYS.toMillis(interval) + 7200000) {
                long noteCount = 0L;
                // Counts notes through COUNT_URI; a null cursor or an empty result leaves the
                // count at 0, and the cursor is closed either way.
                Cursor cursor = getContentResolver().query(NotesProviderContract.COUNT_URI, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        noteCount = cursor.getLong(0);
                    }
                    cursor.close();
                }
                // Backs up only when at least one note exists, after a 10-second delay and flagged
                // as automatic; with KEEP, a backup already queued under "immediateAutoBackup" is
                // kept and this request is dropped.
                if (noteCount > 0L) {
                    OneTimeWorkRequest backupWork = new OneTimeWorkRequest.Builder(BackupWorker.class)
                            .setInitialDelay(10L, TimeUnit.SECONDS)
                            .setInputData(new Data.Builder().putBoolean("automaticBackup", true).build()).build();
                    WorkManager.getInstance(this).enqueueUniqueWork("immediateAutoBackup", ExistingWorkPolicy.KEEP, backupWork);
                }
                BackupWorker.Companion.updateAutoBackupWorker(this, false);
            }
        }

        // Queues BgBackupWorker when the last background backup success is more than 180000 ms
        // (three minutes) old; KEEP again stops a second copy while one is still pending.
        long bgbackup = getSharedPreferences(PreferenceNames.getPreferencesName(this), 0).getLong("last_bgbackup_success", 0);
        if (System.currentTimeMillis() - bgbackup > 180000) {
            WorkManager.getInstance(this).enqueueUniqueWork("bgBackup", ExistingWorkPolicy.KEEP,
                    new OneTimeWorkRequest.Builder(BgBackupWorker.class).build());
        }

        // Backup reminder for users without Pro. "check_for_backup_time" is 0 when never set, -1
        // when turned off, and otherwise the time after which the reminder may show.
        if (!new PreferencesHelper(this).isPro()) {
            SharedPreferences prefs2 = getSharedPreferences(PreferenceNames.getPreferencesName(this), 0);
            long checkTime = prefs2.getLong("check_for_backup_time", 0);
            if (checkTime != -1L) {
                if (checkTime == 0) {
                    // First start without a stored time: the reminder is put 2419200000 ms (28
                    // days) ahead and nothing is shown now.
                    long newTime = System.currentTimeMillis() + 2419200000L;
                    prefs2.edit().putLong("check_for_backup_time", newTime).apply();
                } else if (System.currentTimeMillis() >= checkTime) {
                    long noteCount = 0L;
                    Cursor cursor = getContentResolver().query(NotesProviderContract.COUNT_URI, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            noteCount = cursor.getLong(0);
                        }
                        cursor.close();
                    }
                    if (noteCount > 3) {
                        // 604800000 ms is seven days, measured from when the dialog is built, not
                        // from when a button is pressed.
                        final long newTime = System.currentTimeMillis() + 604800000L;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
                        builder.setTitle(R.string.backup);
                        builder.setMessage(R.string.backup_hint);
                        // Yes asks again in a week and opens the backup screen; No turns the
                        // reminder off for good (-1); Later only asks again in a week.
                        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                            prefs2.edit().putLong("check_for_backup_time", newTime).apply();
                            backupAction.performAction();
                        });
                        builder.setNeutralButton(R.string.no, (dialog, which) -> prefs2.edit().putLong("check_for_backup_time", -1L).apply());
                        builder.setNegativeButton(R.string.later, (dialog, which) -> prefs2.edit().putLong("check_for_backup_time", newTime).apply());
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        // A ProgressDialog is made for every id and is what any id without a case below returns;
        // each case replaces it.
        ProgressDialog progDialog = new ProgressDialog(this);
        Dialog dialog = progDialog;

        switch (id) {
            case 0: {
                // One listener handles both item clicks and cancel; the adapter is left empty here
                // and filled in onPrepareDialog.
                NewNoteMenuListener menuHandler = new NewNoteMenuListener(this);
                menuAdapter = new NewNoteMenuAdapter(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
                builder.setTitle(R.string.new_unified);
                builder.setAdapter(menuAdapter, menuHandler);
                dialog = builder.create();
                dialog.setOnCancelListener(menuHandler);
                break;
            }
            case 3: {
                AnalyticsHelper.getInstance().logQuickSelectFolder();
                Cursor cursor = getContentResolver().query(DBFolders.CONTENT_URI, null, null, null, DBFolders.SORT_ORDERS[0]);
                ArrayList folders = new ArrayList();

                if (cursor != null) {
                    // Rows are walked by count from moveToFirst, so an empty cursor adds no
                    // folders.
                    int nrofRows = cursor.getCount();
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex("folder");
                    for (int i = 0; i < nrofRows; i++) {
                        String folder = cursor.getString(column);

                        // Ancestors of nested folders are listed too. Example: a folder at depth 2
                        // adds its parent, then that parent's parent, then itself; the contains
                        // checks mean a parent shared by several folders appears once.
                        if (DBFolders.getDepthLevel(folder) > 0) {
                            String subfolder = folder;
                            for (int j = 0; j < DBFolders.getDepthLevel(folder); j++) {
                                subfolder = DBFolders.getParent(subfolder);
                                if (!folders.contains(subfolder)) {
                                    folders.add(subfolder);
                                }
                            }
                        }
                        if (!folders.contains(folder)) {
                            folders.add(folder);
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }

                if (!folders.contains("\u25b2")) {
                    folders.add(0, "\u25b2");
                }
                if (!folders.contains("\u25bc")) {
                    folders.add("\u25bc");
                }

                // folderList and folderNames share indexes, so the tapped position "which" picks
                // the raw folder for a readable name.
                String[] folderList = (String[]) folders.toArray(new String[0]);

                String[] folderNames = new String[folderList.length];
                for (int i = 0; i < folderList.length; i++) {
                    folderNames[i] = Folders.getHumanReadablePath(this, folderList[i]);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
                builder.setTitle(R.string.select_folder);
                // The chosen folder is kept as the "folder" preference too, so it is used again
                // on the next start.
                builder.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folderNames), (d, which) -> {
                    curfolder = folderList[which];
                    getSharedPreferences(PreferenceNames.getPreferencesName(this), 0).edit().putString("folder", curfolder).apply();
                    // registerSubscriptionListener updates the title and restarts the loader for
                    // the new folder.
                    registerSubscriptionListener();
                });
                // Removing the dialog makes it rebuild on the next show, with the folders as they
                // are then.
                builder.setOnDismissListener(d -> removeDialog(3));
                dialog = builder.create();
                break;
            }
            case 4: {
                // Pro is checked when the dialog is built, which happens again after each dismiss.
                boolean pro = licenseChecker.isPro();

                ArrayList entriesList = new ArrayList(4);
                ArrayList actionsList = new ArrayList(4);

                entriesList.add(getText(R.string.new_unified).toString());
                actionsList.add(-1);
                entriesList.add(getText(R.string.new_textnote).toString());
                actionsList.add(0);
                entriesList.add(getText(R.string.new_paintnote).toString());
                actionsList.add(2);
                entriesList.add(getText(R.string.new_voicenote).toString());
                actionsList.add(1);

                if (pro) {
                    entriesList.add(getText(R.string.new_photonote).toString());
                    actionsList.add(3);
                    entriesList.add(getText(R.string.new_checklist).toString());
                    actionsList.add(4);
                    entriesList.add(getText(R.string.new_durablechecklist).toString());
                    actionsList.add(5);
                    String shortcutText = getText(R.string.new_videonote).toString();
                    entriesList.add(shortcutText);
                    actionsList.add(8);
                }

                String[] entries = (String[]) entriesList.toArray(new String[0]);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
                builder.setTitle(R.string.create_shortcut_to);
                // The chosen value goes into the URI path and the type extra of the folder
                // picker, whose result comes back under request code R.string.create_shortcut.
                builder.setItems(entries, (d, which) -> {
                    int type = ((Integer) actionsList.get(which)).intValue();
                    Intent intent = new Intent();
                    intent.setClass(this, FoldersList.class);
                    intent.setAction(Intent.ACTION_PICK);
                    // The type rides in the URI path because onActivityResult reads it back from
                    // the first path segment.
                    intent.setData(Uri.parse("content://dummy/" + type));
                    intent.putExtra("hint_text", R.string.lblChooseTargetFolder);
                    // The target folder picker is asked to hide the recycle bin and is given a
                    // hint text.
                    intent.putExtra("hide_recycle_bin", true);
                    intent.putExtra("type", type);
                    startActivityForResult(intent, R.string.create_shortcut);
                });
                builder.setOnDismissListener(d -> removeDialog(4));
                dialog = builder.create();
                break;
            }
            case 5: {
                String txtimport = getText(R.string.import_text_file).toString();
                String vcardimport = getText(R.string.mass_import).toString();
                String csvimport = getText(R.string.import_csv_plain).toString();
                String outlookimport = getText(R.string.import_csv_outlook).toString();
                String evernoteimport = getText(R.string.restore_from_zip).toString();
                // ImportDialogClickListener receives the tapped index into this array, so
                // reordering the entries changes what each one does.
                String[] items = new String[]{txtimport, vcardimport, csvimport, outlookimport, evernoteimport};

                AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
                builder.setTitle(R.string.import_notes);
                builder.setItems(items, new ImportDialogClickListener(this, (byte) 0));
                builder.setNegativeButton(R.string.cancel, null);
                dialog = builder.create();
                break;
            }
            default:
                break;
        }

        return dialog;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // super builds its own entries first, then the actions below are added.
        super.onCreateOptionsMenu(menu);

        // The two folder pickers appear whenever no search is shown, shortcut mode included.
        if (searchQuery == null) {
            addMenuItem(menuItems, menu, selectFolderAction);
            addMenuItem(menuItems, menu, quickFolderAction);
        }

        // The remaining actions need both normal mode and no search.
        if (!shortcutMode && searchQuery == null) {
            addMenuItem(menuItems, menu, newNoteAction);
            addMenuItem(menuItems, menu, searchAction);
            addMenuItem(menuItems, menu, newTextNoteAction);
            addMenuItem(menuItems, menu, newPaintNoteAction);
            addMenuItem(menuItems, menu, newVoiceNoteAction);
            addMenuItem(menuItems, menu, newPhotoNoteAction);
            addMenuItem(menuItems, menu, newChecklistAction);
            addMenuItem(menuItems, menu, newDurableChecklistAction);
            addMenuItem(menuItems, menu, newGalleryNoteAction);
            addMenuItem(menuItems, menu, newVideoNoteAction);
            addMenuItem(menuItems, menu, barcodeNoteAction);
            addMenuItem(menuItems, menu, preferencesAction);
            addMenuItem(menuItems, menu, backupAction);
            addMenuItem(menuItems, menu, helpAboutAction);
            addMenuItem(menuItems, menu, maintenanceAction);
            addMenuItem(menuItems, menu, importAction);
            addMenuItem(menuItems, menu, exportAction);
            addMenuItem(menuItems, menu, createShortcutAction);
        }

        return true;
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            // menuItems is emptied before super calls onCreateOptionsMenu, so a rebuilt options
            // menu does not add duplicates; other panels leave it as it is.
            menuItems.clear();
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The focus key starts a voice note in the current folder that records at once, unless
        // "quick_voicenote" (true by default) is off, in which case the key is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            SharedPreferences prefs = getSharedPreferences(PreferenceNames.getPreferencesName(this), 0);
            if (prefs.getBoolean("quick_voicenote", true)) {
                Intent intent = new Intent();
                intent.setClass(this, RecordVoiceNote.class);
                intent.setAction(Intent.ACTION_INSERT);
                intent.putExtra("folder", curfolder);
                intent.putExtra("instant_start_record", true);
                startActivity(intent);
                return true;
            }
        }
        // Back first ends selection mode and hides the panel; only without a selection does it
        // reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && bridge.isMultiselectionActive()) {
            bridge.stopMultiselection();
            updateBottomPanel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.string.new_unified) {
            newNoteAction.performAction();

        } else if (id == R.string.new_textnote) {
            newTextNoteAction.performAction();
            return true;
        } else if (id == R.string.new_paintnote) {
            newPaintNoteAction.performAction();
            return true;
        } else if (id == R.string.new_voicenote) {
            newVoiceNoteAction.performAction();
            return true;
        } else if (id == R.string.new_photonote) {
            newPhotoNoteAction.performAction();
            return true;
        } else if (id == R.string.new_checklist) {
            newChecklistAction.performAction();
            return true;
        } else if (id == R.string.new_durablechecklist) {
            newDurableChecklistAction.performAction();
            return true;
        } else if (id == R.string.new_gallerynote) {
            newGalleryNoteAction.performAction();
            return true;
        } else if (id == R.string.note_with_barcode) {
            barcodeNoteAction.performAction();
            return true;
        } else if (id == R.string.note_with_gdocs) {
            gdocsNoteAction.performAction();
            return true;
        } else if (id == R.string.new_videonote) {
            newVideoNoteAction.performAction();
            return true;
        } else if (id == R.string.select_folder) {
            selectFolderAction.performAction();
            return true;
        } else if (id == R.string.select_folder_quick) {
            quickFolderAction.performAction();
            return true;
        } else if (id == R.string.preferences) {
            preferencesAction.performAction();
            return true;
        } else if (id == R.string.help_about) {
            helpAboutAction.performAction();
            return true;
        } else if (id == R.string.import_notes) {
            importAction.performAction();
            return true;
        } else if (id == R.string.export_to_sd) {
            exportAction.performAction();
            return true;
        } else if (id == R.string.restore_from_zip || id == R.string.backup) {
            backupAction.performAction();
            return true;
        } else if (id == R.string.create_shortcut_to) {
            createShortcutAction.performAction();
            return true;
        } else if (id == R.string.search) {
            // Goes through onSearchRequested, so the search is logged and refused while search
            // results are shown.
            onSearchRequested();
            return true;
        } else if (id == R.string.maintenance) {
            maintenanceAction.performAction();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0: {
                // Rebuilt on every showing so that the entry depending on barcodeNoteAction follows its
                // current state.
                menuAdapter.items.clear();
                // The list is rebuilt on each showing because the barcode entry below appears only
                // while barcodeNoteAction reports it is enabled.
                menuAdapter.items.add(new MenuItemEntry(getResources(), R.string.textnote, R.drawable.ic_36_note_text, R.string.textnote, false));
                menuAdapter.items.add(new MenuItemEntry(getResources(), R.string.paintnote, R.drawable.ic_36_note_paint, R.string.paintnote, false));
                menuAdapter.items.add(new MenuItemEntry(getResources(), R.string.voicenote, R.drawable.ic_36_note_voice, R.string.voicenote, false));
                menuAdapter.items.add(new MenuItemEntry(getResources(), R.string.photonote, R.drawable.ic_36_note_photo, R.string.photonote, true));
                menuAdapter.items.add(new MenuItemEntry(getResources(), R.string.checklistnote, R.drawable.ic_36_note_checklist, R.string.checklistnote, true));
                menuAdapter.items.add(new MenuItemEntry(getResources(), R.string.durablechecklistnote, R.drawable.ic_36_note_durablechecklist, R.string.durablechecklistnote, true));
                menuAdapter.items.add(new MenuItemEntry(getResources(), R.string.gallerynote, R.drawable.ic_36_note_gallery, R.string.gallerynote, true));
                menuAdapter.items.add(new MenuItemEntry(getResources(), R.string.videonote, R.drawable.ic_36_note_video, R.string.videonote, true));
                if (barcodeNoteAction.isEnabledForNotes()) {
                    menuAdapter.items.add(new MenuItemEntry(getResources(), R.string.note_with_barcode, R.drawable.ic_36_note_barcode, R.string.note_with_barcode, false));
                }
                // The adapter is told its items changed before the dialog appears.
                menuAdapter.notifyDataSetChanged();
                // Set on every showing, so saved state and onResume restore the dialog after
                // recreation.
                newNoteDialogShowing = true;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Refreshes the actions under the same condition as the large block in
        // onCreateOptionsMenu.
        if (!shortcutMode && searchQuery == null) {
            for (int i = 0; i < menuItems.size(); i++) {
                ((BaseActionItem) menuItems.get(i)).refresh();
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteConfigUpdate(UpdateRemoteConfigEvent event) {
        // A remote config update refreshes the offer banner on the main thread.
        bridge.updateOfferAnnouncement();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences(PreferenceNames.getPreferencesName(this), 0);
        // Read on every resume, so a change made in the settings screen takes effect on return.
        unifiedNew = prefs.getBoolean("unified_new", false);

        // Restarts the loader on each resume, so changes made in other screens show in the list.
        registerSubscriptionListener();
        invalidateOptionsMenu();
        // Brings the bottom panel in line with the bridge's selection state.
        updateBottomPanel();

        if (newNoteDialogShowing) {
            // Reopens the new-note dialog that was showing before the activity was recreated.
            showDialog(0);
        }

        // Rechecks permissions, which may have been changed in system settings meanwhile.
        updatePermissionPrompts();

        // At most one billing sync a day: the time is stored before the sync starts, so a failed
        // sync is not retried until the next day.
        BillingService.Companion.getInstance().updatePurchases();

        // A note was opened since the last resume: a Pro user with many notes may be asked for a
        // review.
        if (reviewPending) {
            // Cleared before the attempt, so each pending flag leads to at most one review try.
            reviewPending = false;
            InAppReviewHelper.INSTANCE.tryShowReview(this, licenseChecker);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The saved folder wins over the start intent and preference on the next onCreate.
        bundle.putString("folder", curfolder);
        bundle.putBoolean("newnotedialogshowing", newNoteDialogShowing);

        if (checkedItemIds != null) {
            // Written only when there is a selection; onCreate reads it back only if the key
            // exists.
            bundle.putLongArray("bundle_checked_items", checkedItemIds);
        }

        // The new-note dialog is dropped here; the flag saved above lets onResume show it again,
        // with its items refilled in onPrepareDialog.
        removeDialog(0);
    }

    @Override
    public final boolean onSearchRequested() {
        // Logged before the check, so refused requests are counted too.
        AnalyticsHelper.getInstance().logSearch();
        // Returning false while search results are shown stops a new search from starting on that
        // screen.
        if (searchQuery != null) {
            return false;
        }
        return super.onSearchRequested();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscriptionChanged(SubscriptionChangedEvent event) {
        // Pro status affects the title suffix, the rebuilt menu and whether permission prompts
        // show.
        updateTitle();
        invalidateOptionsMenu();
        updatePermissionPrompts();
    }

    public final void showHelpDialog(int id) {
        // The help text is shown in a plain TextView with web links made clickable and small
        // padding.
        TextView view = new TextView(this);
        view.setLinksClickable(true);
        view.setAutoLinkMask(1 /* Linkify.WEB_URLS */);
        view.setTextSize(16f);
        view.setPadding(5, 5, 5, 5);

        // Only id R.string.import_csv_outlook gets its own text; every other id gets the other text.
        if (id == R.string.import_csv_outlook) {
            view.setText(R.string.import_csv_outlook_help);
        } else {
            view.setText(R.string.import_csv_plain_help);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        // The id serves as the dialog title resource and later as the request code of the file
        // picker.
        builder.setTitle(id);
        builder.setIcon(R.drawable.ic_48_menu_import);
        builder.setView(view);
        // OK goes on to pick the file, whose result comes back under the same id.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> pickFile(id, "*/*"));
        builder.show();
    }

    public final void openNewNote(String title, String content) {
        Intent intent = new Intent();
        // Always a text note in the current folder; a null title or body is left out, not sent as
        // an empty extra.
        intent.setClass(this, EditTextNote.class);
        intent.setAction(Intent.ACTION_INSERT);
        intent.putExtra("folder", curfolder);
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (content != null) {
            intent.putExtra("body", content);
        }
        startActivity(intent);
    }

    public final void registerSubscriptionListener() {
        // The title is refreshed, then loader 0 is restarted with the current folder or search.
        updateTitle();
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    public final void updateBottomPanel() {
        boolean selectionOn = bridge.isMultiselectionActive();
        View panel = bottomPanel;
        if (selectionOn) {
            // Acts only when the visibility must change, so repeated calls do not replay the
            // slide-in animation.
            if (panel.getVisibility() != View.VISIBLE) {
                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.clearAnimation();
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
                bottomPanel.startAnimation(anim);
            }
        } else {
            // Any running animation is cleared first so the slide-out begins from the panel's
            // current state.
            if (panel.getVisibility() != View.GONE) {
                bottomPanel.clearAnimation();
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
                // The panel is gone only once it has slid out.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden only here, after the slide-out ends, so the panel stays drawn
                        // while it moves.
                        bottomPanel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bottomPanel.startAnimation(anim);
            }
        }
    }

    public final void updatePermissionPrompts() {
        // Exact alarms need a check only from API 31 (S); below it they count as allowed.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        boolean isScheduleExactAlarmAllowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isScheduleExactAlarmAllowed = alarmManager.canScheduleExactAlarms();
        }

        SharedPreferences prefs = getSharedPreferences(PreferenceNames.getPreferencesName(this), 0);
        // Each prompt is held back for 2592000000 ms (30 days) after the user ignored it. Example:
        // ignored ten days ago means no prompt; a stored 0 means never ignored, so a prompt may
        // show.
        long lastFullscreenRequestIgnore = prefs.getLong("notification_permission_request_last_ignored", 0);

        boolean notificationPromptRecentlyIgnored = System.currentTimeMillis() - lastFullscreenRequestIgnore < 2592000000L;

        long lastExactAlarmIgnore = prefs.getLong("exact_alarm_permission_request_last_ignored", 0);

        boolean exactAlarmPromptRecentlyIgnored = System.currentTimeMillis() - lastExactAlarmIgnore < 2592000000L;

        NotificationChannelHelper helper = notificationChannelHelper;
        // The notification manager's global switch is read only on API 33 and up; the helper's
        // permission and channel checks apply on every version.
        boolean notificationsAllowed = (Build.VERSION.SDK_INT >= 33 ? helper.notificationManager.areNotificationsEnabled() : true)
                && helper.isNotificationPermissionAllowed() && helper.isNotificationChannelAllowed();

        boolean notificationPermissionErrorShow = !notificationsAllowed;
        if (notificationPromptRecentlyIgnored) {
            notificationPermissionErrorShow = false;
        }

        boolean exactAlarmErrorShow = !isScheduleExactAlarmAllowed;
        if (exactAlarmPromptRecentlyIgnored) {
            exactAlarmErrorShow = false;
        }

        // Permissions granted again: forget an earlier ignored request
        if ((Build.VERSION.SDK_INT >= 33 ? helper.notificationManager.areNotificationsEnabled() : true)
                && helper.isNotificationPermissionAllowed() && helper.isNotificationChannelAllowed()) {
            // Once notifications are fully allowed, the ignore time is reset to 0, so if they are
            // later turned off the prompt shows at once, without waiting 30 days.
            prefs.edit().putLong("notification_permission_request_last_ignored", 0).apply();
        }

        // The same reset for exact alarms once they are allowed.
        if (isScheduleExactAlarmAllowed) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("exact_alarm_permission_request_last_ignored", 0);
            editor.apply();
        }

        ArrayList missingPermissionMessages = new ArrayList();
        // Only Pro users get these banners, each added only when its permission is missing and its
        // prompt was not ignored recently.
        if (licenseChecker.isPro() && notificationPermissionErrorShow) {
            missingPermissionMessages.add(R.string.notification_permission_missing);
        }
        if (licenseChecker.isPro() && exactAlarmErrorShow) {
            missingPermissionMessages.add(R.string.exact_alarm_permission_missing);
        }

        // An empty list hands the bridge no messages to show.
        bridge.setMissingPermissions(missingPermissionMessages);
    }

    public final void updateTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append((Object) getText(R.string.app_name));
        // Pro users see " Pro" after the app name; others see the app name alone.
        sb.append(licenseChecker.isPro() ? " Pro" : "");
        String label = sb.toString();
        setTitle(label);
    }

    /** Lets the user pick a file of the given type; the result comes back under requestCode. */
    public final void pickFile(int requestCode, String type) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        startActivityForResult(intent, requestCode);
    }
}
