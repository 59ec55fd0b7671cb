/*
 * Tests the notes content provider end to end through ContentResolver, covering notes, folders,
 * checklist items, trash, counts, search suggestions, widget mappings, title bar config,
 * priorities, settings, MIME types, database upgrades and the interchange authority. Small helpers
 * insert rows and read one column of a query into a list of strings, so each assertion compares
 * plain string lists; value() takes the first row, or null when the query is empty. Folder paths
 * are strings whose parts each begin with ►, and a note inserted without a folder lands in "►".
 * WorkManager is started in test mode before each test, which the trash-emptying test depends on.
 */
package de.lorleren.android.noteeverything.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import de.lorleren.android.noteeverything.NoPlayStore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/**
 * NoteEverythingProvider over a fresh notes.db, through the content resolver as the screens and
 * other apps use it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEverythingProviderTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	/**
	 * Used to build URIs that the contract classes do not expose, and to check the URIs the
	 * provider returns.
	 */
	private static final String AUTH = "content://de.lorleren.android.noteeverything/";

	private final Context context = ApplicationProvider.getApplicationContext();
	private final ContentResolver cr = context.getContentResolver();

	/**
	 * Robolectric makes content providers on first use, so androidx.startup's provider, which
	 * starts WorkManager on a device, never runs: the test starts it, running work at once.
	 */
	@Before
	public void startWorkManager()
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
	}

	/**
	 * Only non-null arguments become columns, so tests can observe the provider's defaults for a
	 * missing title, body or folder.
	 */
	private Uri insertNote(int type, String title, String body, String folder)
	{
		ContentValues v = new ContentValues();
		v.put("type", type);
		if (title != null) v.put("title", title);
		if (body != null) v.put("body", body);
		if (folder != null) v.put("folder", folder);
		return cr.insert(DBNotes.CONTENT_URI, v);
	}

	private Uri insertItem(Uri note, String text, int checked)
	{
		ContentValues v = new ContentValues();
		v.put("item_text", text);
		v.put("checked", checked);
		// Items are inserted under their note's checklist URI, which is how the provider learns
		// the parent note.
		return cr.insert(DBChecklistItem.getContentUri(note), v);
	}

	/**
	 * Reads the named column from every row as a string, in cursor order. Selections take no
	 * arguments, so tests write literals inline. getColumnIndexOrThrow fails the test if the
	 * column is missing.
	 */
	private List<String> column(Uri uri, String[] projection, String column, String selection, String sortOrder)
	{
		List<String> out = new ArrayList<>();
		try (Cursor c = cr.query(uri, projection, selection, null, sortOrder))
		{
			while (c.moveToNext())
				out.add(c.getString(c.getColumnIndexOrThrow(column)));
		}
		return out;
	}

	private String value(Uri uri, String column)
	{
		List<String> values = column(uri, null, column, null, null);
		// An empty result becomes null, which is how the tests detect that a note row is gone.
		return values.isEmpty() ? null : values.get(0);
	}

	@Test
	public void insertAndQueryTextNote()
	{
		Uri note = insertNote(DBNotes.Types.TEXT, "Shopping", "milk", null);
		// The returned URI is notes/ followed by the new row's id.
		assertEquals(AUTH + "notes/" + ContentUris.parseId(note), note.toString());
		assertEquals("Shopping", value(note, "title"));
		assertEquals("milk", value(note, "body"));
		assertEquals("\u25ba", value(note, "folder"));
		assertNotNull(value(note, "created_at"));

		// no title: the type's name and the next number of that type
		Uri untitled = insertNote(DBNotes.Types.TEXT, null, null, null);
		// Although the titled note "Shopping" already exists, the first untitled note is "Note 1",
		// so a titled note does not advance the number.
		assertEquals("Note 1", value(untitled, "title"));
		assertEquals("Note 2", value(insertNote(DBNotes.Types.TEXT, null, null, null), "title"));
		// neither title nor type: no note
		ContentValues bodyOnly = new ContentValues();
		bodyOnly.put("body", "milk");
		// Insert returns null rather than throwing when neither title nor type is given.
		assertNull(cr.insert(DBNotes.CONTENT_URI, bodyOnly));
	}

	@Test
	public void foldersAndNotesOfAFolder()
	{
		ContentValues v = new ContentValues();
		v.put("folder", "Work");
		// A folder insert returns the folders URI itself, not a row URI.
		assertEquals(DBFolders.CONTENT_URI, cr.insert(DBFolders.CONTENT_URI, v));
		insertNote(DBNotes.Types.TEXT, "Report", "", "\u25baWork\u25baDrafts");
		insertNote(DBNotes.Types.TEXT, "Plan", "", "\u25baWork");
		insertNote(DBNotes.Types.TEXT, "Loose", "", null);

		assertEquals(List.of("\u25baWork"), column(DBFolders.CONTENT_URI, null, "folder", null, null));
		// A folder path given as the selection lists that folder's direct sub folders.
		assertEquals(List.of("\u25baWork\u25baDrafts"), column(DBFolders.CONTENT_URI, null, "folder", "\u25baWork", null));
		// flat: every folder path in use, the root folder's empty one included
		assertEquals(List.of("", "\u25ba", "\u25baWork", "\u25baWork\u25baDrafts"),
				column(DBFolders.CONTENT_FLAT_URI, null, "folder", null, "folder ASC"));

		assertEquals(List.of("Plan"), column(DBNotes.getNotesInFolder("\u25baWork"), null, "title", null, null));
		assertEquals(List.of("Report"), column(DBNotes.getNotesInFolder("\u25baWork\u25baDrafts"), null, "title", null, null));
		// DBFolders.ALL returns notes from every folder, including the root.
		assertEquals(List.of("Loose", "Plan", "Report"),
				column(DBNotes.getNotesInFolder(DBFolders.ALL), null, "title", null, "title ASC"));
		// The live folder query exposes the title under the column name.
		assertEquals(List.of("Plan"), column(DBNotes.getLiveFolderNotes("\u25baWork"), null, "name", null, null));
	}

	@Test
	public void checklistItems()
	{
		Uri list = insertNote(DBNotes.Types.CHKLST, "List", null, null);
		Uri eggs = insertItem(list, "eggs", 0);
		insertItem(list, "bread", 1);
		assertEquals(List.of("eggs", "bread"),
				column(DBChecklistItem.getContentUri(list), null, "item_text", null, "sort_order ASC"));
		assertEquals(List.of("0", "1"),
				column(DBChecklistItem.getContentUri(list), null, "sort_order", null, "sort_order ASC"));
		assertEquals(List.of("bread"), column(DBChecklistItem.getContentUri(list), null, "item_text", "checked=1", null));

		ContentValues v = new ContentValues();
		v.put("checked", 1);
		// An item's URI is its note's checklist URI followed by the item id.
		Uri item = Uri.withAppendedPath(DBChecklistItem.getContentUri(list), eggs.getLastPathSegment());
		assertEquals(1, cr.update(item, v, null, null));
		assertEquals("1", value(item, "checked"));
	}

	@Test
	public void updateAndMoveToAnotherFolder()
	{
		Uri note = insertNote(DBNotes.Types.TEXT, "Idea", "first", null);
		ContentValues v = new ContentValues();
		v.put("body", "second");
		assertEquals(1, cr.update(note, v, null, null));
		assertEquals("second", value(note, "body"));

		v = new ContentValues();
		v.put("folder", "\u25baHome");
		cr.update(note, v, null, null);
		assertEquals("\u25baHome", value(note, "folder"));
		assertEquals(List.of("Idea"), column(DBNotes.getNotesInFolder("\u25baHome"), null, "title", null, null));
		// After the move, the root folder no longer lists the note.
		assertTrue(column(DBNotes.getNotesInFolder("\u25ba"), null, "title", null, null).isEmpty());

		// renaming a folder moves its notes and sub folders, and only the name's own path part changes
		insertNote(DBNotes.Types.TEXT, "Deep", "", "\u25baHome\u25baSub");
		Uri homework = insertNote(DBNotes.Types.TEXT, "Essay", "", "\u25baHome\u25baHomework");
		Uri other = insertNote(DBNotes.Types.TEXT, "Loud", "", "\u25baHOME\u25baSub");
		v = new ContentValues();
		v.put("folder", "\u25baHouse");
		// Renaming ►Home to ►House rewrites ►Home►Homework to ►House►Homework but leaves ►HOME►Sub
		// unchanged, so paths are matched case-sensitively, and the prefix "Home" inside
		// "Homework" is not replaced.
		cr.update(DBFolders.getFolderUri("\u25baHome"), v, null, null);
		assertEquals("\u25baHouse", value(note, "folder"));
		assertEquals(List.of("Deep"), column(DBNotes.getNotesInFolder("\u25baHouse\u25baSub"), null, "title", null, null));
		assertEquals("\u25baHouse\u25baHomework", value(homework, "folder"));
		assertEquals("\u25baHOME\u25baSub", value(other, "folder"));
	}

	@Test
	public void deleteMovesToTrashThenRemoves() throws Exception
	{
		Uri list = insertNote(DBNotes.Types.CHKLST, "List", null, "\u25baWork");
		insertItem(list, "eggs", 0);

		// The first delete only moves the note to RECYCLE_BIN and keeps its items; a second delete
		// of the same URI removes both.
		assertEquals(1, cr.delete(list, null, null));
		assertEquals(DBFolders.RECYCLE_BIN, value(list, "folder"));
		assertEquals(List.of("List"), column(DBNotes.getNotesInFolder(DBFolders.RECYCLE_BIN), null, "title", null, null));
		assertEquals(1, column(DBChecklistItem.getContentUri(list), null, "item_text", null, null).size());

		assertEquals(1, cr.delete(list, null, null));
		assertNull(value(list, "title"));
		assertTrue(column(DBChecklistItem.getContentUri(list), null, "item_text", null, null).isEmpty());

		// direct_delete skips the trash; the note's file, shared through the app's FileProvider, goes with it
		File dir = new File(context.getFilesDir(), "paintings");
		dir.mkdirs();
		File png = new File(dir, "p.png");
		try (FileOutputStream out = new FileOutputStream(png)) { out.write(1); }
		// data_uri holds a content URI from the app's FileProvider, and the direct delete also
		// removes the file behind it.
		Uri fileUri = FileProvider.getUriForFile(context, NoteEverythingAuthorities.FILES_AUTHORITY, png);
		ContentValues v = new ContentValues();
		v.put("type", DBNotes.Types.PAINT);
		v.put("data_uri", fileUri.toString());
		Uri paint = cr.insert(DBNotes.CONTENT_URI, v);
		// direct_delete=true sends the note straight to removal, with no trip through the trash.
		Uri direct = paint.buildUpon().appendQueryParameter("direct_delete", "true").build();
		assertEquals(1, cr.delete(direct, null, null));
		assertNull(value(paint, "title"));
		assertFalse(png.exists());
	}

	@Test
	public void deletingAFolderTrashesItsNotesAndDeletingTheTrashEmptiesIt() throws Exception
	{
		Uri kept = insertNote(DBNotes.Types.TEXT, "Kept", "", null);
		insertNote(DBNotes.Types.TEXT, "A", "", "\u25baOld");
		insertNote(DBNotes.Types.TEXT, "B", "", "\u25baOld\u25baSub");
		// Deleting ►Old trashes the notes in it and in its sub folders, while notes elsewhere stay
		// put.
		cr.delete(DBFolders.getFolderUri("\u25baOld"), null, null);
		assertEquals(List.of("A", "B"), column(DBNotes.getNotesInFolder(DBFolders.RECYCLE_BIN), null, "title", null, "title ASC"));

		// Deleting the trash folder is checked through the unique work named empty_trash. The loop
		// polls it at most 100 times at 50 ms, about 5 seconds, and then requires SUCCEEDED.
		cr.delete(DBFolders.getFolderUri(DBFolders.RECYCLE_BIN), null, null);
		WorkManager wm = WorkManager.getInstance(context);
		for (int i = 0; i < 100 && !wm.getWorkInfosForUniqueWork("empty_trash").get().get(0).getState().isFinished(); i++)
			Thread.sleep(50);
		assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfosForUniqueWork("empty_trash").get().get(0).getState());
		assertTrue(column(DBNotes.getNotesInFolder(DBFolders.RECYCLE_BIN), null, "title", null, null).isEmpty());
		assertEquals("Kept", value(kept, "title"));
	}

	@Test
	public void countSearchAndWidget()
	{
		insertNote(DBNotes.Types.TEXT, "Groceries", "apples and pears", null);
		insertNote(DBNotes.Types.TEXT, "Call Bob", "about pears", null);
		Uri gone = insertNote(DBNotes.Types.TEXT, "Old", "", null);
		cr.delete(gone, null, null);

		// The count of 3 includes the trashed note. Excluding the folder value ▼ brings it down to
		// 2, so the trashed note carries that folder value.
		assertEquals(List.of("3"), column(DBNotes.CONTENT_URI_COUNT, null, "notescount", null, null));
		assertEquals(List.of("2"), column(DBNotes.CONTENT_URI_COUNT, null, "notescount", "folder!='\u25bc'", null));

		Uri search = Uri.parse(AUTH + "search_suggest_query/pears");
		// Both notes mention pears. Each suggestion carries the query as its extra data and the
		// notes URI as its intent data. A one-letter query returns no rows.
		assertEquals(List.of("Call Bob", "Groceries"), column(search, null, "suggest_text_1", null, null));
		assertEquals(List.of("pears", "pears"), column(search, null, "suggest_intent_extra_data", null, null));
		assertEquals(AUTH + "notes", column(search, null, "suggest_intent_data", null, null).get(0));
		assertTrue(column(Uri.parse(AUTH + "search_suggest_query/p"), null, "suggest_text_1", null, null).isEmpty());

		Uri note = insertNote(DBNotes.Types.TEXT, "On widget", "", null);
		ContentValues v = new ContentValues();
		v.put("_id", 42);
		v.put("note_id", ContentUris.parseId(note));
		// An explicit _id of 42 becomes the row URI widgetmapping/42, and widgetnote/42 resolves
		// through the mapping to the mapped note.
		assertEquals(AUTH + "widgetmapping/42", cr.insert(WidgetMapping.CONTENT_URI, v).toString());
		assertEquals(List.of(note.getLastPathSegment()), column(WidgetMapping.CONTENT_URI, null, "note_id", null, null));
		assertEquals("On widget", value(Uri.parse(AUTH + "widgetnote/42"), "title"));
		assertEquals(1, cr.delete(ContentUris.withAppendedId(WidgetMapping.CONTENT_URI, 42), null, null));
	}

	@Test
	public void titleBarConfigPrioritiesAndSettings()
	{
		Uri view = Uri.withAppendedPath(TitleBarConfig.CONTENT_URI_VIEW, "NotesList");
		List<String> actions = column(view, null, "action", null, null);
		// A fresh database has 18 NotesList actions, with actionNewNote in second place.
		assertEquals(18, actions.size());
		assertEquals("actionNewNote", actions.get(1));

		ContentValues v = new ContentValues();
		v.put("active", 1);
		assertEquals(1, cr.update(view, v, "action=?", new String[] {"actionNewTextNote"}));
		assertEquals(List.of("1"), column(view, null, "active", "action='actionNewTextNote'", null));

		Uri priorities = Uri.parse(AUTH + "priorities");
		// Six priorities with ids 0 to 5; id 0 is named None.
		assertEquals(List.of("0", "1", "2", "3", "4", "5"), column(priorities, null, "_id", null, null));
		assertEquals(List.of("None"), column(Uri.parse(AUTH + "priorities/0"), null, "item_text", null, null));

		// The first set of a key returns non-null, and a second set overwrites the value. Deleting
		// by the key's path makes get return null again.
		assertNotNull(DBSettings.setSettingValue(cr, "connected_account", "me@example.org"));
		DBSettings.setSettingValue(cr, "connected_account", "you@example.org");
		assertEquals("you@example.org", DBSettings.getSettingValue(cr, "connected_account"));
		assertEquals(1, cr.delete(Uri.withAppendedPath(DBSettings.CONTENT_URI, "connected_account"), null, null));
		assertNull(DBSettings.getSettingValue(cr, "connected_account"));
	}

	@Test
	public void typePerNote()
	{
		assertEquals("vnd.android.cursor.item/noteeverything.text", cr.getType(insertNote(DBNotes.Types.TEXT, "t", null, null)));
		assertEquals("vnd.android.cursor.item/noteeverything.checklist", cr.getType(insertNote(DBNotes.Types.CHKLST, "c", null, null)));
		assertEquals("vnd.android.cursor.item/noteeverything.paint", cr.getType(insertNote(DBNotes.Types.PAINT, "p", null, null)));
		// An unknown id gets a not_existing item type rather than null.
		assertEquals("vnd.android.cursor.item/noteeverything.not_existing", cr.getType(ContentUris.withAppendedId(DBNotes.CONTENT_URI, 999)));
	}

	private NoteEverythingProvider provider()
	{
		// Takes the provider instance itself from a client, so tests can reach its dbHelper.
		return (NoteEverythingProvider) cr.acquireContentProviderClient(DBNotes.CONTENT_URI).getLocalContentProvider();
	}

	@Test
	public void upgradeFromVersion21()
	{
		NoteEverythingProvider provider = provider();
		SQLiteDatabase db = provider.dbHelper.getWritableDatabase();
		// Runs the upgrade from version 21 to 26 on the live database; the checks that follow read
		// the title bar rows and priorities it leaves behind.
		provider.dbHelper.onUpgrade(db, 21, 26);
		Uri folders = Uri.withAppendedPath(TitleBarConfig.CONTENT_URI_VIEW, "FoldersList");
		assertEquals(List.of("1"), column(folders, null, "pro", "action='actionStartBackup'", null));
		Uri paint = Uri.withAppendedPath(TitleBarConfig.CONTENT_URI_VIEW, "EditPaintNote");
		assertEquals(List.of("0"), column(paint, null, "pro", "action='actionUndoPaint'", null));
		assertEquals(1, column(paint, null, "action", "action='actionPrint'", null).size());
		assertEquals(List.of("0", "1", "2", "3", "4", "5"), column(Uri.parse(AUTH + "priorities"), null, "_id", null, null));
	}

	@Test
	public void upgradeFromVersion5()
	{
		// SQLiteDatabase.create(null) gives an in-memory database, here built with the old Notes
		// and Folders schema. After the upgrade, folder_id 1 becomes the path ►Work, with
		// cursor_pos -1 and priority 0.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE Notes (_id INTEGER PRIMARY KEY, title TEXT, type INTEGER, data_uri TEXT, body TEXT, auto_number INTEGER, encrypted INTEGER, reminder INTEGER, created_at INTEGER, modified_at INTEGER, folder_id INTEGER)");
		db.execSQL("CREATE TABLE Folders (_id INTEGER PRIMARY KEY, foldername TEXT)");
		db.execSQL("INSERT INTO Folders (_id, foldername) VALUES (1, 'Work')");
		db.execSQL("INSERT INTO Notes (title, type, folder_id) VALUES ('Plan', 4, 1)");
		provider().dbHelper.onUpgrade(db, 5, 26);
		try (Cursor c = db.rawQuery("SELECT folder, cursor_pos, priority FROM Notes WHERE title = 'Plan'", null))
		{
			assertTrue(c.moveToFirst());
			assertEquals("\u25baWork|-1|0", c.getString(0) + "|" + c.getInt(1) + "|" + c.getInt(2));
		}
		db.close();
	}

	@Test
	public void interchangeNamesAFolder()
	{
		// The interchange authority takes the folder path URI-encoded as the last segment and
		// returns a display name, here "Work » Drafts", in the column returnvalue.
		Uri uri = Uri.parse("content://de.lorleren.android.noteeverything.interchange/folder_hr/" + Uri.encode("\u25baWork\u25baDrafts"));
		assertEquals(List.of("Work \u00bb Drafts"), column(uri, null, "returnvalue", null, null));
	}
}
