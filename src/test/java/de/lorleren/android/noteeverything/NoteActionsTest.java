/*
 * Tests the actions on notes in NotesList by calling its Compose bridge directly. Each test uses
 * the bridge's context-menu callback or its multi-select calls, answers the picker or dialog that
 * follows, and then reads the note's folder back from the content provider. Before each test two
 * notes are put in ►Home: Shopping, with one checklist item, and Ideas. The install is marked as
 * migrated so that NotesList opens. Batch moves and emptying the trash are checked by polling with
 * real sleeps until the result shows. Every activity that is opened is recorded so it can be
 * closed after the test.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorleren.android.noteeverything.compose.ContextMenuItem;
import de.lorleren.android.noteeverything.provider.DBFolders;
import de.lorleren.android.noteeverything.ui.noteslist.compose.NoteItem;
import de.lorleren.android.noteeverything.ui.noteslist.compose.NotesListBridge;

import kotlinx.coroutines.flow.MutableStateFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.NotesProviderContract;

/** The note context menu, multi-select and the trash of the notes list. */
@RunWith(RobolectricTestRunner.class)
public class NoteActionsTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();
	/**
	 * Every controller that open builds is collected here and handed to TestHost.closeScreens in
	 * closeScreens.
	 */
	private final List<ActivityController<NotesList>> opened = new ArrayList<>();
	/**
	 * The Uris returned by insert. They are used to query each note and as the intent data a
	 * picker returns.
	 */
	private Uri shopping, ideas;

	@Before
	public void addNotes()
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// Without this flag the list would forward to MigrationActivity, as NoteEverythingTest
		// shows.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
		shopping = note("Shopping", 4, "\u25baHome");
		ContentValues item = new ContentValues();
		item.put("item_text", "milk");
		// Checklist items are inserted under the note's Uri with checklistitems appended. The
		// trash test checks that they go when the note goes.
		context.getContentResolver().insert(Uri.withAppendedPath(shopping, "checklistitems"), item);
		ideas = note("Ideas", 0, "\u25baHome");
	}

	@After
	public void closeScreens()
	{
		TestHost.closeScreens(opened);
	}

	private Uri note(String title, int type, String folder)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("type", type);
		values.put("folder", folder);
		return context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
	}

	/**
	 * Returns null once the note's row no longer exists. The trash test relies on this to see that
	 * a note was really deleted.
	 */
	private String folder(Uri note)
	{
		try (Cursor c = context.getContentResolver().query(note, null, null, null, null))
		{
			return c.moveToFirst() ? c.getString(c.getColumnIndex("folder")) : null;
		}
	}

	/** Opens the list of folder and waits for its notes to load. */
	private NotesList open(String folder)
	{
		ActivityController<NotesList> controller = Robolectric.buildActivity(NotesList.class,
				new Intent(context, NotesList.class).putExtra("folder", folder)).setup();
		opened.add(controller);
		NotesList list = controller.get();
		// Keeps advancing the looper while a loader is still running or the bridge has no rows
		// yet, for at most 100 steps of 100 ms of looper time. After that it returns anyway, and a
		// later row() lookup fails instead.
		for (int i = 0; i < 100 && (LoaderManager.getInstance(list).hasRunningLoaders() || rows(list).isEmpty()); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	/** The rows the list shows, as the bridge holds them. */
	@SuppressWarnings("unchecked")
	private static List<NoteItem> rows(NotesList list)
	{
		try
		{
			// The bridge keeps its rows in this field, read here by reflection. If the field is
			// renamed, every caller fails with an AssertionError.
			Field notes = NotesListBridge.class.getDeclaredField("notes");
			notes.setAccessible(true);
			// getValue is the snapshot at this moment, so it shows only what has been delivered so
			// far.
			return ((MutableStateFlow<List<NoteItem>>) notes.get(list.bridge)).getValue();
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	private static NoteItem row(NotesList list, String title)
	{
		// get() throws NoSuchElementException when no row has that title.
		return rows(list).stream().filter(n -> n.getTitle().equals(title)).findFirst().get();
	}

	/**
	 * Presses the positive button of the most recent dialog, then idles the looper so that work
	 * posted by the click runs before the asserts.
	 */
	private static void confirm()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contextMenuMovesANoteToThePickedFolderAndDeletesOneToTheTrash()
	{
		NotesList list = open("\u25baHome");
		// The menu item's number is used as the pick's request code, as the next assert checks.
		list.bridge.getOnContextMenuItemSelected().invoke(new ContextMenuItem(2131755564, "Move", true), row(list, "Ideas"));
		ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(2131755564, pick.requestCode);
		assertEquals(FoldersList.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The result carries the note's Uri as data and the chosen folder as an extra. The folder
		// is checked at once, with no waiting.
		shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ideas).putExtra("folder", "\u25baWork"));
		assertEquals("\u25baWork", folder(ideas));

		// Delete first asks for confirmation. After confirming, the note is moved into
		// DBFolders.RECYCLE_BIN and is not removed.
		list.bridge.getOnContextMenuItemSelected().invoke(new ContextMenuItem(2131755262, "Delete", true), row(list, "Shopping"));
		confirm();
		assertEquals(DBFolders.RECYCLE_BIN, folder(shopping));
	}

	@Test
	public void contextMenuSetsThePriorityAndRenames()
	{
		NotesList list = open("\u25baHome");
		// Clicking position 5 of the priority dialog's list stores priority 5.
		list.bridge.getOnContextMenuItemSelected().invoke(new ContextMenuItem(2131755901, "Priority", true), row(list, "Ideas"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		try (Cursor c = context.getContentResolver().query(ideas, null, null, null, null))
		{
			assertTrue(c.moveToFirst());
			assertEquals(5, c.getInt(c.getColumnIndexOrThrow("priority")));
		}

		list.bridge.getOnContextMenuItemSelected().invoke(new ContextMenuItem(2131755949, "Rename", true), row(list, "Ideas"));
		// Rename only starts EditTitle with the note's Uri; no result is asked for.
		Intent rename = shadowOf(list).getNextStartedActivity();
		assertEquals(EditTitle.class.getName(), rename.getComponent().getClassName());
		assertEquals(ideas, rename.getData());
	}

	/**
	 * Polls the provider with real sleeps, up to 100 times 50 ms. The assert comes last, so a
	 * timeout reports the folder that was actually found.
	 */
	private void awaitFolder(Uri note, String folder) throws InterruptedException
	{
		for (int i = 0; i < 100 && !folder.equals(folder(note)); i++)
			Thread.sleep(50);
		assertEquals(folder, folder(note));
	}

	/**
	 * The selected notes go to the folder picker and, once picked, BatchMoveWorker moves them there;
	 * delete asks and BatchDeleteWorker moves them to the trash. Either way the selection ends.
	 */
	@Test
	public void multiSelectMovesAndDeletesTheSelectedNotes() throws Exception
	{
		NotesList list = open("\u25baHome");
		// Takes both ids from the loaded rows, so they match the database ids that the batch
		// actions receive.
		long[] both = {row(list, "Shopping").getId(), row(list, "Ideas").getId()};
		list.bridge.startMultiselection();
		list.bridge.setSelectedItemIds(both);
		// With a selection, bpanel_cancel copies it into checkedItemIds and opens the folder
		// picker.
		list.findViewById(R.id.bpanel_cancel).performClick();
		assertArrayEquals(both, list.checkedItemIds);
		ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
		// The batch move uses its own request code, which is separate from the context menu's item
		// numbers.
		assertEquals(3234, pick.requestCode);
		assertEquals(FoldersList.class.getName(), pick.intent.getComponent().getClassName());
		// Only the folder comes back. The notes to move are the checked ids kept on the list.
		shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("folder", "\u25baWork"));
		// The selection ends as soon as the result arrives, before the notes have moved, so the
		// folders are awaited afterwards.
		assertFalse(list.bridge.isMultiselectionActive());
		awaitFolder(shopping, "\u25baWork");
		awaitFolder(ideas, "\u25baWork");

		list.bridge.startMultiselection();
		list.bridge.setSelectedItemIds(both);
		// bpanel_end asks to delete the selection; confirm answers yes.
		list.findViewById(R.id.bpanel_end).performClick();
		confirm();
		assertFalse(list.bridge.isMultiselectionActive());
		awaitFolder(shopping, DBFolders.RECYCLE_BIN);
		awaitFolder(ideas, DBFolders.RECYCLE_BIN);
	}

	@Test
	public void trashButtonEmptiesTheTrashWithTheChecklistItems() throws Exception
	{
		// Deleting through the provider moves a note into the trash instead of removing it, so the
		// trash then lists both notes.
		context.getContentResolver().delete(shopping, null, null);
		context.getContentResolver().delete(ideas, null, null);
		NotesList list = open(DBFolders.RECYCLE_BIN);
		assertEquals(2, rows(list).size());
		// In the trash, the add button is shown and is used to empty the trash.
		assertEquals(View.VISIBLE, list.addButton.getVisibility());
		list.addButton.performClick();
		confirm();
		WorkManager wm = WorkManager.getInstance(context);
		// Assumes the unique work empty_trash has one entry. It polls for up to 5 s until that
		// entry is finished, which includes failed or cancelled.
		for (int i = 0; i < 100 && !wm.getWorkInfosForUniqueWork("empty_trash").get().get(0).getState().isFinished(); i++)
			Thread.sleep(50);
		// A null folder means the row is gone altogether, not just moved.
		assertNull(folder(shopping));
		assertNull(folder(ideas));
		try (Cursor items = context.getContentResolver().query(Uri.withAppendedPath(shopping, "checklistitems"), null, null, null, null))
		{
			// The checklist item stored under Shopping was deleted along with the note.
			assertEquals(0, items.getCount());
		}
	}
}
