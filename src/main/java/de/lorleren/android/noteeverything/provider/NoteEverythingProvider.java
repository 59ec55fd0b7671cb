/*
 * Serves the notes database through content URIs: URI_MATCHER turns each path into an integer
 * code, and query, insert, update, delete, getType and openFile switch on that code to pick a
 * table and build the SQL, while folder URIs the matcher rejects are caught by matchUriPrefix.
 * onCreate must run first, since it creates dbHelper and preferencesHelper. Note, folder and
 * checklist writes pass through stampMaintenanceFields. Deleting a note either moves it into the
 * "▼" trash folder through update or removes it with its attachment, shortcut, reminder and
 * sticker state. Backup reads make openFile dump the database into a temporary file with
 * copyDatabase.
 */
package de.lorleren.android.noteeverything.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.ReminderCreator;
import de.lorleren.android.noteeverything.util.NoteSticker;
import de.lorleren.android.noteeverything.util.StringUtil;
import de.lorleren.android.noteeverything.widget.NoteWidget;
import de.lorleren.android.noteeverything.worker.EmptyTrashWorker;
import de.lorleren.android.noteeverything.worker.NotesCountUpdateWorker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.AppLogger;
import unnamed.BitmapLoader;
import unnamed.CoreUtils;
import unnamed.DebugLog;
import unnamed.NotesDatabaseHelper;
import unnamed.NotesProviderContract;
import unnamed.NotesUpdateContract;
import unnamed.PreferencesHelper;
import unnamed.PriorityColumns;
import unnamed.SettingsContract;
import de.lorleren.android.noteeverything.util.FileUtil;

/**
 * Every public operation first resolves the URI to a match code, then branches on that code. The
 * same numbers recur across query, insert, update, delete and getType, so adding a path means
 * adding it to URI_MATCHER and to each method that should accept it. Any method reached with a
 * code it doesn't list throws IllegalArgumentException.
 */
public class NoteEverythingProvider extends ContentProvider {

    public static final UriMatcher URI_MATCHER;

    // true while the database is dumped for a backup until the dump is opened for reading
    public static boolean dumpingDatabase = false;

    /**
     * Created in onCreate and asked for a readable or writable database on every call. openFile
     * closes it before handing out the live database file for writing.
     */
    public NotesDatabaseHelper dbHelper;

    /**
     * Identity map for note columns. With a projection map set, SQLiteQueryBuilder accepts only
     * the listed keys in a projection and throws IllegalArgumentException for any other column, so
     * a new Notes column must be added here before clients can request it.
     */
    public static final HashMap NOTES_PROJECTION_MAP;

    /**
     * Renames columns for the live folder view: title is served as name, and both icon columns
     * come from a correlated subquery that picks the ShortcutIcons row whose type equals the
     * note's icon_type.
     */
    public static final HashMap LIVE_FOLDER_PROJECTION_MAP;

    /**
     * Columns the search framework reads for suggestions. query copies this map for each request
     * and adds a suggest_intent_extra_data entry holding the search text, so the static map itself
     * is never changed after the static block.
     */
    public static final HashMap SEARCH_SUGGEST_PROJECTION_MAP;

    /**
     * Only _id and folder may be requested for folder lists; query groups by folder, so each
     * distinct folder value yields one row.
     */
    public static final HashMap FOLDERS_PROJECTION_MAP;

    /**
     * Applied only to single checklist item lookups (12001). The list query (12000) sets no
     * projection map, which is what lets insert request the expression MAX(sort_order) through it.
     */
    public static final HashMap CHECKLIST_PROJECTION_MAP;

    /**
     * Created in onCreate; delete reads its syncEnabled flag to decide whether a permanently
     * deleted note is recorded for the server.
     */
    public PreferencesHelper preferencesHelper;

    static {
        // -1 is the code match returns for an unknown URI. delete, query and update then try
        // matchUriPrefix; insert and getType do not, so there an unmatched URI goes straight to
        // the Unknown URL exception.
        URI_MATCHER = new UriMatcher(-1);
        // Codes 10000 to 10005 are note URIs, 11000 to 11002 folders, 12000 to 12003 checklist
        // items, 13000 live folders, 14000 search suggestions, 20001 attachment sharing, 30001
        // backup files, 40001 to 40003 title bar config, 5000x widget mappings, 6000x priorities,
        // 7000x sync helpers and 8000x settings.
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "notes", 10000);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "notes/#", 10001);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "notes/*", 10003);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "widgetnote/#", 10004);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "notescount", 10005);
        // A "*" stands for exactly one path segment. A folder part that decodes into further
        // segments makes match return -1, and matchUriPrefix then recognizes the URI by its string
        // prefix instead.
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "notes/folder/*", 10002);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "folders", 11000);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "folders/*", 11001);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "foldersflat", 11002);
        // "#" accepts only digits, so the note id and item id segments read later by position are
        // always numeric when these codes match.
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "notes/#/checklistitems", 12000);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "notes/#/checklistitems/#", 12001);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "sendmmsnote/#", 20001);
        // The literal segments sort_inc and sort_dec are not digits, so they never collide with
        // the "#" item pattern above; update handles them as bulk sort order shifts.
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "notes/#/checklistitems/sort_inc", 12002);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "notes/#/checklistitems/sort_dec", 12003);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "livefolders/folder/*", 13000);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "search_suggest_query", 14000);
        // Both the bare path and the path with a trailing search text map to 14000, so query
        // handles both through the same branch.
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "search_suggest_query/*", 14000);
        // The last segment names the backup target; openFile accepts notesdb, prefs, help_screens
        // and restart, and query and delete react only to restart and to nothing respectively.
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "backup/*", 30001);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "titlebarconfig/view/*", 40001);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "titlebarconfig/#", 40002);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "titlebarconfig/reset", 40003);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "widgetmapping", 50001);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "widgetmapping/#", 50002);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "priorities", 60001);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "priorities/#", 60002);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "synchelp", 70001);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "synchelp/#", 70002);
        // These literal synchelp paths are distinct from synchelp/# because "#" only matches
        // digits; each selects one of the sync comparison queries in query.
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "synchelp/local_created", 70003);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "synchelp/local_deleted", 70007);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "synchelp/compare", 70004);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "synchelp/server_deleted", 70005);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "synchelp/server_created", 70006);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "synchelp/conflicts", 70008);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "synchelp/deletednotes", 70009);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "settings", 80000);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything", "settings/*", 80001);
        // Keys are what callers may ask for and values are the SQL inserted for them; here both
        // are the plain column names of Notes.
        NOTES_PROJECTION_MAP = new HashMap();
        NOTES_PROJECTION_MAP.put("_id", "_id");
        NOTES_PROJECTION_MAP.put("title", "title");
        NOTES_PROJECTION_MAP.put("type", "type");
        NOTES_PROJECTION_MAP.put("body", "body");
        NOTES_PROJECTION_MAP.put("data_uri", "data_uri");
        NOTES_PROJECTION_MAP.put("auto_number", "auto_number");
        NOTES_PROJECTION_MAP.put("encrypted", "encrypted");
        NOTES_PROJECTION_MAP.put("reminder", "reminder");
        NOTES_PROJECTION_MAP.put("sticked", "sticked");
        NOTES_PROJECTION_MAP.put("folder", "folder");
        NOTES_PROJECTION_MAP.put("is_folder", "is_folder");
        NOTES_PROJECTION_MAP.put("sync_date", "sync_date");
        NOTES_PROJECTION_MAP.put("cursor_pos", "cursor_pos");
        NOTES_PROJECTION_MAP.put("chklst_sort_order", "chklst_sort_order");
        NOTES_PROJECTION_MAP.put("priority", "priority");
        NOTES_PROJECTION_MAP.put("created_at", "created_at");
        NOTES_PROJECTION_MAP.put("modified_at", "modified_at");
        NOTES_PROJECTION_MAP.put("sync_guid", "sync_guid");
        NOTES_PROJECTION_MAP.put("sync_etag", "sync_etag");

        LIVE_FOLDER_PROJECTION_MAP = new HashMap();
        LIVE_FOLDER_PROJECTION_MAP.put("_id", "_id AS _id");
        LIVE_FOLDER_PROJECTION_MAP.put("name", "title AS name");
        // The subquery is evaluated per row, so a note whose icon_type has no ShortcutIcons row
        // gets NULL for both icon columns.
        LIVE_FOLDER_PROJECTION_MAP.put("icon_package", "(SELECT icon_package FROM ShortcutIcons WHERE type=icon_type) AS icon_package");
        LIVE_FOLDER_PROJECTION_MAP.put("icon_resource", "(SELECT icon_resource FROM ShortcutIcons WHERE type=icon_type) AS icon_resource");

        SEARCH_SUGGEST_PROJECTION_MAP = new HashMap();
        SEARCH_SUGGEST_PROJECTION_MAP.put("_id", "_id");
        SEARCH_SUGGEST_PROJECTION_MAP.put("suggest_text_1", "title AS suggest_text_1");
        // SQLite's SUBSTR counts from 1, so this yields at most the first 100 characters of the
        // body as the second suggestion line.
        SEARCH_SUGGEST_PROJECTION_MAP.put("suggest_text_2", "SUBSTR(body, 1, 100) AS suggest_text_2");
        // The double-quoted text matches no column, and SQLite then treats it as a string literal,
        // so every suggestion carries the same constant action.
        SEARCH_SUGGEST_PROJECTION_MAP.put("suggest_intent_action", "\"android.intent.action.EDIT\" AS suggest_intent_action");
        // The search framework appends the suggest_intent_data_id value to this base URI, so a
        // picked suggestion opens the note with that _id.
        SEARCH_SUGGEST_PROJECTION_MAP.put("suggest_intent_data", "\"" + NotesProviderContract.CONTENT_URI.toString() + "\" AS suggest_intent_data");
        SEARCH_SUGGEST_PROJECTION_MAP.put("suggest_intent_data_id", "_id AS suggest_intent_data_id");
        SEARCH_SUGGEST_PROJECTION_MAP.put("suggest_icon_1", "2131231024 AS suggest_icon_1");
        SEARCH_SUGGEST_PROJECTION_MAP.put("suggest_icon_2", "NULL AS suggest_icon_2");
        // Paired with the suggest_intent_extra_data column that query adds per request, which
        // carries the search text itself.
        SEARCH_SUGGEST_PROJECTION_MAP.put("intent_extra_data_key", "\"highlight_search\" AS intent_extra_data_key");

        FOLDERS_PROJECTION_MAP = new HashMap();
        FOLDERS_PROJECTION_MAP.put("_id", "_id");
        FOLDERS_PROJECTION_MAP.put("folder", "folder");

        CHECKLIST_PROJECTION_MAP = new HashMap();
        CHECKLIST_PROJECTION_MAP.put("_id", "_id");
        CHECKLIST_PROJECTION_MAP.put("item_text", "item_text");
        CHECKLIST_PROJECTION_MAP.put("checked", "checked");
        CHECKLIST_PROJECTION_MAP.put("sort_order", "sort_order");

        HashMap hashMap = new HashMap();
        hashMap.putAll(NOTES_PROJECTION_MAP);
        hashMap.put("_display_name", "title");
        hashMap.put("_size", "0");
    }

    /**
     * Disables the launcher shortcut whose id is "note_" plus the second path segment, so for
     * notes/42 it disables "note_42" and the launcher shows the not-found message when that
     * shortcut is used. The URI must therefore have the note id at index 1. delete calls this on
     * both the trash and the permanent path.
     */
    public final void showNoteDeletedMessage(Uri uri) {
        Context context = getContext();
        ArrayList<String> ids = new ArrayList<>(1);
        ids.add("note_" + uri.getPathSegments().get(1));
        List<String> asList = Collections.unmodifiableList(ids);

        ShortcutManagerCompat.disableShortcuts(context, asList, getContext().getString(R.string.error_note_not_found));
    }

    /**
     * These full-string prefixes must match the authority and the folder paths registered in
     * URI_MATCHER; getFolderFromUri cuts the URI at their length, so a change here must keep the
     * same scheme and authority.
     */
    public static final String NOTES_FOLDER_PREFIX = "content://de.lorleren.android.noteeverything/notes/folder/";
    public static final String FOLDERS_PREFIX = "content://de.lorleren.android.noteeverything/folders/";
    public static final String LIVE_FOLDER_PREFIX = "content://de.lorleren.android.noteeverything/livefolders/folder/";

    /** The folder a notes/folder/, folders/ or livefolders/folder/ URI names: all after the prefix, decoded. */
    public static String getFolderFromUri(Uri uri) {
        // Stays null for a URI that none of the three prefixes starts with. Example:
        // ".../notes/folder/Work%20Items" matches 10002, the text after the prefix is
        // "Work%20Items", and Uri.decode turns it into "Work Items".
        String mUriString = null;
        switch (matchUriPrefix(uri)) {
            case 10002:
                mUriString = Uri.decode(uri.toString().substring(NOTES_FOLDER_PREFIX.length()));
                break;
            case 11001:
                mUriString = Uri.decode(uri.toString().substring(FOLDERS_PREFIX.length()));
                break;
            case 13000:
                mUriString = Uri.decode(uri.toString().substring(LIVE_FOLDER_PREFIX.length()));
                break;
        }
        return mUriString;
    }

    /**
     * Writes into and returns the given object when it is non-null, so callers that must keep
     * their ContentValues untouched pass a copy, as insert does. Example: an insert with {title:
     * "A"} comes back as {title: "A", modified_at: now, created_at: now}; with isPull also true,
     * sync_date is set to 1, the flag the compare (70004) and conflicts (70008) sync queries look
     * for.
     */
    public static ContentValues stampMaintenanceFields(ContentValues cVals, boolean isInsert, boolean isPull) {
        ContentValues outValues = cVals != null ? cVals : new ContentValues();
        // One timestamp is read for both fields, so an inserted row's created_at and modified_at
        // are identical.
        long now = System.currentTimeMillis();
        // an explicit null keeps the stored modification time
        if (!outValues.containsKey("modified_at") || outValues.get("modified_at") != null) {
            outValues.put("modified_at", now);
        } else {
            // Removing the key rather than writing null leaves the column as stored on update; on
            // insert the column then gets whatever default the schema gives it.
            outValues.remove("modified_at");
        }

        if (isInsert) {
            outValues.put("created_at", now);
        }
        if (isPull) {
            outValues.put("sync_date", 1);
        }
        return outValues;
    }

    /**
     * Compares the whole URI string, so only URIs with this exact scheme and authority are
     * recognized. The three prefixes never start one another, so the order of the checks doesn't
     * change the result; anything else returns -1, which the callers treat as an unknown URI.
     */
    public static int matchUriPrefix(Uri uri) {
        if (uri.toString().startsWith(NOTES_FOLDER_PREFIX)) {
            return 10002;
        } else {
            if (uri.toString().startsWith(FOLDERS_PREFIX)) {
                return 11001;
            } else {
                if (uri.toString().startsWith(LIVE_FOLDER_PREFIX)) {
                    return 13000;
                }
                return -1;
            }
        }
    }

    /**
     * Returns the number of rows affected and notifies observers of notifyUri after every branch
     * that doesn't throw. Moving a note into the trash reports 1, emptying the trash reports 0
     * because the work runs later in EmptyTrashWorker, and deleting a folder reports how many rows
     * moved to the trash.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] whereArgs) {
        // Stays the request URI for every branch except the single-note delete, which notifies the
        // note list URI instead.
        Uri notifyUri = uri;
        int match = URI_MATCHER.match(uri);
        if (match == -1) {
            match = matchUriPrefix(uri);
        }
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int count = 0;
        switch (match) {
            // A single note is first read through query with the same URI. That query adds
            // is_folder=0, so an id with no note row leaves isInTrashBin at true, and the request
            // skips the trash move and goes straight to the permanent delete path.
            case 10001: {
                notifyUri = NotesProviderContract.NOTES_NOTIFY_URI;
                long reminderTime = 0L;
                int sticked = 0;
                String noteGuid = null;
                String noteEtag = null;
                String dataUri = null;
                boolean isInTrashBin = true;
                // Reads all mapped columns of the note: the folder tells whether it already sits
                // in the trash, and reminder, sticked, sync ids and data_uri drive the cleanup
                // steps that follow.
                Cursor cursor = query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // "▼" is the folder value that marks the trash; a note already there
                            // is deleted for good instead of being moved again.
                            isInTrashBin = "▼".equals(cursor.getString(cursor.getColumnIndex("folder")));
                            reminderTime = cursor.getLong(cursor.getColumnIndex("reminder"));
                            sticked = cursor.getInt(cursor.getColumnIndex("sticked"));
                            noteGuid = cursor.getString(cursor.getColumnIndex("sync_guid"));
                            noteEtag = cursor.getString(cursor.getColumnIndex("sync_etag"));
                            dataUri = cursor.getString(cursor.getColumnIndex("data_uri"));
                        }
                    } catch (IllegalStateException e) {
                        // When reading the row fails, the row is deleted directly by id; break
                        // skips the count worker, the shortcut, sticker, reminder and widget
                        // steps, and the attachment and sync bookkeeping, while finally still
                        // closes the cursor and the notification after the switch still runs.
                        count = db.delete("Notes", "_id=?", new String[]{uri.getPathSegments().get(1)});
                        break;
                    } finally {
                        cursor.close();
                    }
                }
                Context context = getContext();
                // The notes count refresh is queued on every single-note delete before the
                // trash-or-permanent choice, so both paths update the count.
                WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(NotesCountUpdateWorker.class).build());
                // parseBoolean is true only for "true" in any case; an absent parameter yields
                // false, so direct deletion must be asked for explicitly.
                boolean directDelete = Boolean.parseBoolean(uri.getQueryParameter("direct_delete"));
                // Moves to the trash only when direct deletion wasn't requested, the "recyclebin"
                // preference is on (it defaults to true when never set) and the note isn't already
                // in the trash. Example: a note in "►Work" with default preferences has its folder
                // set to "▼" and the method reports 1.
                if (!directDelete && PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("recyclebin", true) && !isInTrashBin) {
                    // Sticker and reminder are cleared before the move, because a trashed note
                    // keeps its row and would otherwise keep them active.
                    if (sticked > 0) {
                        NoteSticker.unstickNote(getContext(), uri, false);
                    }

                    if (reminderTime > 0L) {
                        ReminderCreator.changeReminder(getContext(), uri, 0L);
                    }

                    showNoteDeletedMessage(uri);

                    ContentValues cVals = new ContentValues();
                    cVals.put("folder", "▼");
                    // Goes through this provider's own update with the same URI (code 10001):
                    // there "▼" is kept as given, modified_at is stamped, sync_date becomes 1, the
                    // URI is notified and the note's widgets are refreshed.
                    update(uri, cVals, null, null);
                    getContext().getContentResolver().notifyChange(notifyUri, null);
                    count = 1;
                    break;
                }
                if (sticked > 0) {
                    NoteSticker.unstickNote(getContext(), uri, false);
                }

                if (reminderTime > 0L) {
                    ReminderCreator.changeReminder(getContext(), uri, 0L);
                }

                showNoteDeletedMessage(uri);
                NoteWidget.updateWidgetsForNote(getContext(), uri);
                // The permanent path removes only the Notes row with this id; any rows in other
                // tables tied to it are left to the schema.
                count = db.delete("Notes", "_id=?", new String[]{uri.getPathSegments().get(1)});

                // The attachment is removed only after the row delete reported a row and only for
                // a non-empty data_uri, so a failed delete never loses the file.
                if (count > 0 && dataUri != null && dataUri.length() > 0) {
                    deleteAttachedFile(getContext(), Uri.parse(dataUri));
                }

                // remember deleted synced notes so the deletion reaches the server
                if (!directDelete && count > 0 && noteGuid != null && this.preferencesHelper.syncEnabled) {
                    // Without a sync_guid the note was never on the server, so nothing is
                    // recorded; direct deletions are not recorded either.
                    ContentValues cVals = new ContentValues();
                    cVals.put("sync_guid", noteGuid);
                    cVals.put("sync_etag", noteEtag);
                    // These rows are what query returns for synchelp/local_deleted (70007), and
                    // delete removes them through synchelp/deletednotes (70009).
                    db.insert("SyncHelpDeletedNotes", null, cVals);
                }
                break;
            }
            // Deleting a folder never removes rows here. For the trash folder "▼" it queues
            // EmptyTrashWorker as unique work named "empty_trash" with KEEP, so a request while
            // one is still pending adds no second job; for any other folder it moves the folder
            // and its whole subtree into the trash.
            case 11001: {
                String[] whereArgs2 = new String[1];
                whereArgs2[0] = getFolderFromUri(uri);
                if ("▼".equals(whereArgs2[0])) {
                    WorkManager.getInstance(getContext()).enqueueUniqueWork("empty_trash", ExistingWorkPolicy.KEEP,
                            new OneTimeWorkRequest.Builder(EmptyTrashWorker.class).build());
                    break;
                }
                ContentValues cVals = new ContentValues();
                cVals.put("folder", "▼");
                // Neither update filters on is_folder, so the folder rows of the subtree move into
                // the trash together with their notes.
                count = db.update("Notes", cVals, "folder = ?", whereArgs2);
                // The same array is reused for the subtree pattern. Example: for "►Work" the first
                // update moves rows in "►Work" and this pattern "►Work►%" catches "►Work►Old",
                // while "►Workshop" matches neither.
                whereArgs2[0] = whereArgs2[0] + "►%";
                count += db.update("Notes", cVals, "folder LIKE ?", whereArgs2);
                break;
            }
            // The caller's selection is ANDed with the note id from the path; "#" in the matcher
            // makes that segment digits only, which is why it can be written into the SQL text.
            // whereArgs bind to the caller's placeholders.
            case 12000:
                count = db.delete("ChecklistItems", (selection != null && selection.length() > 0 ? selection + " AND " : "") + "(note_id=" + uri.getPathSegments().get(1) + ")", whereArgs);
                break;
            // For notes/<note>/checklistitems/<item>, index 3 is the item id; the note id in the
            // path is not checked against the item.
            case 12001:
                count = db.delete("ChecklistItems", "_id=?", new String[]{uri.getPathSegments().get(3)});
                break;
            case 30001:
                "notesdb".equals(uri.getLastPathSegment());
                break;
            case 50002:
                count = db.delete("WidgetMapping", "_id=?", new String[]{uri.getPathSegments().get(1)});
                break;
            // The caller's selection is passed through; with a null selection
            // SQLiteDatabase.delete removes every SyncHelp row.
            case 70001:
                count = db.delete("SyncHelp", selection, whereArgs);
                break;
            case 70002:
                count = db.delete("SyncHelp", "_id=?", new String[]{uri.getLastPathSegment()});
                break;
            // Same pass-through for the deleted-notes records; a null selection clears them all
            // once the deletions have reached the server.
            case 70009:
                count = db.delete("SyncHelpDeletedNotes", selection, whereArgs);
                break;
            // Settings rows are addressed by their key, taken from the last path segment and bound
            // as an argument.
            case 80001:
                count = db.delete("Settings", "skey=?", new String[]{uri.getLastPathSegment()});
                break;
            // Also reached by codes without a delete branch here, such as the whole notes list or
            // widget note URIs.
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        getContext().getContentResolver().notifyChange(notifyUri, null);
        return count;
    }

    /**
     * Deletes the file of a deleted note. The notes_cleanup trigger's _DELETE_FILE (a function
     * Android's SQLite registers) deletes only plain paths under external storage, not the URIs
     * data_uri holds, and DocumentFile deletes only documents: the app's own files go through
     * their FileProvider, file: paths directly, other documents through DocumentFile.
     */
    public static void deleteAttachedFile(Context context, Uri fileUri) {
        // Picks the deletion route by URI: a file scheme is deleted as a plain path, the app's own
        // files authority goes through its content resolver, and anything else is treated as a
        // document. Every RuntimeException, a SecurityException for a lost permission for
        // instance, is only logged, so a failed file delete never makes the caller's row delete
        // fail.
        try {
            if ("file".equals(fileUri.getScheme())) {
                new File(fileUri.getPath()).delete();
            } else if (NoteEverythingAuthorities.FILES_AUTHORITY.equals(fileUri.getAuthority())) {
                context.getContentResolver().delete(fileUri, null, null);
            } else {
                DocumentFile.fromSingleUri(context, fileUri).delete();
            }
        } catch (RuntimeException e) {
            AppLogger.instance.error(e);
        }
    }

    /**
     * Returns an empty string for list URIs, the MIME type the contract assigns to a note's type
     * for a single note, and for attachment sharing the mime_type column query builds; other codes
     * throw.
     */
    @Override
    public final String getType(Uri uri) {
        // Type 0's MIME type is the starting value, kept when reading a found row fails, and the
        // fallback in the sharing branch when reading its row fails.
        String mTemp = NotesProviderContract.getMimeType(0);

        switch (URI_MATCHER.match(uri)) {
            case 10000:
                return "";

            case 10001:
                // Only the type column is requested, which passes the NOTES_PROJECTION_MAP check
                // in query.
                Cursor cursor = query(uri, new String[]{"type"}, null, null, null);
                // Exactly one row is required; no row (and the null cursor case) sets null, which
                // then falls back to the contract's MIME type for 9.
                if (cursor == null || cursor.getCount() != 1) {
                    mTemp = null;
                } else {
                    try {
                        cursor.moveToFirst();
                        mTemp = NotesProviderContract.getMimeType(cursor.getInt(cursor.getColumnIndex("type")));
                    } catch (IllegalStateException e) {
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (mTemp == null) {
                    return NotesProviderContract.getMimeType(9);
                }
                return mTemp;
            case 11000:
                return "";
            case 11001:
                return "";
            case 20001:
                String mTemp2;
                // query for 20001 returns a one-row cursor with the columns _display_name, _size,
                // _data and mime_type, so index 3 below is mime_type. Example: a type 1 note
                // yields "audio/3gpp"; a type whose MIME type query leaves null yields "" here.
                Cursor cursor2 = query(uri, null, null, null, null);
                if (cursor2 == null || cursor2.getCount() != 1) {
                    mTemp2 = null;
                } else {
                    try {
                        cursor2.moveToFirst();
                        mTemp2 = cursor2.getString(3);
                    } catch (IllegalStateException e2) {
                        mTemp2 = mTemp;
                    }
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
                if (mTemp2 == null) {
                    return "";
                }
                return mTemp2;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * Returns the new row's URI built on the notify URI, except for folders, which return the
     * folder list URI without an id. A note without a type returns null and inserts nothing.
     * SyncHelp and Settings branches upsert and return directly, skipping the count worker and the
     * change notification.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues initialValues) {
        Uri notifyUri = uri;
        ContentValues values = initialValues;
        int match = URI_MATCHER.match(uri);
        // only Notes (notes, folders) and ChecklistItems have created_at/modified_at
        if (!Boolean.parseBoolean(uri.getQueryParameter("preserve_maintenance_fields"))
                && (match == 10000 || match == 11000 || match == 12000)) {
            // The stamping works on a copy, so the caller's ContentValues doesn't gain the
            // timestamps; only the three Notes and ChecklistItems codes are stamped, and only when
            // preserve_maintenance_fields isn't "true".
            values = stampMaintenanceFields(new ContentValues(initialValues), true, false);
        }
        String table = "Notes";
        String typeId = null;
        long rowId;
        switch (match) {
            case 10000:
                notifyUri = NotesProviderContract.CONTENT_URI;

                // A missing or empty title is generated as the type's name plus the next number
                // for that type. Example: photo notes with auto_number values up to 4 give a new
                // photo note the photo string plus " 5", and auto_number 5 is stored with it.
                if (!values.containsKey("title") || values.getAsString("title").length() == 0) {
                    String type;
                    // A missing type becomes -1, and -1, 7 and any unlisted value fall to the
                    // default, which later titles the note with the platform's untitled text and
                    // number 1.
                    switch (values.getAsInteger("type") != null ? values.getAsInteger("type") : -1) {
                        case 0:
                            type = getContext().getString(R.string.note);
                            typeId = String.valueOf(0);
                            break;
                        case 1:
                            type = getContext().getString(R.string.voice);
                            typeId = String.valueOf(1);
                            break;
                        case 2:
                            type = getContext().getString(R.string.paint);
                            typeId = String.valueOf(2);
                            break;
                        case 3:
                            type = getContext().getString(R.string.photo);
                            typeId = String.valueOf(3);
                            break;
                        case 4:
                            type = getContext().getString(R.string.checklist);
                            typeId = String.valueOf(4);
                            break;
                        case 5:
                            type = getContext().getString(R.string.durablechecklist);
                            typeId = String.valueOf(5);
                            break;
                        case 6:
                            type = getContext().getString(R.string.gallery);
                            typeId = String.valueOf(6);
                            break;
                        case 8:
                            type = getContext().getString(R.string.video);
                            typeId = String.valueOf(8);
                            break;
                        default:
                            type = null;
                            break;
                    }
                    SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                    Integer autoNumber = 0;
                    if (type != null && typeId != null) {
                        // MAX runs over every note of that type, trashed ones included, so numbers
                        // already used in the trash are not reused.
                        Cursor autoNumCursor = db.rawQuery("SELECT MAX(auto_number)+1 FROM Notes WHERE type=?", new String[]{typeId});
                        if (autoNumCursor.moveToFirst()) {
                            autoNumber = autoNumCursor.getInt(0);
                        }
                        autoNumCursor.close();
                    } else {
                        type = getContext().getText(android.R.string.untitled).toString();
                    }
                    // 0 covers both the first note of a type, where MAX is NULL and getInt returns
                    // 0, and the untitled path, which never queries; either way numbering starts
                    // at 1.
                    if (autoNumber == 0) {
                        autoNumber = 1;
                    }
                    values.put("title", type + " " + autoNumber.toString());
                    values.put("auto_number", autoNumber);
                }

                // Body defaults to an empty string so a new note never stores a missing body.
                if (!values.containsKey("body")) {
                    values.put("body", "");
                }

                // Notes must live under a folder path starting with "►": a missing, null or empty
                // folder becomes the top level "►", and any value without that prefix, "Work" or
                // the trash "▼" for instance, is also reset to "►" rather than prefixed. "►Work"
                // is kept as given.
                if (!values.containsKey("folder")
                        || values.getAsString("folder") == null
                        || values.getAsString("folder").length() == 0) {
                    values.put("folder", "►");
                }
                if (!values.getAsString("folder").startsWith("►")) {
                    values.put("folder", "►");
                }

                // Forced to 0 so a caller can't create a folder row through the notes URI; folders
                // go through code 11000.
                values.put("is_folder", 0);

                // Checked only after the defaults above have been put into values, and the title
                // was generated as untitled; returning null here means the row is never written.
                if (!values.containsKey("type")) {
                    Log.e("NoteEverything", "Note-Type not defined");
                    return null;
                }
                break;
            // Folders are rows in Notes with is_folder set to 1. A missing name becomes the
            // platform's untitled text, and the "►" prefix is added when absent, so "Work" is
            // stored as "►Work".
            case 11000:
                notifyUri = DBFolders.CONTENT_URI;
                if (!values.containsKey("folder")) {
                    values.put("folder", getContext().getString(android.R.string.untitled));
                }
                if (!values.getAsString("folder").startsWith("►")) {
                    values.put("folder", "►" + values.getAsString("folder"));
                }
                values.put("is_folder", 1);
                break;
            case 12000:
                // The note id comes from the path and the next sort_order from this note's current
                // maximum. Example: a note with no items gets sort_order 0 (-1 + 1); one whose
                // highest item is 7 gets 8.
                String sItemId = uri.getPathSegments().get(1);
                long sortOrder = -1L;
                long itemId = Long.valueOf(sItemId).longValue();
                // Asks through this provider's own 12000 query, which sets no projection map, so
                // the MAX(sort_order) expression is accepted as a column.
                Cursor c = query(Uri.withAppendedPath(ContentUris.withAppendedId(NotesProviderContract.CONTENT_URI, itemId), "checklistitems"), new String[]{"MAX(sort_order)"}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        if (!c.isNull(0)) {
                            sortOrder = c.getLong(0);
                        }
                    }
                    c.close();
                }
                values.put("sort_order", sortOrder + 1);
                values.put("note_id", Integer.parseInt(sItemId));
                table = "ChecklistItems";
                break;
            case 50001:
                table = "WidgetMapping";
                break;
            case 70001:
                // Upsert on SyncHelp: insert returns -1 when it fails, a clash on server_guid for
                // instance, and the row with that server_guid is then updated instead. values is
                // the same object as initialValues here, since stamping only applies to codes
                // 10000, 11000 and 12000. On the update path the returned URI ends in -1.
                SQLiteDatabase mDb = this.dbHelper.getWritableDatabase();
                rowId = mDb.insert("SyncHelp", null, initialValues);
                if (rowId == -1) {
                    mDb.update("SyncHelp", values, "server_guid=?", new String[]{values.getAsString("server_guid")});
                }
                return ContentUris.withAppendedId(uri, rowId);
            case 80000:
                // Upsert on Settings keyed by skey: longForQuery throws SQLiteDoneException when
                // no row matches, leaving rowId at -1 so the row is inserted; otherwise the
                // existing row is updated in place.
                SQLiteDatabase db = this.dbHelper.getWritableDatabase();
                rowId = -1L;
                try {
                    rowId = DatabaseUtils.longForQuery(db, "SELECT _id FROM Settings WHERE skey=?", new String[]{initialValues.getAsString("skey")});
                } catch (SQLiteDoneException e) {
                }

                if (rowId == -1) {
                    rowId = db.insert("Settings", null, initialValues);
                } else {
                    db.update("Settings", initialValues, "_id=?", new String[]{String.valueOf(rowId)});
                }

                return ContentUris.withAppendedId(SettingsContract.CONTENT_URI, rowId);
            // Also reached for single-note, folder and any other URIs without an insert branch.
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure; anything at or below 0 is turned into an
        // SQLException, so the steps below run only for a real row.
        rowId = this.dbHelper.getWritableDatabase().insert(table, null, values);
        if (rowId <= 0) {
            throw new SQLException("Failed to insert " + uri);
        }

        Context context = getContext();

        // Queued after every successful insert through the common path, including checklist items
        // and widget mappings, not only notes.
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(NotesCountUpdateWorker.class).build());

        Uri resultUri = ContentUris.withAppendedId(notifyUri, rowId);
        // A new folder is reported as the folder list URI, without the row id the other branches
        // append.
        Uri result = match == 11000 ? DBFolders.CONTENT_URI : resultUri;

        // For checklist items and widget mappings notifyUri is still the request URI; for notes it
        // is the note list URI and for folders the folder list URI.
        getContext().getContentResolver().notifyChange(notifyUri, null);

        return result;
    }

    /**
     * Sets up the state every other method relies on: the database helper, whose writable database
     * is opened once right away, the device ids and the preferences helper. Returning true reports
     * a successful start.
     */
    @Override
    public final boolean onCreate() {
        this.dbHelper = new NotesDatabaseHelper(this, getContext());
        this.dbHelper.getWritableDatabase();
        CoreUtils.initDeviceIds(getContext());
        this.preferencesHelper = new PreferencesHelper(getContext());
        return true;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Backup URIs (30001) serve the database dump, the database file itself, or preference
        // files; every other URI is taken as a note whose id is the second path segment, and its
        // attachment is opened read-only whatever mode was asked for.
        int match = URI_MATCHER.match(uri);
        if (match == 30001) {
            String lastPathSegment = uri.getLastPathSegment();
            // ends the process so restored data is loaded on the next start
            if ("restart".equals(lastPathSegment)) {
                System.exit(0);
                return null;
            }
            File file = null;
            if ("notesdb".equals(lastPathSegment)) {
                // Reading the database produces a fresh copy rather than opening the live file:
                // the rows are copied into a temporary file, and the common code below opens that
                // file read-only.
                if ("r".equals(mode)) {
                    // Set before the copy starts; it is cleared either when the copy fails or when
                    // the finished dump is opened for reading below.
                    dumpingDatabase = true;
                    long startTime = System.currentTimeMillis();
                    DebugLog.log("Dumping database...");
                    SQLiteDatabase dumpDb = null;
                    try {
                        file = File.createTempFile("dbdump", ".db");
                        AppLogger.instance.debug("Dumping db to file: " + file.getAbsolutePath());
                        // deleteOnExit removes the dump only when the virtual machine exits
                        // normally.
                        file.deleteOnExit();
                        dumpDb = SQLiteDatabase.openOrCreateDatabase(file, null);
                        if (dumpDb.isReadOnly()) {
                            boolean canWrite = file.getParentFile().canWrite();
                            AppLogger.instance.debug("DBFolder: " + file.getParentFile().getAbsolutePath() + " canWrite: " + canWrite);
                            AppLogger.instance.debug("Database is readonly, trying to reopen it writable");
                            dumpDb.close();
                            // Flags 0 is OPEN_READWRITE, so the file is reopened writable after
                            // openOrCreateDatabase returned a read-only handle.
                            dumpDb = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, 0);
                        }
                        SQLiteDatabase source = this.dbHelper.getReadableDatabase();
                        // The dump carries the source's user_version, so whoever restores it can
                        // tell which schema version it was written with.
                        dumpDb.setVersion(source.getVersion());
                        // The whole copy runs in one transaction on the dump, so the rows are
                        // committed together when endTransaction follows the success mark.
                        dumpDb.beginTransaction();
                        copyDatabase(source, dumpDb);
                        dumpDb.setTransactionSuccessful();
                        dumpDb.endTransaction();
                    } catch (Exception e) {
                        AppLogger.instance.debug("Targetfile: " + (file != null ? file.getAbsolutePath() : "null"));
                        AppLogger.instance.error(e);
                        Log.e("NoteEverything", "Error in dumpDB", e);
                        dumpingDatabase = false;
                        // openFile may only throw FileNotFoundException, so any failure of the
                        // dump is reported as one after the flag is cleared.
                        throw new FileNotFoundException("Error in dumpDB");
                    } finally {
                        if (dumpDb != null) {
                            // The dump database is closed before its file is opened for reading,
                            // so all written pages are in the file when it is handed out.
                            dumpDb.close();
                        }
                    }
                    Log.i("NoteEverything", "Dump completed in ms: " + Long.valueOf(System.currentTimeMillis() - startTime).toString());
                }
                // Writing replaces the live database: the helper is closed first, and the common
                // code below deletes the file at the database path and hands out an empty one for
                // the caller to fill; the restart segment then ends the process.
                if ("w".equals(mode)) {
                    this.dbHelper.close();
                    file = getContext().getDatabasePath("notes.db");
                }
            }
            if ("prefs".equals(lastPathSegment)) {
                // The default shared preferences file of this package, read or replaced directly
                // like the database.
                file = new File(FileUtil.getSharedPrefsDir(getContext()), "de.lorleren.android.noteeverything_preferences.xml");
            }
            if ("help_screens".equals(lastPathSegment)) {
                file = new File(FileUtil.getSharedPrefsDir(getContext()), "help_screens.xml");
            }
            // Any mode other than exactly "r", such as "w", "rw" or "wt", deletes and recreates
            // the file before opening it read-write, so existing content is always discarded. For
            // notesdb with a mode that is neither "r" nor "w", file stays null and null is
            // returned.
            if (file != null) {
                if ("r".equals(mode)) {
                    AppLogger.instance.debug("Trying to open file for reading: " + file.getAbsolutePath());
                    dumpingDatabase = false;
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }
                file.delete();
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            }
            return null;
        }
        // The second path segment must be a numeric note id; the note is looked up through query,
        // so folder rows are never found here.
        Cursor cursor = query(ContentUris.withAppendedId(NotesProviderContract.CONTENT_URI, Long.parseLong(uri.getPathSegments().get(1))), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    // The attachment is opened through the content resolver from data_uri, and
                    // finally closes the note cursor whether opening succeeds or throws.
                    Uri dataUri = Uri.parse(cursor.getString(cursor.getColumnIndex("data_uri")));
                    ParcelFileDescriptor descriptor = getContext().getContentResolver().openFileDescriptor(dataUri, "r");
                    return descriptor;
                } finally {
                    cursor.close();
                }
            }
            cursor.close();
        }
        // Reached when the note row doesn't exist; the empty or null cursor has already been
        // closed above.
        throw new FileNotFoundException("Note not found");
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qbuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        int match = URI_MATCHER.match(uri);
        if (match == -1) {
            match = matchUriPrefix(uri);
        }

        String[] projection2 = projection;
        // The selection is used as SQL for most codes, but the folder list branches below
        // reinterpret it as a parent folder and clear this.
        String where = selection;
        String groupBy = null;
        StringBuilder having = null;
        String orderBy = sortOrder;
        // parent folder whose sub folders are listed, null for the top level
        String folder = null;

        switch (match) {
            // For folder lists the selection is a parent folder path, not SQL: null or "▲" lists
            // from the top, and anything else becomes a HAVING folder LIKE '<parent>%' filter,
            // escaped. Example: "►Work" keeps groups from "►Work" and "►Work►Old", and also
            // "►Workshop", which the 11000 tree below filters out. 11002 returns the grouped rows
            // as they are.
            case 11000:
            case 11002:
                if (selection != null && !"▲".equals(selection)) {
                    having = new StringBuilder("folder");
                    having.append(" LIKE ");
                    DatabaseUtils.appendEscapedSQLString(having, selection + "%");
                    folder = selection;
                }
                qbuilder.setTables("Notes");
                qbuilder.setProjectionMap(FOLDERS_PROJECTION_MAP);
                groupBy = "folder";
                where = null;
                break;
            case 30001:
                // A backup restart URI ends the process; every backup URI otherwise gives null
                // instead of a cursor.
                if ("restart".equals(uri.getLastPathSegment())) {
                    System.exit(0);
                }
                return null;
            case 50001:
                // No projection map is set, so any column, selection and sort order the caller
                // gives is passed to the widget mapping table as is.
                qbuilder.setTables("WidgetMapping");
                break;
            // Only svalue may be requested, and the row is chosen by the key in the last path
            // segment, escaped into the WHERE clause.
            case 80001: {
                qbuilder.setTables("Settings");
                HashMap<String, String> settingsMap = new HashMap<>();
                settingsMap.put("svalue", "svalue");
                qbuilder.setProjectionMap(settingsMap);
                qbuilder.appendWhere("skey=");
                qbuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            }
            // Every item of the note in the path; without a projection map, callers can request
            // expressions such as MAX(sort_order), which insert relies on.
            case 12000:
                qbuilder.appendWhere("note_id=");
                qbuilder.appendWhere((CharSequence) uri.getPathSegments().get(1));
                qbuilder.setTables("ChecklistItems");
                break;
            case 12001:
                qbuilder.appendWhere("_id=");
                qbuilder.appendWhere((CharSequence) uri.getPathSegments().get(3));
                qbuilder.setTables("ChecklistItems");
                qbuilder.setProjectionMap(CHECKLIST_PROJECTION_MAP);
                break;
            // Shared by the note list, single notes, widget notes, search suggestions and
            // attachment sharing; every one is restricted to is_folder=0, so folder rows never
            // appear.
            case 10000:
            case 10001:
            case 10004:
            case 14000:
            case 20001:
                if (match == 10001 || match == 10004 || match == 20001) {
                    qbuilder.appendWhere("_id=");
                    if (match == 10004) {
                        // For a widget URI the last segment is a widget mapping id, and the
                        // subselect turns it into the note id that mapping points to.
                        qbuilder.appendWhere("(SELECT note_id FROM WidgetMapping WHERE _id=" + uri.getLastPathSegment() + ")");
                    } else {
                        qbuilder.appendWhere((CharSequence) uri.getPathSegments().get(1));
                    }
                    if (match == 20001) {
                        // A null projection with a projection map set selects every mapped column,
                        // which the attachment post-processing below needs.
                        projection2 = null;
                    }
                }
                // " AND " joins only when an id clause was written first. Example: notes/5 gives
                // "_id=5 AND is_folder=0", while the plain notes list gives "is_folder=0".
                if (match != 10000 && match != 14000) {
                    qbuilder.appendWhere(" AND ");
                }
                qbuilder.appendWhere("is_folder=0");
                qbuilder.setTables("Notes");
                qbuilder.setProjectionMap(NOTES_PROJECTION_MAP);
                if (match == 14000) {
                    // The minimum search length comes from a string resource and stays 2 when that
                    // text isn't a number. Example: with 2, the text "a" adds " AND 1=0" and
                    // returns no rows, while "ab" searches title and body for "%ab%".
                    String minPattern = getContext().getText(R.string.search_threshold).toString();
                    int minLength = 2;
                    try {
                        minLength = Integer.parseInt(minPattern);
                    } catch (NumberFormatException e) {
                        // keeps the default minimum length
                    }
                    String searchText = uri.getLastPathSegment();
                    if (searchText != null && searchText.length() >= minLength) {
                        qbuilder.appendWhere(" AND ");
                        qbuilder.appendWhere("title LIKE ");
                        qbuilder.appendWhereEscapeString("%" + uri.getLastPathSegment() + "%");
                        qbuilder.appendWhere(" OR body LIKE ");
                        qbuilder.appendWhereEscapeString("%" + uri.getLastPathSegment() + "%");
                    } else {
                        qbuilder.appendWhere(" AND 1=0");
                    }
                    // The search text goes back as a quoted SQL literal in each suggestion; a
                    // fresh copy of the static map gets this entry, so requests don't see each
                    // other's text.
                    String extraData = DatabaseUtils.sqlEscapeString(String.valueOf(uri.getLastPathSegment())) + " AS suggest_intent_extra_data";
                    HashMap mapwt = new HashMap(SEARCH_SUGGEST_PROJECTION_MAP);
                    mapwt.put("suggest_intent_extra_data", extraData);
                    qbuilder.setProjectionMap(mapwt);
                    // The caller's sort order is replaced; the LIMIT is carried inside the ORDER
                    // BY text because the query call below passes no separate limit.
                    orderBy = "title ASC LIMIT 50";
                }
                break;
            case 10002:
            case 13000: {
                String folder2 = getFolderFromUri(uri);
                // "▲" selects every note outside the trash; any other value selects only notes
                // stored exactly in that folder, not those in its subfolders.
                if (!"▲".equals(folder2)) {
                    qbuilder.appendWhere("folder=");
                    qbuilder.appendWhereEscapeString(folder2);
                } else {
                    qbuilder.appendWhere("folder!=");
                    qbuilder.appendWhereEscapeString("▼");
                }
                qbuilder.appendWhere(" AND ");
                qbuilder.appendWhere("is_folder=0");
                qbuilder.setTables("Notes");
                if (match == 10002) {
                    qbuilder.setProjectionMap(NOTES_PROJECTION_MAP);
                }
                if (match == 13000) {
                    qbuilder.setProjectionMap(LIVE_FOLDER_PROJECTION_MAP);
                    // The sort preference is stored as a string index into SORT_ORDERS; an
                    // out-of-range index falls back to 0. Example: "5" with three entries uses
                    // entry 0.
                    int sortOrderIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("sortorder", "0"));
                    if (sortOrderIndex < 0 || sortOrderIndex >= NotesProviderContract.SORT_ORDERS.length) {
                        sortOrderIndex = 0;
                    }
                    orderBy = NotesProviderContract.SORT_ORDERS[sortOrderIndex];
                }
                break;
            }
            case 10003:
                // Matches the exact title given as the last segment, escaped; unlike the other
                // note branches it adds no is_folder condition.
                qbuilder.appendWhere("title=");
                qbuilder.appendWhereEscapeString(uri.getLastPathSegment());
                qbuilder.setTables("Notes");
                qbuilder.setProjectionMap(NOTES_PROJECTION_MAP);
                break;
            case 10005: {
                // Only the notescount column can be requested; the count covers every non-folder
                // row except _id 1, trashed notes included.
                HashMap<String, String> hashmap = new HashMap<>();
                hashmap.put("notescount", "COUNT(*) AS notescount");

                qbuilder.setTables("Notes");
                qbuilder.setProjectionMap(hashmap);
                qbuilder.appendWhere("_id!=1 AND is_folder=0");
                break;
            }
            case 40001:
            case 40002:
                // titlebarconfig/<id> selects one row and drops the projection to all columns;
                // titlebarconfig/view/<view> takes the view name from segment index 2. Either way
                // rows come back in sort_order order.
                if (match == 40002) {
                    qbuilder.appendWhere("_id=");
                    qbuilder.appendWhere((CharSequence) uri.getPathSegments().get(1));
                    projection2 = null;
                } else {
                    qbuilder.appendWhere("view=");
                    qbuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
                }
                qbuilder.setTables("TitleBarConfig");
                orderBy = "sort_order ASC";
                break;
            case 60001:
            case 60002:
                if (match == 60002) {
                    qbuilder.appendWhere("_id=");
                    qbuilder.appendWhere((CharSequence) uri.getPathSegments().get(1));
                }
                qbuilder.setTables("Priorities");
                // The caller's projection and sort order are always replaced by
                // PriorityColumns.PROJECTION and id order.
                projection2 = PriorityColumns.PROJECTION;
                orderBy = "_id ASC";
                break;
            case 70001:
                qbuilder.setTables("SyncHelp");
                break;
            case 70002:
                qbuilder.appendWhere("_id=");
                qbuilder.appendWhere(uri.getLastPathSegment());
                qbuilder.setTables("SyncHelp");
                break;
            // Local notes the server has never seen: no sync_guid, and row _id 1 left out. No
            // is_folder condition is applied in any sync branch.
            case 70003:
                qbuilder.setTables("Notes");
                qbuilder.appendWhere("sync_guid IS NULL AND _id != 1");
                break;
            // Notes matched to a server entry by guid where the server's etag differs or the note
            // was changed locally; update sets sync_date to 1 on note and folder edits through
            // stampMaintenanceFields.
            case 70004:
                qbuilder.setTables("Notes n JOIN SyncHelp s ON n.sync_guid=s.server_guid");
                qbuilder.appendWhere("sync_etag != server_etag OR sync_date=1");
                break;
            // Local notes that carry a guid but have no SyncHelp entry, i.e. whose server copy is
            // missing from the list stored in SyncHelp.
            case 70005:
                qbuilder.setTables("Notes n LEFT OUTER JOIN SyncHelp s ON n.sync_guid = s.server_guid");
                qbuilder.appendWhere("server_guid IS NULL AND n._id!=1");
                break;
            // SyncHelp entries without a local note holding that guid, i.e. created on the server.
            case 70006:
                qbuilder.setTables("SyncHelp s LEFT OUTER JOIN Notes n ON n.sync_guid = s.server_guid");
                qbuilder.appendWhere("sync_guid IS NULL");
                break;
            case 70007:
                qbuilder.setTables("SyncHelpDeletedNotes");
                break;
            // Conflicts: both the server etag differs and the note was changed locally, unlike the
            // compare branch, which needs only one of the two.
            case 70008:
                qbuilder.setTables("Notes n JOIN SyncHelp s ON n.sync_guid=s.server_guid");
                qbuilder.appendWhere("sync_etag != server_etag AND sync_date=1");
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // groupBy and having are set only by the folder list branches, so every other query runs
        // without GROUP BY or HAVING.
        Cursor cursor = qbuilder.query(db, projection2, where, selectionArgs, groupBy, having != null ? having.toString() : null, orderBy);
        // Attachment sharing returns one synthesized row: name and size come from querying the
        // attachment's own provider (empty name and "0" when it reports nothing), _data is the
        // attachment URI and mime_type follows the note type. Example: a type 1 note yields
        // "audio/3gpp"; type 4 matches no case and yields null.
        if (match == 20001) {
            cursor.moveToFirst();
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_display_name", "_size", "_data", "mime_type"});
            String dataUri = cursor.getString(cursor.getColumnIndex("data_uri"));
            Uri uri2 = Uri.parse(dataUri);
            Cursor dCursor = getContext().getContentResolver().query(uri2, null, null, null, null);
            String fileName = "";
            String fileSize = "0";
            if (dCursor != null && dCursor.getCount() >= 1) {
                dCursor.moveToFirst();
                fileName = dCursor.getString(dCursor.getColumnIndex("_display_name"));
                fileSize = dCursor.getString(dCursor.getColumnIndex("_size"));
            }
            if (dCursor != null) {
                dCursor.close();
            }
            String mimeType = null;

            switch (cursor.getInt(cursor.getColumnIndex("type"))) {
                case 0:
                    mimeType = "text/plain";
                    break;
                case 1:
                    mimeType = "audio/3gpp";
                    break;
                case 2:
                case 3:
                    // Paint and photo notes take the image MIME type BitmapLoader reports for the
                    // attachment URI.
                    mimeType = BitmapLoader.getImageMimeType(getContext(), uri2);
                    break;
                case 6:
                    if (dataUri != null) {
                        // Gallery notes ask the content resolver for the attachment URI's own MIME
                        // type.
                        mimeType = getContext().getContentResolver().getType(Uri.parse(dataUri));
                    }
                    break;
                case 8:
                    mimeType = "video/*";
                    break;
                default:
                    break;
            }
            matrixCursor.addRow(new String[]{fileName, String.valueOf(fileSize), dataUri, mimeType});
            cursor.close();
            return matrixCursor;
        } else if (match == 11000) {
            MatrixCursor matrixCursor2 = new MatrixCursor(new String[]{"_id", "folder"});
            if (cursor.moveToFirst()) {
                // The depth of the base folder in parts after splitting on DBFolders.SEPARATOR; a
                // top-level list counts as 1.
                int baseFolderCount = folder != null ? StringUtil.split(folder, DBFolders.SEPARATOR).length : 1;
                List<String> addedFolders = new ArrayList<>();
                int idx = 0;
                do {
                    String curFolder = cursor.getString(cursor.getColumnIndex("folder"));
                    // The trash folder never appears as a subfolder.
                    if (!"▼".equals(curFolder)) {
                        String[] folders = StringUtil.split(curFolder, DBFolders.SEPARATOR);
                        // Only folder values with more parts than the base folder can contribute a
                        // child one level down.
                        if (folders.length > baseFolderCount) {
                            // builds the sub folder one level below the base folder
                            String folder2 = "";
                            // Joins parts 0 up to baseFolderCount with "►", skipping empty parts.
                            // For a named base folder, the prefix built from the first
                            // baseFolderCount parts must equal the base itself, which drops values
                            // like "►Workshop" that the LIKE filter let through for "►Work".
                            for (int i = 0; i <= baseFolderCount; i++) {
                                // The baseFolderCount > 1 check also keeps folder.equals from
                                // running for a top-level list, where folder is null.
                                if (baseFolderCount > 1 && i == baseFolderCount && !folder.equals(folder2)) {
                                    folder2 = "";
                                    break;
                                }
                                if (folders[i].length() > 0) {
                                    folder2 = folder2 + "►" + folders[i];
                                }
                            }
                            // Several grouped values can share the same child, for example
                            // "►Work►Old" and "►Work►Old►2019" under "►Work"; the list keeps one
                            // row per child.
                            if (folder2.length() > 0 && !addedFolders.contains(folder2)) {
                                addedFolders.add(folder2);
                                matrixCursor2.addRow(new Object[]{Integer.valueOf(idx), folder2});
                                idx++;
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            matrixCursor2.setNotificationUri(getContext().getContentResolver(), uri);
            return matrixCursor2;
        } else {
            // Observers of the request URI are told about changes, so a notifyChange from the
            // write methods makes this cursor reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        ContentValues newValues;
        int count;
        int match = URI_MATCHER.match(uri);
        if (match == -1) {
            match = matchUriPrefix(uri);
        }

        // TitleBarConfig and SyncHelp have no created_at/modified_at/sync_date
        if (Boolean.parseBoolean(uri.getQueryParameter("preserve_maintenance_fields"))
                || match == 40001 || match == 40002 || match == 70002) {
            // Title bar and single SyncHelp rows are written exactly as given.
            newValues = values;
        } else {
            // Unlike insert, no copy is made, so the stamped keys land in the caller's
            // ContentValues; sync_date=1 is added for note list, single note and folder rename
            // updates.
            newValues = stampMaintenanceFields(values, false, match == 10000 || match == 10001 || match == 11001);
        }

        db = this.dbHelper.getWritableDatabase();
        switch (match) {
            // Bulk note update with the caller's selection; besides the request URI,
            // NotesUpdateContract.CONTENT_URI is notified.
            case 10000:
                count = db.update("Notes", newValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(NotesUpdateContract.CONTENT_URI, null);
                break;
            case 10001:
                String rowId2 = uri.getPathSegments().get(1);
                if (newValues.containsKey("folder")) {
                    // "▼" is kept so delete can move a note into the trash through this path; any
                    // other value not starting with "►" is reset to the top level "►". Example:
                    // "Work" becomes "►", "►Work" is kept.
                    if (!newValues.getAsString("folder").equals("▼")) {
                        if (!newValues.getAsString("folder").startsWith("►") || newValues.getAsString("folder").length() == 0) {
                            newValues.put("folder", "►");
                        }
                    }
                }
                count = db.update("Notes", newValues, "_id=?", new String[]{rowId2});
                break;
            case 11001:
                // Renames a folder and its whole subtree by rewriting the prefix of each folder
                // value.
                String oldFolder = getFolderFromUri(uri);
                String newFolder = newValues.getAsString("folder");
                StringBuilder builder = new StringBuilder(" WHERE ");
                builder.append("folder=");
                DatabaseUtils.appendEscapedSQLString(builder, oldFolder);
                builder.append(" OR ");
                builder.append("INSTR(folder, ?) = 1");
                // The arguments bind in order: the new name for the SET, the old name for LENGTH
                // and the old name plus "►" for INSTR. Example: renaming "►Work" to "►Job" turns
                // "►Work►Old" into "►Job" followed by SUBSTR from character 6, "►Old", giving
                // "►Job►Old"; "►Workshop" matches neither condition and stays.
                String[] whereArgs = new String[]{newFolder, oldFolder, oldFolder + "►"};
                StringBuilder sql = new StringBuilder("UPDATE ");
                sql.append("Notes");
                sql.append(" SET ");
                sql.append("folder");
                sql.append(" = ? || SUBSTR(");
                sql.append("folder");
                // Only folder and sync_date are written here; the modified_at stamped into
                // newValues is not part of this statement.
                sql.append(", LENGTH(?) + 1), sync_date=1");
                db.execSQL(sql.toString() + builder.toString(), whereArgs);
                count = 0;
                break;
            case 12000:
            case 12002:
            case 12003:
                // The caller's selection is ANDed with the note id from the path, the same way
                // delete does it.
                String selection2 = selection != null && selection.length() > 0 ? selection + " AND " : "";
                StringBuilder selBuilder = new StringBuilder(selection2);
                selBuilder.append("(note_id=");
                selBuilder.append(uri.getPathSegments().get(1));
                selBuilder.append(")");

                count = 0;
                switch (match) {
                    case 12000:
                        count = db.update("ChecklistItems", newValues, selBuilder.toString(), selectionArgs);
                        break;
                    case 12002:
                        // Shifts the selected items' sort_order up by one, with the caller's
                        // arguments bound to its placeholders; newValues is not used. Example:
                        // selection "sort_order >= ?" with "3" moves items at 3 and above up one,
                        // freeing position 3.
                        db.execSQL("UPDATE " + "ChecklistItems" + " SET " + "sort_order" + "=" + "sort_order" + "+1 WHERE " + selBuilder.toString(), selectionArgs);
                        break;
                    case 12003:
                        // The downward counterpart: the selected items move one position lower.
                        db.execSQL("UPDATE " + "ChecklistItems" + " SET " + "sort_order" + "=" + "sort_order" + "-1 WHERE " + selBuilder.toString(), selectionArgs);
                        break;
                }
                break;
            case 12001:
                String noteId = uri.getPathSegments().get(1);
                count = db.update("ChecklistItems", newValues, "_id=?", new String[]{uri.getPathSegments().get(3)});
                ContentResolver contentResolver = getContext().getContentResolver();
                // Besides the item URI notified below, the checklist item list URI of the note in
                // the path is notified as well.
                contentResolver.notifyChange(Uri.withAppendedPath(ContentUris.withAppendedId(NotesProviderContract.CONTENT_URI, Long.valueOf(noteId).longValue()), "checklistitems"), null);
                break;
            case 40001:
                count = db.update("TitleBarConfig", newValues, selection, selectionArgs);
                break;
            case 40002:
                count = db.update("TitleBarConfig", newValues, "_id=?", new String[]{uri.getPathSegments().get(1)});
                break;
            case 40003:
                // Replaces all title bar rows with the built-in defaults; values, selection and
                // arguments are ignored.
                resetTitleBarConfig(getContext(), db);
                count = 0;
                break;
            case 60002:
                count = db.update("Priorities", newValues, "_id=?", new String[]{uri.getPathSegments().get(1)});
                break;
            case 70002:
                count = db.update("SyncHelp", newValues, "_id=?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Widgets showing this note are refreshed after every single-note update, including the
        // move into the trash that delete performs.
        if (match == 10001) {
            NoteWidget.updateWidgetsForNote(getContext(), uri);
        }
        return count;
    }

    /**
     * Returns one past the highest sort_order of the view, or 0 when the view has no rows.
     * Example: right after resetTitleBarConfig, "NotesList" returns 17 and "FoldersList" 4.
     * try-with-resources closes the cursor on every path.
     */
    public static int getNextTitleBarSortOrder(SQLiteDatabase db, String view) {
        try (Cursor cursor = db.rawQuery("SELECT MAX(sort_order) FROM TitleBarConfig WHERE view=?", new String[]{view})) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) + 1 : 0;
        }
    }

    public static void resetTitleBarConfig(Context context, SQLiteDatabase db) {
        // Every title bar row is deleted, for every view, before the defaults are written again,
        // so custom entries and changed settings are lost.
        db.execSQL("DELETE FROM TitleBarConfig");
        Resources res = context.getResources();
        // Arguments follow insertTitleBarItem's order: view, webstation level, pro level, active,
        // sort order, label, type, icon, action. Labels and icons are stored as full resource
        // names rather than numeric ids. Each view starts with a sort order -1 title row, which
        // sorts ahead of its items numbered from 0; the folder list gets 5 rows.
        insertTitleBarItem(db, "FoldersList", 0, 0, 1, -1, res.getResourceName(R.string.titlebar_title), 2, res.getResourceName(R.drawable.icon), "");
        insertTitleBarItem(db, "FoldersList", 0, 0, 1, 0, res.getResourceName(R.string.insert_folder), 0, res.getResourceName(R.drawable.ic_48_menu_add), "actionNewFolder");
        insertTitleBarItem(db, "FoldersList", 0, 0, 0, 1, res.getResourceName(R.string.search), 0, res.getResourceName(R.drawable.ic_48_menu_search), "actionStartSearch");
        insertTitleBarItem(db, "FoldersList", 0, 0, 0, 2, res.getResourceName(R.string.preferences), 0, res.getResourceName(R.drawable.ic_48_menu_preferences), "actionStartPreferences");
        insertTitleBarItem(db, "FoldersList", 0, 1, 0, 3, res.getResourceName(R.string.backup), 0, res.getResourceName(R.drawable.ic_48_menu_backup), "actionStartBackup");
        // The notes list gets 18 rows with sort orders -1 to 16; only the title, new_unified,
        // quick folder select and search rows start active.
        insertTitleBarItem(db, "NotesList", 0, 0, 1, -1, res.getResourceName(R.string.titlebar_title), 2, res.getResourceName(R.drawable.icon), "");
        insertTitleBarItem(db, "NotesList", 0, 0, 1, 0, res.getResourceName(R.string.new_unified), 0, res.getResourceName(R.drawable.ic_48_menu_add), "actionNewNote");
        insertTitleBarItem(db, "NotesList", 0, 0, 0, 1, res.getResourceName(R.string.new_textnote), 0, res.getResourceName(R.drawable.ic_36_note_text), "actionNewTextNote");
        insertTitleBarItem(db, "NotesList", 0, 0, 0, 2, res.getResourceName(R.string.new_paintnote), 0, res.getResourceName(R.drawable.ic_36_note_paint), "actionNewPaintNote");
        insertTitleBarItem(db, "NotesList", 0, 0, 0, 3, res.getResourceName(R.string.new_voicenote), 0, res.getResourceName(R.drawable.ic_36_note_voice), "actionNewVoiceNote");
        insertTitleBarItem(db, "NotesList", 0, 1, 0, 4, res.getResourceName(R.string.new_photonote), 0, res.getResourceName(R.drawable.ic_36_note_photo), "actionNewPhotoNote");
        insertTitleBarItem(db, "NotesList", 0, 1, 0, 5, res.getResourceName(R.string.new_checklist), 0, res.getResourceName(R.drawable.ic_36_note_checklist), "actionNewChecklistNote");
        insertTitleBarItem(db, "NotesList", 0, 1, 0, 6, res.getResourceName(R.string.new_durablechecklist), 0, res.getResourceName(R.drawable.ic_36_note_durablechecklist), "actionNewDurableChecklistNote");
        insertTitleBarItem(db, "NotesList", 0, 1, 0, 7, res.getResourceName(R.string.new_gallerynote), 0, res.getResourceName(R.drawable.ic_36_note_gallery), "actionNewGalleryNote");
        insertTitleBarItem(db, "NotesList", 1, 0, 0, 8, res.getResourceName(R.string.note_with_barcode), 0, res.getResourceName(R.drawable.ic_36_note_barcode), "actionNewBarcodeNote");
        insertTitleBarItem(db, "NotesList", 1, 0, 0, 9, res.getResourceName(R.string.note_with_gdocs), 0, res.getResourceName(R.drawable.ic_36_note_gdocs), "actionNewGDocsNote");
        insertTitleBarItem(db, "NotesList", 0, 0, 0, 10, res.getResourceName(R.string.select_folder), 0, res.getResourceName(R.drawable.ic_36_list_folder), "actionSelectFolder");
        insertTitleBarItem(db, "NotesList", 0, 0, 1, 11, res.getResourceName(R.string.select_folder_quick), 0, res.getResourceName(R.drawable.ic_36_list_folder_quick), "actionQuickSelectFolder");
        insertTitleBarItem(db, "NotesList", 0, 0, 1, 12, res.getResourceName(R.string.search), 0, res.getResourceName(R.drawable.ic_48_menu_search), "actionStartSearch");
        insertTitleBarItem(db, "NotesList", 0, 0, 0, 13, res.getResourceName(R.string.preferences), 0, res.getResourceName(R.drawable.ic_48_menu_preferences), "actionStartPreferences");
        insertTitleBarItem(db, "NotesList", 0, 0, 0, 14, res.getResourceName(R.string.import_notes), 0, res.getResourceName(R.drawable.ic_48_menu_import), "actionImport");
        insertTitleBarItem(db, "NotesList", 0, 0, 0, 15, res.getResourceName(R.string.menu_export), 0, res.getResourceName(R.drawable.ic_48_menu_export), "actionExportToSD");
        insertTitleBarItem(db, "NotesList", 0, 1, 0, 16, res.getResourceName(R.string.backup), 0, res.getResourceName(R.drawable.ic_48_menu_backup), "actionStartBackup");
        // The text note editor gets 16 rows, sort orders -1 to 14; its title row uses type 3, as
        // every editor view does.
        insertTitleBarItem(db, "EditTextNote", 0, 0, 1, -1, res.getResourceName(R.string.titlebar_title), 3, res.getResourceName(R.drawable.icon), "");
        insertTitleBarItem(db, "EditTextNote", 0, 0, 0, 0, res.getResourceName(R.string.single_edit), 0, res.getResourceName(R.drawable.ic_48_menu_edit), "actionWriteMode");
        insertTitleBarItem(db, "EditTextNote", 0, 0, 1, 1, res.getResourceName(R.string.delete), 0, res.getResourceName(R.drawable.ic_48_menu_delete), "actionDelete");
        insertTitleBarItem(db, "EditTextNote", 0, 0, 0, 2, res.getResourceName(R.string.discard), 0, res.getResourceName(R.drawable.ic_48_menu_discard), "actionDiscard");
        insertTitleBarItem(db, "EditTextNote", 0, 0, 1, 3, res.getResourceName(R.string.send_note), 0, res.getResourceName(R.drawable.ic_48_menu_send), "actionSend");
        insertTitleBarItem(db, "EditTextNote", 0, 0, 0, 4, res.getResourceName(R.string.search), 0, res.getResourceName(R.drawable.ic_48_menu_search), "actionSearchInNote");
        insertTitleBarItem(db, "EditTextNote", 0, 0, 1, 5, res.getResourceName(R.string.note_info), 0, res.getResourceName(R.drawable.ic_48_menu_info), "actionInfoDialog");
        insertTitleBarItem(db, "EditTextNote", 0, 1, 0, 6, res.getResourceName(R.string.addreminder), 0, res.getResourceName(R.drawable.ic_48_menu_reminder), "actionReminder");
        insertTitleBarItem(db, "EditTextNote", 0, 1, 0, 7, res.getResourceName(R.string.encrypt), 0, res.getResourceName(R.drawable.ic_48_menu_encrypt), "actionEncrypt");
        insertTitleBarItem(db, "EditTextNote", 0, 1, 0, 8, res.getResourceName(R.string.stick), 0, res.getResourceName(R.drawable.ic_48_menu_stick), "actionStick");
        insertTitleBarItem(db, "EditTextNote", 0, 0, 0, 9, res.getResourceName(R.string.menu_undochecklist), 0, res.getResourceName(R.drawable.ic_48_menu_convert), "actionConvertTo");
        insertTitleBarItem(db, "EditTextNote", 1, 0, 0, 10, res.getResourceName(R.string.create_shortcut), 0, res.getResourceName(R.drawable.ic_48_menu_shortcut), "actionShortcut");
        insertTitleBarItem(db, "EditTextNote", 0, 0, 0, 11, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
        insertTitleBarItem(db, "EditTextNote", 0, 1, 0, 12, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
        insertTitleBarItem(db, "EditTextNote", 0, 0, 0, 13, res.getResourceName(R.string.menu_main_jump_to_top), 0, res.getResourceName(R.drawable.menu_jump_to_top), "actionJumpToStart");
        insertTitleBarItem(db, "EditTextNote", 0, 0, 0, 14, res.getResourceName(R.string.menu_main_jump_to_bottom), 0, res.getResourceName(R.drawable.menu_jump_to_bottom), "actionJumpToEnd");
        // The paint editor gets 17 rows, sort orders -1 to 15, with drawing tools such as color,
        // eraser and stroke width active by default.
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 1, -1, res.getResourceName(R.string.titlebar_title), 3, res.getResourceName(R.drawable.icon), "");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 0, res.getResourceName(R.string.single_edit), 0, res.getResourceName(R.drawable.ic_48_menu_edit), "actionWriteMode");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 1, 1, res.getResourceName(R.string.color), 0, res.getResourceName(R.drawable.ic_48_menu_color), "actionColor");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 1, 2, res.getResourceName(R.string.eraser), 0, res.getResourceName(R.drawable.ic_48_menu_eraser), "actionToggleTool");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 1, 3, res.getResourceName(R.string.strokewidth), 0, res.getResourceName(R.drawable.ic_48_menu_strokewidth), "actionStrokeWidth");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 4, res.getResourceName(R.string.clear_paint), 0, res.getResourceName(R.drawable.ic_48_menu_fill), "actionClearPaint");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 5, res.getResourceName(R.string.fullscreen), 0, res.getResourceName(R.drawable.ic_48_menu_fullscreen), "actionFullscreen");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 6, res.getResourceName(R.string.delete), 0, res.getResourceName(R.drawable.ic_48_menu_delete), "actionDelete");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 7, res.getResourceName(R.string.discard), 0, res.getResourceName(R.drawable.ic_48_menu_discard), "actionDiscard");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 8, res.getResourceName(R.string.send_note), 0, res.getResourceName(R.drawable.ic_48_menu_send), "actionSend");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 9, res.getResourceName(R.string.note_info), 0, res.getResourceName(R.drawable.ic_48_menu_info), "actionInfoDialog");
        insertTitleBarItem(db, "EditPaintNote", 0, 1, 0, 10, res.getResourceName(R.string.addreminder), 0, res.getResourceName(R.drawable.ic_48_menu_reminder), "actionReminder");
        insertTitleBarItem(db, "EditPaintNote", 0, 1, 0, 11, res.getResourceName(R.string.stick), 0, res.getResourceName(R.drawable.ic_48_menu_stick), "actionStick");
        insertTitleBarItem(db, "EditPaintNote", 1, 0, 0, 12, res.getResourceName(R.string.create_shortcut), 0, res.getResourceName(R.drawable.ic_48_menu_shortcut), "actionShortcut");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 13, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
        insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 14, res.getResourceName(R.string.menu_paint_undo), 0, res.getResourceName(R.drawable.ic_menu_undo), "actionUndoPaint");
        insertTitleBarItem(db, "EditPaintNote", 0, 1, 0, 15, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
        // The voice note editor gets 16 rows, sort orders -1 to 14.
        insertTitleBarItem(db, "EditVoiceNote", 0, 0, 1, -1, res.getResourceName(R.string.titlebar_title), 3, res.getResourceName(R.drawable.icon), "");
        insertTitleBarItem(db, "EditVoiceNote", 0, 0, 0, 0, res.getResourceName(R.string.single_edit), 0, res.getResourceName(R.drawable.ic_48_menu_edit), "actionWriteMode");
        insertTitleBarItem(db, "EditVoiceNote", 0, 0, 1, 1, res.getResourceName(R.string.delete), 0, res.getResourceName(R.drawable.ic_48_menu_delete), "actionDelete");
        insertTitleBarItem(db, "EditVoiceNote", 0, 0, 0, 2, res.getResourceName(R.string.discard), 0, res.getResourceName(R.drawable.ic_48_menu_discard), "actionDiscard");
        insertTitleBarItem(db, "EditVoiceNote", 0, 0, 1, 3, res.getResourceName(R.string.send_note), 0, res.getResourceName(R.drawable.ic_48_menu_send), "actionSend");
        insertTitleBarItem(db, "EditVoiceNote", 0, 0, 0, 4, res.getResourceName(R.string.search), 0, res.getResourceName(R.drawable.ic_48_menu_search), "actionSearchInNote");
        insertTitleBarItem(db, "EditVoiceNote", 0, 0, 1, 5, res.getResourceName(R.string.note_info), 0, res.getResourceName(R.drawable.ic_48_menu_info), "actionInfoDialog");
        insertTitleBarItem(db, "EditVoiceNote", 0, 1, 0, 6, res.getResourceName(R.string.addreminder), 0, res.getResourceName(R.drawable.ic_48_menu_reminder), "actionReminder");
        insertTitleBarItem(db, "EditVoiceNote", 0, 1, 0, 7, res.getResourceName(R.string.encrypt), 0, res.getResourceName(R.drawable.ic_48_menu_encrypt), "actionEncrypt");
        insertTitleBarItem(db, "EditVoiceNote", 0, 1, 0, 8, res.getResourceName(R.string.stick), 0, res.getResourceName(R.drawable.ic_48_menu_stick), "actionStick");
        insertTitleBarItem(db, "EditVoiceNote", 0, 0, 0, 9, res.getResourceName(R.string.menu_undochecklist), 0, res.getResourceName(R.drawable.ic_48_menu_convert), "actionConvertTo");
        insertTitleBarItem(db, "EditVoiceNote", 1, 0, 0, 10, res.getResourceName(R.string.create_shortcut), 0, res.getResourceName(R.drawable.ic_48_menu_shortcut), "actionShortcut");
        insertTitleBarItem(db, "EditVoiceNote", 0, 0, 0, 11, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
        insertTitleBarItem(db, "EditVoiceNote", 0, 1, 0, 12, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
        insertTitleBarItem(db, "EditVoiceNote", 0, 0, 0, 13, res.getResourceName(R.string.menu_main_jump_to_top), 0, res.getResourceName(R.drawable.menu_jump_to_top), "actionJumpToStart");
        insertTitleBarItem(db, "EditVoiceNote", 0, 0, 0, 14, res.getResourceName(R.string.menu_main_jump_to_bottom), 0, res.getResourceName(R.drawable.menu_jump_to_bottom), "actionJumpToEnd");
        // The photo note editor gets 17 rows, sort orders -1 to 15, including image rotation.
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 1, -1, res.getResourceName(R.string.titlebar_title), 3, res.getResourceName(R.drawable.icon), "");
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 0, 0, res.getResourceName(R.string.single_edit), 0, res.getResourceName(R.drawable.ic_48_menu_edit), "actionWriteMode");
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 0, 1, res.getResourceName(R.string.rotate), 0, res.getResourceName(R.drawable.ic_48_menu_rotate), "actionRotateImage");
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 1, 2, res.getResourceName(R.string.delete), 0, res.getResourceName(R.drawable.ic_48_menu_delete), "actionDelete");
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 0, 3, res.getResourceName(R.string.discard), 0, res.getResourceName(R.drawable.ic_48_menu_discard), "actionDiscard");
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 1, 4, res.getResourceName(R.string.send_note), 0, res.getResourceName(R.drawable.ic_48_menu_send), "actionSend");
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 0, 5, res.getResourceName(R.string.search), 0, res.getResourceName(R.drawable.ic_48_menu_search), "actionSearchInNote");
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 1, 6, res.getResourceName(R.string.note_info), 0, res.getResourceName(R.drawable.ic_48_menu_info), "actionInfoDialog");
        insertTitleBarItem(db, "EditPhotoNote", 0, 1, 0, 7, res.getResourceName(R.string.addreminder), 0, res.getResourceName(R.drawable.ic_48_menu_reminder), "actionReminder");
        insertTitleBarItem(db, "EditPhotoNote", 0, 1, 0, 8, res.getResourceName(R.string.encrypt), 0, res.getResourceName(R.drawable.ic_48_menu_encrypt), "actionEncrypt");
        insertTitleBarItem(db, "EditPhotoNote", 0, 1, 0, 9, res.getResourceName(R.string.stick), 0, res.getResourceName(R.drawable.ic_48_menu_stick), "actionStick");
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 0, 10, res.getResourceName(R.string.menu_undochecklist), 0, res.getResourceName(R.drawable.ic_48_menu_convert), "actionConvertTo");
        insertTitleBarItem(db, "EditPhotoNote", 1, 0, 0, 11, res.getResourceName(R.string.create_shortcut), 0, res.getResourceName(R.drawable.ic_48_menu_shortcut), "actionShortcut");
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 0, 12, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
        insertTitleBarItem(db, "EditPhotoNote", 0, 1, 0, 13, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 0, 14, res.getResourceName(R.string.menu_main_jump_to_top), 0, res.getResourceName(R.drawable.menu_jump_to_top), "actionJumpToStart");
        insertTitleBarItem(db, "EditPhotoNote", 0, 0, 0, 15, res.getResourceName(R.string.menu_main_jump_to_bottom), 0, res.getResourceName(R.drawable.menu_jump_to_bottom), "actionJumpToEnd");
        // The checklist editor gets 13 rows, sort orders -1 to 11, with cleanup active by default.
        insertTitleBarItem(db, "EditChecklistNote", 0, 0, 1, -1, res.getResourceName(R.string.titlebar_title), 3, res.getResourceName(R.drawable.icon), "");
        insertTitleBarItem(db, "EditChecklistNote", 0, 0, 0, 0, res.getResourceName(R.string.single_edit), 0, res.getResourceName(R.drawable.ic_48_menu_edit), "actionWriteMode");
        insertTitleBarItem(db, "EditChecklistNote", 0, 0, 1, 1, res.getResourceName(R.string.clear_checklist), 0, res.getResourceName(R.drawable.ic_48_menu_cleanup), "actionCleanupList");
        insertTitleBarItem(db, "EditChecklistNote", 0, 0, 0, 2, res.getResourceName(R.string.menu_main_sortchecklist), 0, res.getResourceName(R.drawable.menu_sort_list_az), "actionChkLstSortOrder");
        insertTitleBarItem(db, "EditChecklistNote", 0, 0, 1, 3, res.getResourceName(R.string.delete), 0, res.getResourceName(R.drawable.ic_48_menu_delete), "actionDelete");
        insertTitleBarItem(db, "EditChecklistNote", 0, 0, 0, 4, res.getResourceName(R.string.send_note), 0, res.getResourceName(R.drawable.ic_48_menu_send), "actionSend");
        insertTitleBarItem(db, "EditChecklistNote", 0, 0, 1, 5, res.getResourceName(R.string.note_info), 0, res.getResourceName(R.drawable.ic_48_menu_info), "actionInfoDialog");
        insertTitleBarItem(db, "EditChecklistNote", 0, 1, 0, 6, res.getResourceName(R.string.addreminder), 0, res.getResourceName(R.drawable.ic_48_menu_reminder), "actionReminder");
        insertTitleBarItem(db, "EditChecklistNote", 0, 1, 0, 7, res.getResourceName(R.string.stick), 0, res.getResourceName(R.drawable.ic_48_menu_stick), "actionStick");
        insertTitleBarItem(db, "EditChecklistNote", 0, 0, 0, 8, res.getResourceName(R.string.menu_undochecklist), 0, res.getResourceName(R.drawable.ic_48_menu_convert), "actionConvertTo");
        insertTitleBarItem(db, "EditChecklistNote", 1, 0, 0, 9, res.getResourceName(R.string.create_shortcut), 0, res.getResourceName(R.drawable.ic_48_menu_shortcut), "actionShortcut");
        insertTitleBarItem(db, "EditChecklistNote", 0, 0, 0, 10, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
        insertTitleBarItem(db, "EditChecklistNote", 0, 1, 0, 11, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
        // The durable checklist editor mirrors the checklist set, with a list reset action in
        // place of cleanup.
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 0, 1, -1, res.getResourceName(R.string.titlebar_title), 3, res.getResourceName(R.drawable.icon), "");
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 0, 0, 0, res.getResourceName(R.string.single_edit), 0, res.getResourceName(R.drawable.ic_48_menu_edit), "actionWriteMode");
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 0, 1, 1, res.getResourceName(R.string.reset_list), 0, res.getResourceName(R.drawable.ic_48_menu_cleanup), "actionResetList");
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 0, 0, 2, res.getResourceName(R.string.menu_main_sortchecklist), 0, res.getResourceName(R.drawable.menu_sort_list_az), "actionChkLstSortOrder");
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 0, 1, 3, res.getResourceName(R.string.delete), 0, res.getResourceName(R.drawable.ic_48_menu_delete), "actionDelete");
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 0, 0, 4, res.getResourceName(R.string.send_note), 0, res.getResourceName(R.drawable.ic_48_menu_send), "actionSend");
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 0, 1, 5, res.getResourceName(R.string.note_info), 0, res.getResourceName(R.drawable.ic_48_menu_info), "actionInfoDialog");
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 1, 0, 6, res.getResourceName(R.string.addreminder), 0, res.getResourceName(R.drawable.ic_48_menu_reminder), "actionReminder");
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 1, 0, 7, res.getResourceName(R.string.stick), 0, res.getResourceName(R.drawable.ic_48_menu_stick), "actionStick");
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 0, 0, 8, res.getResourceName(R.string.menu_undochecklist), 0, res.getResourceName(R.drawable.ic_48_menu_convert), "actionConvertTo");
        insertTitleBarItem(db, "EditDurableChecklistNote", 1, 0, 0, 9, res.getResourceName(R.string.create_shortcut), 0, res.getResourceName(R.drawable.ic_48_menu_shortcut), "actionShortcut");
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 0, 0, 10, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
        insertTitleBarItem(db, "EditDurableChecklistNote", 0, 1, 0, 11, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
        // The gallery note editor gets 16 rows, sort orders -1 to 14.
        insertTitleBarItem(db, "EditGalleryNote", 0, 0, 1, -1, res.getResourceName(R.string.titlebar_title), 3, res.getResourceName(R.drawable.icon), "");
        insertTitleBarItem(db, "EditGalleryNote", 0, 0, 0, 0, res.getResourceName(R.string.single_edit), 0, res.getResourceName(R.drawable.ic_48_menu_edit), "actionWriteMode");
        insertTitleBarItem(db, "EditGalleryNote", 0, 0, 1, 1, res.getResourceName(R.string.delete), 0, res.getResourceName(R.drawable.ic_48_menu_delete), "actionDelete");
        insertTitleBarItem(db, "EditGalleryNote", 0, 0, 0, 2, res.getResourceName(R.string.discard), 0, res.getResourceName(R.drawable.ic_48_menu_discard), "actionDiscard");
        insertTitleBarItem(db, "EditGalleryNote", 0, 0, 1, 3, res.getResourceName(R.string.send_note), 0, res.getResourceName(R.drawable.ic_48_menu_send), "actionSend");
        insertTitleBarItem(db, "EditGalleryNote", 0, 0, 0, 4, res.getResourceName(R.string.search), 0, res.getResourceName(R.drawable.ic_48_menu_search), "actionSearchInNote");
        insertTitleBarItem(db, "EditGalleryNote", 0, 0, 1, 5, res.getResourceName(R.string.note_info), 0, res.getResourceName(R.drawable.ic_48_menu_info), "actionInfoDialog");
        insertTitleBarItem(db, "EditGalleryNote", 0, 1, 0, 6, res.getResourceName(R.string.addreminder), 0, res.getResourceName(R.drawable.ic_48_menu_reminder), "actionReminder");
        insertTitleBarItem(db, "EditGalleryNote", 0, 1, 0, 7, res.getResourceName(R.string.encrypt), 0, res.getResourceName(R.drawable.ic_48_menu_encrypt), "actionEncrypt");
        insertTitleBarItem(db, "EditGalleryNote", 0, 1, 0, 8, res.getResourceName(R.string.stick), 0, res.getResourceName(R.drawable.ic_48_menu_stick), "actionStick");
        insertTitleBarItem(db, "EditGalleryNote", 0, 0, 0, 9, res.getResourceName(R.string.menu_undochecklist), 0, res.getResourceName(R.drawable.ic_48_menu_convert), "actionConvertTo");
        insertTitleBarItem(db, "EditGalleryNote", 1, 0, 0, 10, res.getResourceName(R.string.create_shortcut), 0, res.getResourceName(R.drawable.ic_48_menu_shortcut), "actionShortcut");
        insertTitleBarItem(db, "EditGalleryNote", 0, 0, 0, 11, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
        insertTitleBarItem(db, "EditGalleryNote", 0, 1, 0, 12, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
        insertTitleBarItem(db, "EditGalleryNote", 0, 0, 0, 13, res.getResourceName(R.string.menu_main_jump_to_top), 0, res.getResourceName(R.drawable.menu_jump_to_top), "actionJumpToStart");
        insertTitleBarItem(db, "EditGalleryNote", 0, 0, 0, 14, res.getResourceName(R.string.menu_main_jump_to_bottom), 0, res.getResourceName(R.drawable.menu_jump_to_bottom), "actionJumpToEnd");
        // The video note editor gets 16 rows, sort orders -1 to 14; it is the last view written by
        // the reset.
        insertTitleBarItem(db, "EditVideoNote", 0, 0, 1, -1, res.getResourceName(R.string.titlebar_title), 3, res.getResourceName(R.drawable.icon), "");
        insertTitleBarItem(db, "EditVideoNote", 0, 0, 0, 0, res.getResourceName(R.string.single_edit), 0, res.getResourceName(R.drawable.ic_48_menu_edit), "actionWriteMode");
        insertTitleBarItem(db, "EditVideoNote", 0, 0, 1, 1, res.getResourceName(R.string.delete), 0, res.getResourceName(R.drawable.ic_48_menu_delete), "actionDelete");
        insertTitleBarItem(db, "EditVideoNote", 0, 0, 0, 2, res.getResourceName(R.string.discard), 0, res.getResourceName(R.drawable.ic_48_menu_discard), "actionDiscard");
        insertTitleBarItem(db, "EditVideoNote", 0, 0, 1, 3, res.getResourceName(R.string.send_note), 0, res.getResourceName(R.drawable.ic_48_menu_send), "actionSend");
        insertTitleBarItem(db, "EditVideoNote", 0, 0, 0, 4, res.getResourceName(R.string.search), 0, res.getResourceName(R.drawable.ic_48_menu_search), "actionSearchInNote");
        insertTitleBarItem(db, "EditVideoNote", 0, 0, 1, 5, res.getResourceName(R.string.note_info), 0, res.getResourceName(R.drawable.ic_48_menu_info), "actionInfoDialog");
        insertTitleBarItem(db, "EditVideoNote", 0, 1, 0, 6, res.getResourceName(R.string.addreminder), 0, res.getResourceName(R.drawable.ic_48_menu_reminder), "actionReminder");
        insertTitleBarItem(db, "EditVideoNote", 0, 1, 0, 7, res.getResourceName(R.string.encrypt), 0, res.getResourceName(R.drawable.ic_48_menu_encrypt), "actionEncrypt");
        insertTitleBarItem(db, "EditVideoNote", 0, 1, 0, 8, res.getResourceName(R.string.stick), 0, res.getResourceName(R.drawable.ic_48_menu_stick), "actionStick");
        insertTitleBarItem(db, "EditVideoNote", 0, 0, 0, 9, res.getResourceName(R.string.menu_undochecklist), 0, res.getResourceName(R.drawable.ic_48_menu_convert), "actionConvertTo");
        insertTitleBarItem(db, "EditVideoNote", 1, 0, 0, 10, res.getResourceName(R.string.create_shortcut), 0, res.getResourceName(R.drawable.ic_48_menu_shortcut), "actionShortcut");
        insertTitleBarItem(db, "EditVideoNote", 0, 0, 0, 11, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
        insertTitleBarItem(db, "EditVideoNote", 0, 1, 0, 12, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
        insertTitleBarItem(db, "EditVideoNote", 0, 0, 0, 13, res.getResourceName(R.string.menu_main_jump_to_top), 0, res.getResourceName(R.drawable.menu_jump_to_top), "actionJumpToStart");
        insertTitleBarItem(db, "EditVideoNote", 0, 0, 0, 14, res.getResourceName(R.string.menu_main_jump_to_bottom), 0, res.getResourceName(R.drawable.menu_jump_to_bottom), "actionJumpToEnd");
    }

    /**
     * The parameter order differs from the column order: the two levels, active and sortOrder come
     * before resid, so a call with shifted arguments still compiles but fills the wrong columns.
     * The insert result isn't checked.
     */
    public static void insertTitleBarItem(SQLiteDatabase db, String view, int webstationLevel, int proLevel, int active, int sortOrder, String resid, int type, String icon, String action) {
        ContentValues values = new ContentValues();
        values.put("view", view);
        values.put("resid", resid);
        values.put("type", Integer.valueOf(type));
        values.put("icon", icon);
        values.put("action", action);
        values.put("webstation", Integer.valueOf(webstationLevel));
        values.put("pro", Integer.valueOf(proLevel));
        values.put("sort_order", Integer.valueOf(sortOrder));
        values.put("active", Integer.valueOf(active));
        db.insert("TitleBarConfig", null, values);
    }

    /**
     * Copies every table into target by replaying its CREATE statement from sqlite_master and
     * inserting each row, then replays triggers, indexes and views, all in the order sqlite_master
     * returns them.
     */
    public static void copyDatabase(SQLiteDatabase source, SQLiteDatabase target) {
        Cursor cursor = source.rawQuery("SELECT * FROM sqlite_master", null);
        if (cursor != null && cursor.moveToFirst()) {
            int iType = cursor.getColumnIndex("type");
            int iSql = cursor.getColumnIndex("sql");
            int iName = cursor.getColumnIndex("tbl_name");
            do {
                String mType = cursor.getString(iType);
                String mSql = cursor.getString(iSql);
                String mName = cursor.getString(iName);
                // SQLite's own sqlite_ tables and android_metadata are skipped; Android creates
                // android_metadata in the new database itself, so replaying its CREATE statement
                // would fail.
                if ("table".equals(mType) && mName != null && !mName.startsWith("sqlite_") && !"android_metadata".equals(mName)) {
                    // The table is created right before its rows are copied, so a trigger on it,
                    // created only when its own entry comes later, doesn't fire on the copied
                    // rows.
                    target.execSQL(mSql);
                    Cursor c2 = source.query(mName, null, null, null, null, null, null);
                    target.setLockingEnabled(false);
                    if (c2 != null && c2.moveToFirst()) {
                        ContentValues values = new ContentValues(c2.getColumnCount());
                        do {
                            values.clear();
                            // The ContentValues are cleared for each row, so no value from the
                            // previous row leaks into the next insert.
                            DatabaseUtils.cursorRowToContentValues(c2, values);
                            target.insert(mName, null, values);
                        } while (c2.moveToNext());
                    }
                    if (c2 != null) {
                        c2.close();
                    }
                }
                if ("trigger".equals(mType) || "index".equals(mType) || "view".equals(mType)) {
                    // Indexes that SQLite creates on its own have no SQL text in sqlite_master, so
                    // only entries with text are replayed.
                    if (mSql != null) {
                        target.execSQL(mSql);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
