package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.compose.ui.platform.ComposeView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import de.lorleren.android.noteeverything.worker.BackupWorker;
import de.lorleren.android.noteeverything.worker.BatchMoveWorker;
import de.lorleren.android.noteeverything.worker.BgBackupWorker;
import de.lorleren.android.noteeverything.worker.ExportToSDWorker;
import de.lorleren.android.noteeverything.worker.ImportWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActionCallback;
import unnamed.Analytics;
import unnamed.ArrayConversions;
import unnamed.BackupPromptNegativeListener;
import unnamed.BackupPromptPositiveListener;
import unnamed.BaseActionItem;
import unnamed.BillingManager;
import unnamed.BillingSyncTask;
import unnamed.CompletionListener;
import unnamed.ContentLambda;
import unnamed.CrashReporter;
import unnamed.CryptoCodes;
import unnamed.DataLoader;
import unnamed.DataWrapper;
import unnamed.DialogBuilder;
import unnamed.DialogClickListener;
import unnamed.DialogDismissListener;
import unnamed.DialogParams;
import unnamed.EventQueue;
import unnamed.EventSubscriber;
import unnamed.FolderListAdapter;
import unnamed.HelpDialogListener;
import unnamed.ImportDialogClickListener;
import unnamed.InsetsHelper;
import unnamed.InsetsListener;
import unnamed.InsetsRegistry;
import unnamed.LoaderHelper;
import unnamed.LoaderListener;
import unnamed.LogEvent;
import unnamed.LongArrays;
import unnamed.MenuItemEntry;
import unnamed.MiscUtils;
import unnamed.NewNoteMenuAdapter;
import unnamed.NewNoteMenuListener;
import unnamed.NoteShortcuts;
import unnamed.NotesCursorLoader;
import unnamed.NotesListAction;
import unnamed.NotesListBridge;
import unnamed.NotesListClickListener;
import unnamed.NotesMenuAction;
import unnamed.NotesProviderContract;
import unnamed.NotificationChannelHelper;
import unnamed.OneTimeRequest;
import unnamed.OneTimeRequestBuilder;
import unnamed.PanelHideAnimationListener;
import unnamed.PlayLogger;
import unnamed.PreferenceDialogListener;
import unnamed.PreferenceNames;
import unnamed.PreferencesHelper;
import unnamed.RemoteConfigUpdated;
import unnamed.ReportContext;
import unnamed.ReportedException;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.ReviewErrorMessages;
import unnamed.ReviewFailure;
import unnamed.ReviewManagerWrapper;
import unnamed.ReviewRequestTask;
import unnamed.ReviewService;
import unnamed.ScreenHelper;
import unnamed.ServiceConnectionManager;
import unnamed.ServiceTask;
import unnamed.StringBuilders;
import unnamed.StringConcat;
import unnamed.StringUtils;
import unnamed.SubscriptionChanged;
import unnamed.SwitchingFunction;
import unnamed.TaggedHandler2;
import unnamed.TextResolver;
import unnamed.ValuePair;
import unnamed.WorkData;
import unnamed.WorkManagerHelper;
import unnamed.WorkRequestBuilder;
import unnamed.WrappedComposeView;

/**
 * Main notes list screen: shows the notes of one folder, or search results when started with
 * ACTION_SEARCH, and hosts the new-note, folder picker, import and backup flows. It is the loader
 * listener, so createLoader and onLoadFinished feed the Compose list through bridge.
 */
public class NotesList extends NEActivity implements LoaderListener {
    public static final int DEFAULT_ID = 0;
    public String curfolder;
    public boolean newNoteDialogShowing;
    public Button addButton;
    public View bottomPanel;
    public long[] checkedItemIds;
    public boolean unifiedNew;
    public boolean shortcutMode;
    public String searchQuery;
    public boolean reviewPending;
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity reaches STARTED; moving this into a click handler or onResume throws.
     */
    public final ResultLauncher resultLauncher = registerForActivityResult(new ResultContract((byte) 1), new CryptoCodes((byte) 18, false));
    public NotificationChannelHelper notificationChannelHelper;

    public final NotesMenuAction menuAction0;
    public final NotesMenuAction menuAction1;
    public final NotesMenuAction menuAction2;
    public final NotesMenuAction menuAction3;
    public final NotesMenuAction menuAction4;
    public final NotesMenuAction menuAction5;
    public final NotesMenuAction menuAction6;
    public final NotesMenuAction menuAction7;
    public final NotesMenuAction menuAction8;
    public final NotesMenuAction menuAction9;
    public final NotesMenuAction menuAction10;
    public final NotesMenuAction menuAction11;
    public final NotesMenuAction menuAction12;
    public final NotesMenuAction menuAction13;
    public final NotesMenuAction menuAction14;
    public final NotesMenuAction menuAction15;
    public final NotesMenuAction menuAction16;
    public final NotesMenuAction menuAction17;
    public final NotesMenuAction menuAction18;
    public final NotesMenuAction menuAction19;
    public final NotesMenuAction menuAction20;
    public final ArrayList menuItems;
    public NewNoteMenuAdapter menuAdapter;
    public NotesListBridge bridge;

    public NotesList() {
        // Placeholder only; onCreate always replaces it from saved state, the intent extra or
        // preferences before the first load.
        curfolder = "\u25ba";
        menuItems = new ArrayList();
        newNoteDialogShowing = false;
        unifiedNew = true;
        shortcutMode = false;
        searchQuery = null;
        reviewPending = false;
        menuAction0 = new NotesMenuAction(this, (byte) 0);
        menuAction1 = new NotesMenuAction(this, (byte) 1, false);
        menuAction2 = new NotesMenuAction(this, (byte) 2, false);
        menuAction3 = new NotesMenuAction(this, (byte) 3, false);
        menuAction4 = new NotesMenuAction(this, (byte) 4, false);
        menuAction5 = new NotesMenuAction(this, (byte) 5, false);
        menuAction6 = new NotesMenuAction(this, (byte) 6, false);
        menuAction7 = new NotesMenuAction(this, (byte) 7, false);
        menuAction8 = new NotesMenuAction(this, (byte) 8, false);
        menuAction9 = new NotesMenuAction(this, (byte) 9, false);
        menuAction10 = new NotesMenuAction(this, (byte) 10, false);
        menuAction11 = new NotesMenuAction(this, (byte) 11);
        menuAction12 = new NotesMenuAction(this, (byte) 12);
        menuAction13 = new NotesMenuAction(this, (byte) 13);
        menuAction14 = new NotesMenuAction(this, (byte) 14);
        menuAction15 = new NotesMenuAction(this, (byte) 15);
        menuAction16 = new NotesMenuAction(this, (byte) 16, false);
        menuAction17 = new NotesMenuAction(this, (byte) 17, false);
        menuAction18 = new NotesMenuAction(this, (byte) 18, false);
        menuAction19 = new NotesMenuAction(this, (byte) 19, false);
        menuAction20 = new NotesMenuAction(this, (byte) 20, false);
    }

    /**
     * Rebuilds the list state on every load. A single row that throws is skipped and counted. An
     * exception while stepping the cursor ends the pass, keeps the rows read so far and feeds the
     * consecutiveErrors retry rule below.
     */
    @Override
    public final void onLoadFinished(Object data) {
        Cursor cursor = (Cursor) data;
        NotesListBridge state = bridge;
        SharedPreferences prefs = state.prefs;
        // Set only when the cursor walk itself aborted, not when individual rows fail.
        boolean iterationFailed = false;
        int skipped = 0;
        state.hideDate = prefs.getBoolean("hide_date", false);
        state.dateType = prefs.getString("list_date_type", "modified");
        if ("created".equals(state.dateType)) {
            // Only "created" and "reminder" change the date column here; any other setting leaves
            // dateColumn as it was.
            state.dateColumn = 9;
        }
        if ("reminder".equals(state.dateType)) {
            state.dateColumn = 4;
        }
        String sortSetting = prefs.getString("sortorder", "0");
        int sortIndex = Integer.parseInt(sortSetting == null ? "" : sortSetting);
        String[] sortNames = NotesProviderContract.SORT_ORDER_NAMES;
        // An out-of-range index such as "9" with fewer names falls back to the first sort name
        // instead of throwing.
        if (sortIndex >= 0 && sortIndex < sortNames.length) {
            state.sortOrder = sortNames[sortIndex];
        } else {
            state.sortOrder = NotesProviderContract.SORT_ORDER_NAMES[0];
        }
        state.refreshOfferAnnouncement();
        state.smallRows.update(null, prefs.getBoolean("small_notes_rows", false));
        state.picturePreview.update(null, prefs.getBoolean("picture_preview", false));

        ArrayList notes = new ArrayList<>();
        if (cursor != null) {
            IllegalStateException abortError = null;
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // A row that fails to read is dropped and logged, and the loop moves on to
                        // the next row.
                        try {
                            notes.add(state.readNote(cursor, state.readerContext, state.readerOptions));
                        } catch (IllegalStateException rowError) {
                            skipped++;
                            NotesListBridge.logRowError(cursor, rowError);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (IllegalStateException e) {
                abortError = e;
            }
            if (abortError != null) {
                // Describe the cursor state; each probe may itself fail on a broken cursor
                CrashReporter reporter = CrashReporter.getInstance();
                // The message starts with the number of notes read before the abort, then the
                // probes below.
                StringBuilder builder = StringBuilders.withCount(notes.size(), "CursorWindow iteration aborted loadedSoFar=", " position=");
                String position;
                try {
                    position = String.valueOf(Integer.valueOf(cursor.getPosition()));
                } catch (Throwable t) {
                    position = StringConcat.concat("n/a(", t.getClass().getSimpleName(), ")");
                }
                builder.append(position).append(" rowCount=");
                String rowCount;
                try {
                    rowCount = String.valueOf(Integer.valueOf(cursor.getCount()));
                } catch (Throwable t) {
                    rowCount = StringConcat.concat("n/a(", t.getClass().getSimpleName(), ")");
                }
                builder.append(rowCount).append(" columnCount=");
                String columnCount;
                try {
                    columnCount = String.valueOf(Integer.valueOf(cursor.getColumnCount()));
                } catch (Throwable t) {
                    columnCount = StringConcat.concat("n/a(", t.getClass().getSimpleName(), ")");
                }
                builder.append(columnCount).append(" isClosed=");
                String closed;
                try {
                    closed = String.valueOf(Boolean.valueOf(cursor.isClosed()));
                } catch (Throwable t) {
                    closed = StringConcat.concat("n/a(", t.getClass().getSimpleName(), ")");
                }
                String details = builder.append(closed).append(" cursorClass=").append(cursor.getClass().getSimpleName())
                        .append(" consecutiveErrors=").append(state.consecutiveErrors + 1).toString();
                String message = abortError.getMessage();
                Log.w("NotesListBridge", new StringBuilder(details).append(": ").append(message).toString(), abortError);
                ReportContext reportContext = reporter.context;
                long elapsed = System.currentTimeMillis() - reportContext.startTime;
                ((EventQueue) reportContext.backgroundWorker.executor).post(new LogEvent(reportContext, elapsed, details));
                reporter.recordException(abortError);
                iterationFailed = true;
            }
        }
        // Published even after a failed walk, so a partial list is shown rather than nothing.
        state.notes.update(null, notes);
        // Retry rule: the first failure in a row triggers one reload, the second gives up.
        // Example: a load fails, consecutiveErrors becomes 1, 1 < 2, so onReloadRequested runs. If
        // that reload also fails, the counter becomes 2 and onLoadFailed runs. Any clean load sets
        // it back to 0.
        if (iterationFailed) {
            state.consecutiveErrors++;
            CrashReporter reporter = CrashReporter.getInstance();
            ReportContext reportContext = reporter.context;
            int attempts = state.consecutiveErrors;
            if (attempts < 2) {
                String message = StringBuilders.withTwoCounts("Cursor iteration failed, requesting reload (attempt ", attempts,
                        "/2, loaded=", notes.size(), ", skipped=").append(skipped).append(")").toString();
                Log.w("NotesListBridge", message);
                long elapsed = System.currentTimeMillis() - reportContext.startTime;
                ((EventQueue) reportContext.backgroundWorker.executor).post(new LogEvent(reportContext, elapsed, message));
                reporter.recordException(new ReportedException(message, (byte) 12));
                ActionCallback reload = state.onReloadRequested;
                if (reload != null) {
                    reload.invoke();
                }
            } else {
                String message = StringBuilders.withTwoCounts("Cursor iteration failed ", attempts, " times, giving up (loaded=",
                        notes.size(), ", skipped=").append(skipped).append(")").toString();
                Log.w("NotesListBridge", message);
                long elapsed = System.currentTimeMillis() - reportContext.startTime;
                ((EventQueue) reportContext.backgroundWorker.executor).post(new LogEvent(reportContext, elapsed, message));
                reporter.recordException(new ReportedException(message, (byte) 11));
                ActionCallback giveUp = state.onLoadFailed;
                if (giveUp != null) {
                    giveUp.invoke();
                }
            }
        } else {
            // Any load that walks the cursor without an abort resets the retry budget.
            state.consecutiveErrors = 0;
        }

        if (searchQuery == null) {
            String folderTitle = TextResolver.getDisplayName(this, curfolder);
            bridge.titleText.update(null, folderTitle);
        } else {
            bridge.titleText.update(null, getString(2131755986));
        }

        if ("\u25bc".equals(curfolder)) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
        bridge.searchMode.update(null, searchQuery != null);
    }

    /**
     * Two queries: all notes of curfolder through the folder URI, or every note whose title or
     * body contains searchQuery. Both use the stored sort order.
     */
    @Override
    public final DataLoader createLoader() {
        if (searchQuery == null) {
            // Encoding turns characters such as '/' into escapes, so the folder name stays one
            // path segment.
            String encodedFolder = Uri.encode(curfolder);
            Uri noteUri = NotesProviderContract.FOLDER_URI.buildUpon().appendEncodedPath(encodedFolder).build();
            SharedPreferences prefs = getSharedPreferences(PreferenceNames.getName(this), 0);
            String[] sortvalues = NotesProviderContract.SORT_ORDERS;
            int pos = Integer.parseInt(prefs.getString("sortorder", "0"));
            // Same out-of-range fallback as in onLoadFinished: any stored index outside
            // SORT_ORDERS uses the first order.
            int sortpos = pos >= 0 && pos < sortvalues.length ? pos : 0;
            return new NotesCursorLoader(this, noteUri, NotesProviderContract.PROJECTION, null, null, sortvalues[sortpos]);
        } else {
            String[] selectionArgs = new String[2];
            // Wrapped in % on both sides for a substring match. The query is passed as a bound
            // argument, so it is never spliced into the selection.
            selectionArgs[0] = StringConcat.appendAll(new StringBuilder("%"), searchQuery, "%");
            selectionArgs[1] = StringConcat.appendAll(new StringBuilder("%"), searchQuery, "%");
            Uri noteUri = NotesProviderContract.CONTENT_URI;
            String selection = "title LIKE ? OR body LIKE ?";
            SharedPreferences prefs = getSharedPreferences(PreferenceNames.getName(this), 0);
            String[] sortvalues = NotesProviderContract.SORT_ORDERS;
            int pos = Integer.parseInt(prefs.getString("sortorder", "0"));
            int sortpos = pos >= 0 && pos < sortvalues.length ? pos : 0;
            return new NotesCursorLoader(this, noteUri, NotesProviderContract.PROJECTION, selection, selectionArgs, sortvalues[sortpos]);
        }
    }

    /**
     * The share-style result returns early after opening a new note. The export result does not
     * return, but its request code matches none of the branches that follow.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ValuePair result = null;
        // Subject and text extras become the new note's title and body; either may be null.
        if (requestCode == 195543210 && resultCode == Activity.RESULT_OK) {
            String subject = intent.getStringExtra("android.intent.extra.SUBJECT");
            String body = intent.getStringExtra("android.intent.extra.TEXT");
            result = new ValuePair(subject, body, (byte) 2);
        }

        if (result != null) {
            openNewNote(result.first, result.second);
            return;
        }

        if (requestCode == 2131755321 && resultCode == Activity.RESULT_OK) {
            Uri uri = intent.getData();
            if (uri != null) {
                WorkRequestBuilder exportRequest = new OneTimeRequestBuilder(ExportToSDWorker.class);
                LinkedHashMap inputValues = new LinkedHashMap<>();
                inputValues.put("targetUri", uri.toString());
                WorkData inputData = new WorkData(inputValues);
                DataWrapper.validate(inputData);
                exportRequest.spec.inputData = inputData;
                // Enqueued under the unique name "exportToSD" with the picked target URI as its
                // only input.
                WorkManagerHelper.getInstance(this).enqueueUnique("exportToSD", (OneTimeRequest) exportRequest.build());
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            final Bundle extras = intent.getExtras();
            if (requestCode == 2131755995) {
                if (extras != null && extras.containsKey("folder")) {
                    String newfolder = extras.getString("folder");
                    // The picked folder is also saved as the "folder" preference, which onCreate
                    // reads on a cold start without a folder extra. Picking the same folder again
                    // writes nothing.
                    if (curfolder == null || !curfolder.equals(newfolder)) {
                        curfolder = newfolder;
                        final SharedPreferences prefs = getSharedPreferences(PreferenceNames.getName(this), 0);
                        {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("folder", newfolder);
                            edit.apply();
                        }
                    }
                }
            } else if (requestCode == 2131755564) {
                Uri noteUri = intent.getData();
                if (noteUri != null) {
                    if (extras != null && extras.containsKey("folder")) {
                        ContentValues values = new ContentValues();
                        values.put("folder", extras.getString("folder"));
                        // Moves one note by updating its folder column directly, then confirms
                        // with a toast naming the folder.
                        getContentResolver().update(noteUri, values, null, null);
                        Toast toast = Toast.makeText(this, String.format(getText(2131755565).toString(), TextResolver.getDisplayName(this, extras.getString("folder"))), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (requestCode == 3234 && extras != null && extras.containsKey("folder") && checkedItemIds != null) {
                String targetFolder = extras.getString("folder");
                WorkRequestBuilder batchRequest = new OneTimeRequestBuilder(BatchMoveWorker.class);
                LinkedHashMap inputValues = new LinkedHashMap<>();
                inputValues.put("noteIds", LongArrays.box(checkedItemIds));
                inputValues.put("targetFolder", targetFolder);
                WorkData inputData = new WorkData(inputValues);
                DataWrapper.validate(inputData);
                batchRequest.spec.inputData = inputData;
                // Plain enqueue, not unique, so two batch moves can be queued at the same time.
                WorkManagerHelper.getInstance(this).enqueue(batchRequest.build());
                bridge.clearSelection();
                updateBottomPanel();
            } else if (requestCode == 2131755395) {
                Uri uri = intent.getData();
                if (uri != null) {
                    Intent prevNote = new Intent();
                    prevNote.setClass(this, EditTextNote.class);
                    prevNote.setAction(Intent.ACTION_INSERT);
                    prevNote.putExtra("folder", curfolder);
                    prevNote.putExtra("filename_to_import", uri);
                    startActivity(prevNote);
                }
            } else if (requestCode == 2131755391) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // This branch and the next differ only in the outlookFormat flag. Both use the
                    // unique name "import", so the two formats share one import slot.
                    WorkRequestBuilder importRequest = new OneTimeRequestBuilder(ImportWorker.class);
                    LinkedHashMap inputValues = new LinkedHashMap<>();
                    inputValues.put("filename", uri.toString());
                    inputValues.put("outlookFormat", Boolean.FALSE);
                    WorkData inputData = new WorkData(inputValues);
                    DataWrapper.validate(inputData);
                    importRequest.spec.inputData = inputData;
                    WorkManagerHelper.getInstance(this).enqueueUnique("import", (OneTimeRequest) importRequest.build());
                }
            } else if (requestCode == 2131755389) {
                Uri uri = intent.getData();
                if (uri != null) {
                    WorkRequestBuilder importRequest = new OneTimeRequestBuilder(ImportWorker.class);
                    LinkedHashMap inputValues = new LinkedHashMap<>();
                    inputValues.put("filename", uri.toString());
                    inputValues.put("outlookFormat", Boolean.TRUE);
                    WorkData inputData = new WorkData(inputValues);
                    DataWrapper.validate(inputData);
                    importRequest.spec.inputData = inputData;
                    WorkManagerHelper.getInstance(this).enqueueUnique("import", (OneTimeRequest) importRequest.build());
                }
            } else if (requestCode == 2131755238 && extras != null) {
                String folder = extras.getString("folder");
                Uri shortcutUri = intent.getData();
                // The first path segment of the returned URI is parsed as the note id for the
                // shortcut.
                int noteId = Integer.parseInt((String) shortcutUri.getPathSegments().get(0));
                NoteShortcuts.addShortcut(this, noteId, folder);
            }
        }
    }

    /**
     * Order matters: bridge and its callbacks must exist before setContent and before anything can
     * start the loader. curfolder is settled before the ACTION_INSERT handling, which uses it.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        notificationChannelHelper = new NotificationChannelHelper(this);
        setContentView(2131492952);

        ScreenHelper.init(this, "NotesList");

        TaggedHandler2 handler = new TaggedHandler2(this, (byte) 3);

        // Insets are handled here only from API 30. For a WrappedComposeView the listener goes on
        // its parent view, with the view itself as fallback when there is no parent view.
        if (Build.VERSION.SDK_INT >= 30) {
            View composeView = findViewById(R.id.notesListCompose);
            if (composeView != null) {
                View applyTo;
                if (composeView instanceof WrappedComposeView) {
                    ViewParent parent = ((WrappedComposeView) composeView).getParent();
                    applyTo = parent instanceof View ? (View) parent : null;
                    if (applyTo == null) {
                        applyTo = composeView;
                    }
                } else {
                    applyTo = composeView;
                }
                InsetsListener insetsListener = new InsetsListener(handler, composeView, (byte) 10);
                WeakHashMap views = InsetsRegistry.views;
                InsetsHelper.setInsetsListener(applyTo, insetsListener);
            }
        }

        bridge = new NotesListBridge(this);
        bridge.onItemClick = new NotesListAction(this, (byte) 0);
        bridge.onItemLongClick = new NotesListAction(this, (byte) 1);
        bridge.onItemViewDeleteClick = new SwitchingFunction(this, (byte) 12);
        bridge.onItemViewEditClick = new NotesListAction(this, (byte) 2);
        bridge.onItemEncryptClick = new NotesListAction(this, (byte) 3);
        bridge.onDecrypt = new ActionCallback(this, (byte) 2);
        bridge.onEncrypt = new ActionCallback(this, (byte) 3);
        bridge.onShare = new ActionCallback(this, (byte) 4);
        // These two callbacks are what onLoadFinished invokes on the first and second consecutive
        // cursor failure.
        bridge.onReloadRequested = new ActionCallback(this, (byte) 0);
        bridge.onLoadFailed = new ActionCallback(this, (byte) 1);

        ComposeView composeView = (ComposeView) findViewById(R.id.notesListCompose);
        NotesListBridge captured = bridge;
        composeView.setContent(new ContentLambda(1264461494, true, new SwitchingFunction(captured, (byte) 13)));

        addButton = (Button) findViewById(R.id.button_folder_add);
        // Both start hidden; onLoadFinished shows the add button for one folder, and
        // updateBottomPanel shows the panel while a selection is active.
        addButton.setVisibility(View.GONE);

        bottomPanel = findViewById(R.id.bpanel_notes);
        bottomPanel.setVisibility(View.GONE);

        View panelEnd = findViewById(R.id.bpanel_end);
        panelEnd.setOnClickListener(new NotesListClickListener(this, (byte) 0));
        View panelCancel = findViewById(R.id.bpanel_cancel);
        panelCancel.setOnClickListener(new NotesListClickListener(this, (byte) 1));

        // 3 is DEFAULT_KEYS_SEARCH_LOCAL, so typing starts a local search. Search and shortcut
        // mode switch this off with 0 below.
        setDefaultKeyMode(3);
        Intent startIntent = getIntent();
        String action = startIntent.getAction();

        // Edit requests are forwarded with the same data and this screen finishes at once; none of
        // the setup below runs.
        if (Intent.ACTION_EDIT.equals(action)) {
            Intent editIntent = new Intent();
            editIntent.setAction(Intent.ACTION_EDIT);
            editIntent.setData(startIntent.getData());
            startActivity(editIntent);
            finish();
            return;
        }

        if (Intent.ACTION_SEARCH.equals(action)) {
            searchQuery = startIntent.getStringExtra("query");
            bridge.titleRes.update(null, 2131755985);
            setDefaultKeyMode(0);
        }

        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            shortcutMode = true;
            setDefaultKeyMode(0);
        }

        if (addButton != null) {
            addButton.setOnClickListener(new NotesListClickListener(this, (byte) 2));
        }

        // Saved state wins over the intent. A restored curfolder is not checked for empty, unlike
        // the fresh-start path.
        if (bundle != null) {
            newNoteDialogShowing = bundle.getBoolean("newnotedialogshowing");
            if (bundle.containsKey("folder")) {
                curfolder = bundle.getString("folder");
            }
            // Restores the multi-selection into both the field and the bridge, so the bottom panel
            // and a pending batch move keep their ids.
            if (bundle.containsKey("bundle_checked_items")) {
                checkedItemIds = bundle.getLongArray("bundle_checked_items");
                if (checkedItemIds != null) {
                    bridge.selectedIds.update(null, ArrayConversions.toSet(checkedItemIds));
                }
            }
        } else {
            if (startIntent.hasExtra("folder")) {
                curfolder = startIntent.getStringExtra("folder");
            } else {
                SharedPreferences prefs = getSharedPreferences(PreferenceNames.getName(this), 0);
                curfolder = prefs.getString("folder", "\u25b2");
            }
            if (curfolder == null || curfolder.isEmpty()) {
                curfolder = "\u25b2";
            }
        }

        invalidateOptionsMenu();

        // Opens the new-note flow right away only when that action is enabled. A folder extra
        // overrides the folder chosen above.
        if (Intent.ACTION_INSERT.equals(action) && menuAction19.isEnabledForNotes()) {
            String folder = startIntent.getStringExtra("folder");
            if (folder != null) {
                curfolder = folder;
            }
            menuAction19.performAction();
        }

        MiscUtils.scheduleAutoBackup(this, false);

        SharedPreferences prefs1 = getSharedPreferences(PreferenceNames.getName(this), 0);
        if (new PreferencesHelper(this).isPro() && prefs1.getBoolean("automatic_backup", true)) {
            long m = prefs1.getLong("last_autobackup_success", 0);
            // Schedule mode "0" means a 1-day interval; any other value means 7 days. The
            // 7,200,000 ms slack adds two hours. Example: in daily mode the immediate backup is
            // queued once the last success is more than 93,600,000 ms (26 h) old.
            long interval = StringUtils.areEqual(prefs1.getString("auto_backup_schedule_mode", "0"), "0") ? 1L : 7L;
            if (System.currentTimeMillis() - m > TimeUnit.DAYS.toMillis(interval) + 7200000) {
                long noteCount = 0L;
                Cursor cursor = getContentResolver().query(NotesProviderContract.COUNT_URI, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        noteCount = cursor.getLong(0);
                    }
                    cursor.close();
                }
                // Nothing is backed up while the note count is zero or the count query returned no
                // row. The work starts after a 10 s delay under the unique name
                // "immediateAutoBackup".
                if (noteCount > 0L) {
                    WorkRequestBuilder backupRequest = (OneTimeRequestBuilder) new OneTimeRequestBuilder(BackupWorker.class)
                            .setInitialDelay(10L, TimeUnit.SECONDS);
                    LinkedHashMap inputValues = new LinkedHashMap<>();
                    inputValues.put("automaticBackup", Boolean.TRUE);
                    WorkData inputData = new WorkData(inputValues);
                    DataWrapper.validate(inputData);
                    backupRequest.spec.inputData = inputData;
                    OneTimeRequest backupWork = (OneTimeRequest) backupRequest.build();
                    WorkManagerHelper.getInstance(this).enqueueUnique("immediateAutoBackup", backupWork);
                }
                MiscUtils.scheduleAutoBackup(this, false);
            }
        }

        long bgbackup = getSharedPreferences(PreferenceNames.getName(this), 0).getLong("last_bgbackup_success", 0);
        // 180,000 ms is three minutes, so a relaunch within that time after a successful
        // background backup queues nothing.
        if (System.currentTimeMillis() - bgbackup > 180000) {
            WorkRequestBuilder bgBackupRequest = new OneTimeRequestBuilder(BgBackupWorker.class);
            WorkManagerHelper.getInstance(this).enqueueUnique("bgBackup", (OneTimeRequest) bgBackupRequest.build());
        }

        // Backup reminder for non-pro users. A stored -1 turns it off for good. 0 means never
        // scheduled: the first check is set 2,419,200,000 ms (28 days) ahead. Once due, the dialog
        // appears only with more than 3 notes, and its buttons get a next time 604,800,000 ms (7
        // days) ahead. With 3 or fewer notes nothing is stored, so the check repeats on every
        // launch.
        if (!new PreferencesHelper(this).isPro()) {
            SharedPreferences prefs2 = getSharedPreferences(PreferenceNames.getName(this), 0);
            long checkTime = prefs2.getLong("check_for_backup_time", 0);
            if (checkTime != -1L) {
                if (checkTime == 0) {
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
                        final long newTime = System.currentTimeMillis() + 604800000L;
                        DialogBuilder builder = new DialogBuilder(this, 0);
                        builder.setTitle(2131755130);
                        builder.setMessage(2131755133);
                        builder.setPositiveButton(2131756094, new BackupPromptPositiveListener(prefs2, newTime, this));
                        PreferenceDialogListener neutralListener = new PreferenceDialogListener(prefs2, (byte) 1);
                        // The neutral button is set through the builder params, since only
                        // positive and negative have setters here.
                        DialogParams params = (DialogParams) builder.params;
                        params.neutralButtonText = params.context.getText(2131755664);
                        params.neutralButtonListener = neutralListener;
                        builder.setNegativeButton(2131755418, new BackupPromptNegativeListener(prefs2, newTime));
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Unknown ids return a fresh, unconfigured ProgressDialog, never null.
     */
    @Override
    public final Dialog onCreateDialog(int id) {
        ProgressDialog progDialog = new ProgressDialog(this);
        Dialog dialog = progDialog;

        switch (id) {
            case 0: {
                // The adapter is created empty here; onPrepareDialog fills it every time the
                // dialog is shown.
                NewNoteMenuListener menuHandler = new NewNoteMenuListener(this);
                menuAdapter = new NewNoteMenuAdapter(this, this);
                DialogBuilder builder = new DialogBuilder(this, 0);
                builder.setTitle(2131755661);
                builder.setAdapter(menuAdapter, menuHandler);
                dialog = builder.create();
                dialog.setOnCancelListener(menuHandler);
                break;
            }
            case 3: {
                Analytics.instance.tracker.logEvent(null, "quick_select_folder");
                Cursor cursor = getContentResolver().query(TextResolver.FOLDERS_URI, null, null, null, TextResolver.FOLDER_SORT_ORDERS[0]);
                ArrayList folders = new ArrayList();

                if (cursor != null) {
                    int nrofRows = cursor.getCount();
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex("folder");
                    for (int i = 0; i < nrofRows; i++) {
                        String folder = cursor.getString(column);

                        // The parent entry is added before the folder itself, so it is listed even
                        // when the folders query did not return it on its own.
                        if (TextResolver.getDepth(folder) > 0) {
                            for (int j = 0; j < TextResolver.getDepth(folder); j++) {
                                String subfolder = TextResolver.getParent(folder);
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

                String[] folderList = (String[]) folders.toArray(new String[0]);

                DialogBuilder builder = new DialogBuilder(this, 0);
                builder.setTitle(2131755995);
                builder.setAdapter(new FolderListAdapter(this, folderList), new DialogClickListener(this, folderList, (byte) 4));
                ((DialogParams) builder.params).onDismissListener = new DialogDismissListener(this, (byte) 0);
                dialog = builder.create();
                break;
            }
            case 4: {
                boolean pro = licenseChecker.isPro();

                // entriesList and actionsList are parallel: the chosen position in one selects the
                // action code at the same position in the other. Keep them in step when adding
                // entries.
                ArrayList entriesList = new ArrayList(4);
                ArrayList actionsList = new ArrayList(4);

                entriesList.add(getText(2131755661).toString());
                actionsList.add(-1);
                entriesList.add(getText(2131755660).toString());
                actionsList.add(0);
                entriesList.add(getText(2131755658).toString());
                actionsList.add(2);
                entriesList.add(getText(2131755663).toString());
                actionsList.add(1);

                // Pro adds four more entries, from 4 to 8.
                if (pro) {
                    entriesList.add(getText(2131755659).toString());
                    actionsList.add(3);
                    entriesList.add(getText(2131755655).toString());
                    actionsList.add(4);
                    entriesList.add(getText(2131755656).toString());
                    actionsList.add(5);
                    String shortcutText = getText(2131755662).toString();
                    entriesList.add(shortcutText);
                    actionsList.add(8);
                }

                String[] entries = (String[]) entriesList.toArray(new String[0]);

                DialogBuilder builder = new DialogBuilder(this, 0);
                builder.setTitle(2131755239);
                builder.setItems(entries, new DialogClickListener(this, actionsList, (byte) 3));
                ((DialogParams) builder.params).onDismissListener = new DialogDismissListener(this, (byte) 1);
                dialog = builder.create();
                break;
            }
            case 5: {
                String txtimport = getText(2131755399).toString();
                String vcardimport = getText(2131755513).toString();
                String csvimport = getText(2131755391).toString();
                String outlookimport = getText(2131755389).toString();
                String evernoteimport = getText(2131755960).toString();
                String[] items = new String[]{txtimport, vcardimport, csvimport, outlookimport, evernoteimport};

                DialogBuilder builder = new DialogBuilder(this, 0);
                builder.setTitle(2131755395);
                builder.setItems(items, new ImportDialogClickListener(this, (byte) 0));
                builder.setNegativeButton(2131755176, null);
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
        // Add order sets the menu order and the order of menuItems, which onPrepareOptionsMenu
        // walks.
        super.onCreateOptionsMenu(menu);

        if (searchQuery == null) {
            addMenuItem(menuItems, menu, menuAction6);
            addMenuItem(menuItems, menu, menuAction9);
        }

        if (!shortcutMode && searchQuery == null) {
            addMenuItem(menuItems, menu, menuAction19);
            addMenuItem(menuItems, menu, menuAction7);
            addMenuItem(menuItems, menu, menuAction2);
            addMenuItem(menuItems, menu, menuAction17);
            addMenuItem(menuItems, menu, menuAction16);
            addMenuItem(menuItems, menu, menuAction14);
            addMenuItem(menuItems, menu, menuAction13);
            addMenuItem(menuItems, menu, menuAction12);
            addMenuItem(menuItems, menu, menuAction11);
            addMenuItem(menuItems, menu, menuAction15);
            addMenuItem(menuItems, menu, menuAction10);
            addMenuItem(menuItems, menu, menuAction4);
            addMenuItem(menuItems, menu, menuAction0);
            addMenuItem(menuItems, menu, menuAction3);
            addMenuItem(menuItems, menu, menuAction20);
            addMenuItem(menuItems, menu, menuAction8);
            addMenuItem(menuItems, menu, menuAction5);
            addMenuItem(menuItems, menu, menuAction18);
        }

        return true;
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            // Cleared before the options menu is rebuilt; otherwise every invalidateOptionsMenu
            // would add the same items again.
            menuItems.clear();
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The camera focus key starts voice-note recording at once in the current folder, unless
        // "quick_voicenote" is off (default on).
        if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            SharedPreferences prefs = getSharedPreferences(PreferenceNames.getName(this), 0);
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
        // While items are selected, Back only clears the selection and hides the panel instead of
        // leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && ((Boolean) bridge.selectionActive.getValue()).booleanValue()) {
            bridge.clearSelection();
            updateBottomPanel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == 2131755661) {
            menuAction19.performAction();

        } else if (id == 2131755660) {
            menuAction2.performAction();
            return true;
        } else if (id == 2131755658) {
            menuAction17.performAction();
            return true;
        } else if (id == 2131755663) {
            menuAction16.performAction();
            return true;
        } else if (id == 2131755659) {
            menuAction14.performAction();
            return true;
        } else if (id == 2131755655) {
            menuAction13.performAction();
            return true;
        } else if (id == 2131755656) {
            menuAction12.performAction();
            return true;
        } else if (id == 2131755657) {
            menuAction11.performAction();
            return true;
        } else if (id == 2131755682) {
            menuAction10.performAction();
            return true;
        } else if (id == 2131755683) {
            menuAction1.performAction();
            return true;
        } else if (id == 2131755662) {
            menuAction15.performAction();
            return true;
        } else if (id == 2131755995) {
            menuAction6.performAction();
            return true;
        } else if (id == 2131756002) {
            menuAction9.performAction();
            return true;
        } else if (id == 2131755865) {
            menuAction4.performAction();
            return true;
        } else if (id == 2131755382) {
            menuAction3.performAction();
            return true;
        } else if (id == 2131755395) {
            menuAction8.performAction();
            return true;
        } else if (id == 2131755321) {
            menuAction5.performAction();
            return true;
        } else if (id == 2131755960 || id == 2131755130) {
            menuAction0.performAction();
            return true;
        } else if (id == 2131755239) {
            menuAction18.performAction();
            return true;
        } else if (id == 2131755982) {
            onSearchRequested();
            return true;
        } else if (id == 2131755510) {
            menuAction20.performAction();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0: {
                // Rebuilt on every showing so that the entry depending on menuAction10 follows its
                // current state.
                menuAdapter.items.clear();
                menuAdapter.items.add(new MenuItemEntry(getResources(), 2131756063, 2131230930, 2131756063, false));
                menuAdapter.items.add(new MenuItemEntry(getResources(), 2131755704, 2131230928, 2131755704, false));
                menuAdapter.items.add(new MenuItemEntry(getResources(), 2131756090, 2131230932, 2131756090, false));
                menuAdapter.items.add(new MenuItemEntry(getResources(), 2131755719, 2131230929, 2131755719, true));
                menuAdapter.items.add(new MenuItemEntry(getResources(), 2131755194, 2131230924, 2131755194, true));
                menuAdapter.items.add(new MenuItemEntry(getResources(), 2131755273, 2131230925, 2131755273, true));
                menuAdapter.items.add(new MenuItemEntry(getResources(), 2131755356, 2131230926, 2131755356, true));
                menuAdapter.items.add(new MenuItemEntry(getResources(), 2131756088, 2131230931, 2131756088, true));
                if (menuAction10.isEnabledForNotes()) {
                    menuAdapter.items.add(new MenuItemEntry(getResources(), 2131755682, 2131230923, 2131755682, false));
                }
                menuAdapter.notifyDataSetChanged();
                // Keeps the dialog alive across recreation: onSaveInstanceState stores this flag
                // and onResume shows the dialog again.
                newNoteDialogShowing = true;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Refresh runs under the same condition that adds the full item set in
        // onCreateOptionsMenu.
        if (!shortcutMode && searchQuery == null) {
            for (int i = 0; i < menuItems.size(); i++) {
                ((BaseActionItem) menuItems.get(i)).refresh();
            }
        }

        ScreenHelper.prepareMenu(this, menu, "NotesList");
        return super.onPrepareOptionsMenu(menu);
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    public void onRemoteConfigUpdate(RemoteConfigUpdated event) {
        bridge.refreshOfferAnnouncement();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences(PreferenceNames.getName(this), 0);
        // The default here is false, so the true set in the constructor holds only until the first
        // resume.
        unifiedNew = prefs.getBoolean("unified_new", false);

        // Updates the title and starts the loader, so the list is reloaded on every resume.
        registerSubscriptionListener();
        invalidateOptionsMenu();
        updateBottomPanel();

        if (newNoteDialogShowing) {
            showDialog(0);
        }

        updatePermissionPrompts();

        BillingManager billing = BillingManager.instance;
        if (billing == null) {
            StringUtils.throwUninitialized("instance");
            throw null;
        }
        SharedPreferences billingPrefs = billing.prefs;
        long lastLicenseCheck = billingPrefs.getLong("lsc", 0L);
        // At most one billing sync per 86,400,000 ms (24 h). The time is stored before the sync
        // starts, so a failed sync is not retried until the next day.
        if (System.currentTimeMillis() - lastLicenseCheck >= 86400000L) {
            billingPrefs.edit().putLong("lsc", System.currentTimeMillis()).apply();
            StringUtils.launch(billing.scope, null, null, new BillingSyncTask(billing, null, (byte) 0), 3);
        }

        if (reviewPending) {
            reviewPending = false;
            if (licenseChecker.isPro()) {
                SharedPreferences prefs1 = getSharedPreferences(PreferenceNames.getName(this), 0);
                long lastReviewRequest = prefs1.getLong("last_in_app_review_request", 0);
                if (System.currentTimeMillis() - lastReviewRequest >= 2592000000L) {
                    int count = 0;
                    Cursor cursor = getContentResolver().query(NotesProviderContract.COUNT_URI, null, "folder!=?", new String[]{"\u25bc"}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            count = cursor.getInt(0);
                        }
                        cursor.close();
                    }
                    if (count > 100) {
                        Context ctx = getApplicationContext();
                        if (ctx == null) {
                            ctx = this;
                        }
                        Object[] logArgs = new Object[1];
                        ReviewManagerWrapper manager = new ReviewManagerWrapper(new ReviewService(ctx));
                        ReviewService service = (ReviewService) manager.service;
                        logArgs[0] = service.packageName;
                        PlayLogger logger = ReviewService.logger;
                        logger.info("requestInAppReview (%s)", logArgs);
                        ServiceConnectionManager connection = service.connection;
                        Task result;
                        // Without a service connection the review task fails at once with code -1;
                        // the same completion listener handles both outcomes.
                        if (connection == null) {
                            Object[] errorArgs = new Object[0];
                            if (Log.isLoggable("PlayCore", 6)) {
                                Log.e("PlayCore", PlayLogger.format(logger.tag,
                                        "Play Store app is either not installed or not the official version", errorArgs));
                            }
                            Locale locale = Locale.getDefault();
                            Integer errorCode = -1;
                            HashMap messages = ReviewErrorMessages.MESSAGES;
                            Integer lookupCode = -1;
                            String errorMessage = String.format(locale, "Review Error(%d): %s", errorCode,
                                    !messages.containsKey(lookupCode) ? ""
                                    : (String) messages.get(lookupCode)
                                    + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                                    + (String) ReviewErrorMessages.NAMES.get(lookupCode) + ")");
                            Status status = new Status(-1, errorMessage, null, null);
                            result = Tasks.forException(new ReviewFailure(status));
                        } else {
                            TaskCompletionSource source = new TaskCompletionSource<>();
                            ReviewRequestTask request = new ReviewRequestTask(service, source, source);
                            ServiceTask serviceTask = new ServiceTask(connection, source, source, request);
                            connection.getHandler().post(serviceTask);
                            result = source.getTask();
                        }
                        CompletionListener listener = new CompletionListener(manager, this, prefs1, (byte) 11, false);
                        result.addOnCompleteListener(listener);
                    }
                }
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putString("folder", curfolder);
        bundle.putBoolean("newnotedialogshowing", newNoteDialogShowing);

        if (checkedItemIds != null) {
            bundle.putLongArray("bundle_checked_items", checkedItemIds);
        }

        // The new-note dialog is dropped rather than restored by the system. The flag saved above
        // lets onResume show it again.
        removeDialog(0);
    }

    @Override
    public final boolean onSearchRequested() {
        Analytics.instance.tracker.logEvent(null, "search");
        // Logged even in search mode, but a new search is refused while results are shown.
        if (searchQuery != null) {
            return false;
        }
        return super.onSearchRequested();
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    public void subscriptionChanged(SubscriptionChanged event) {
        updateTitle();
        invalidateOptionsMenu();
        updatePermissionPrompts();
    }

    public final void showHelpDialog(int id) {
        TextView view = new TextView(this);
        view.setLinksClickable(true);
        view.setAutoLinkMask(1 /* Linkify.WEB_URLS */);
        view.setTextSize(16f);
        view.setPadding(5, 5, 5, 5);

        // Only id 2131755389 gets its own text; every other id gets the other text.
        if (id == 2131755389) {
            view.setText(2131755390);
        } else {
            view.setText(2131755392);
        }

        DialogBuilder builder = new DialogBuilder(this, 0);
        builder.setTitle(id);
        DialogParams params = (DialogParams) builder.params;
        params.iconId = 2131230953;
        params.customView = view;
        builder.setPositiveButton(2131755698, new HelpDialogListener(this, id));
        builder.show();
    }

    public final void openNewNote(String title, String content) {
        Intent intent = new Intent();
        intent.setClass(this, EditTextNote.class);
        intent.setAction(Intent.ACTION_INSERT);
        intent.putExtra("folder", curfolder);
        // Null title or body is left out, not sent as an empty extra.
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (content != null) {
            intent.putExtra("body", content);
        }
        startActivity(intent);
    }

    /**
     * Does not register a listener: it refreshes the title and starts the loader for this screen.
     */
    public final void registerSubscriptionListener() {
        updateTitle();
        LoaderHelper manager = LoaderHelper.of(this);
        manager.start(this);
    }

    /**
     * Animates only on a change. Repeated calls with the same selection state do nothing while the
     * panel already has the matching visibility.
     */
    public final void updateBottomPanel() {
        boolean selectionOn = ((Boolean) bridge.selectionActive.getValue()).booleanValue();
        View panel = bottomPanel;
        if (selectionOn) {
            if (panel.getVisibility() != View.VISIBLE) {
                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.clearAnimation();
                Animation anim = AnimationUtils.loadAnimation(this, 2130772013);
                bottomPanel.startAnimation(anim);
            }
        } else {
            if (panel.getVisibility() != View.GONE) {
                bottomPanel.clearAnimation();
                Animation anim = AnimationUtils.loadAnimation(this, 2130772014);
                anim.setAnimationListener(new PanelHideAnimationListener(this));
                bottomPanel.startAnimation(anim);
            }
        }
    }

    public final void updatePermissionPrompts() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        boolean isScheduleExactAlarmAllowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isScheduleExactAlarmAllowed = alarmManager.canScheduleExactAlarms();
        }

        SharedPreferences prefs = getSharedPreferences(PreferenceNames.getName(this), 0);
        long lastFullscreenRequestIgnore = prefs.getLong("notification_permission_request_last_ignored", 0);

        // True while the prompt was ignored less than 2,592,000,000 ms (30 days) ago, and that
        // suppresses the notice. Example: ignored 10 days ago, so hidden; ignored 31 days ago and
        // still not allowed, so shown. A stored 0 counts as long ago.
        boolean timePassed1 = System.currentTimeMillis() - lastFullscreenRequestIgnore < 2592000000L;

        long lastExactAlarmIgnore = prefs.getLong("exact_alarm_permission_request_last_ignored", 0);

        boolean timePassed2 = System.currentTimeMillis() - lastExactAlarmIgnore < 2592000000L;

        NotificationChannelHelper helper = notificationChannelHelper;
        // The system-wide switch is checked only from API 33; earlier versions rely on the
        // permission and channel checks alone.
        boolean notificationsAllowed = (Build.VERSION.SDK_INT >= 33 ? helper.notificationManager.areNotificationsEnabled() : true)
                && helper.isNotificationPermissionAllowed() && helper.isNotificationChannelAllowed();

        boolean notificationPermissionErrorShow = !notificationsAllowed;
        if (timePassed1) {
            notificationPermissionErrorShow = false;
        }

        boolean exactAlarmErrorShow = !isScheduleExactAlarmAllowed;
        if (timePassed2) {
            exactAlarmErrorShow = false;
        }

        // Permissions granted again: forget an earlier ignored request
        NotificationChannelHelper helper1 = notificationChannelHelper;
        if ((Build.VERSION.SDK_INT >= 33 ? helper1.notificationManager.areNotificationsEnabled() : true)
                && helper1.isNotificationPermissionAllowed() && helper1.isNotificationChannelAllowed()) {
            prefs.edit().putLong("notification_permission_request_last_ignored", 0).apply();
        }

        // Once exact alarms are allowed again, an earlier ignore is forgotten, so a later
        // revocation is shown at once.
        if (isScheduleExactAlarmAllowed) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("exact_alarm_permission_request_last_ignored", 0);
            editor.apply();
        }

        ArrayList hasProPurchase = new ArrayList();
        // Only pro users get these notices; the list handed to the bridge holds message resource
        // ids.
        if (licenseChecker.isPro() && notificationPermissionErrorShow) {
            hasProPurchase.add(2131755695);
        }
        if (licenseChecker.isPro() && exactAlarmErrorShow) {
            hasProPurchase.add(2131755314);
        }

        bridge.hasProPurchase.update(null, hasProPurchase);
    }

    public final void updateTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append((Object) getText(2131755048));
        // The title is the app label plus " Pro" for pro users; subscriptionChanged calls this
        // again.
        sb.append(licenseChecker.isPro() ? " Pro" : "");
        String label = sb.toString();
        setTitle(label);
    }
}
