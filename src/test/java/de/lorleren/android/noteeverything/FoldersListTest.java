/*
 * Drives the folder screens under Robolectric against the app's own content provider: EditFolder
 * creates and renames folders, FoldersListFlat and FoldersListFull show them, and the lists answer
 * pick requests and delete folders. Each test first builds the same small tree through
 * makeWorkAndPlans. It then reads the state back two ways: through the provider (folders, note
 * queries) and through the row views the list adapters build (rows). setUp installs a test
 * WorkManager and stores the storage-migration flag before any activity is built.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorleren.android.noteeverything.provider.DBFolders;
import de.lorleren.android.noteeverything.provider.DBNotes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.NotesProviderContract;

/** Folders: make, rename, list in both styles, pick and delete a folder. */
@RunWith(RobolectricTestRunner.class)
public class FoldersListTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();

	@Before
	public void setUp()
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// commit writes synchronously, unlike apply, so the flag is stored before the first
		// activity reads the preferences.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
	}

	/** Types name into EditFolder started by intent and presses OK. */
	private static EditFolder editFolder(Intent intent, String name)
	{
		// setup() runs the activity through create, start and resume, so the name field and OK
		// button exist before they are used.
		EditFolder edit = Robolectric.buildActivity(EditFolder.class, intent).setup().get();
		edit.nameEditor.setText(name);
		edit.findViewById(R.id.btn_OK).performClick();
		// OK finishes the activity only when the name was accepted, so this checks that the save
		// path ran.
		assertTrue(edit.isFinishing());
		return edit;
	}

	private List<String> folders()
	{
		List<String> out = new ArrayList<>();
		try (Cursor c = context.getContentResolver().query(DBFolders.CONTENT_FLAT_URI, null, DBFolders.SEPARATOR, null, DBFolders.SORT_ORDERS[0]))
		{
			while (c.moveToNext())
				out.add(c.getString(c.getColumnIndex("folder")));
		}
		return out;
	}

	private static List<String> rows(FoldersListBase list)
	{
		ListAdapter adapter = list.listView.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(((TextView) adapter.getView(i, null, list.listView).findViewById(R.id.tvFolderTitle)).getText().toString());
		return out;
	}

	private Uri note(String title, String folder)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("type", 0);
		values.put("folder", folder);
		// Inserts a note straight through the provider and returns its uri for later queries and
		// intents.
		return context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
	}

	private void makeWorkAndPlans()
	{
		editFolder(new Intent(Intent.ACTION_INSERT).putExtra("folder", "\u25ba"), "Work");
		editFolder(new Intent(Intent.ACTION_INSERT).putExtra("folder", "\u25baWork"), "Projects");
		// An edit instead carries the folder's own uri; the editor must open prefilled with the
		// last path segment, here "Projects".
		Intent rename = new Intent(Intent.ACTION_EDIT, DBFolders.getFolderUri("\u25baWork\u25baProjects"));
		EditFolder edit = Robolectric.buildActivity(EditFolder.class, rename).setup().get();
		assertEquals("Projects", edit.nameEditor.getText().toString());
		editFolder(rename, "Plans");
	}

	@Test
	public void editFolderMakesAndRenamesFoldersAndRefusesAnEmptyName()
	{
		makeWorkAndPlans();
		// The rename replaced the path instead of adding a third folder, leaving exactly Work and
		// Work/Plans.
		assertEquals(List.of("\u25baWork", "\u25baWork\u25baPlans"), folders());

		// With no parent extra and no text, OK starts disabled and then follows whether the name
		// field is empty.
		EditFolder edit = Robolectric.buildActivity(EditFolder.class, new Intent(Intent.ACTION_INSERT)).setup().get();
		View ok = edit.findViewById(R.id.btn_OK);
		assertFalse(ok.isEnabled());
		edit.nameEditor.setText("x");
		assertTrue(ok.isEnabled());
		edit.nameEditor.setText("");
		assertFalse(ok.isEnabled());
	}

	@Test
	public void bothListStylesShowTheFolders()
	{
		makeWorkAndPlans();
		note("Memo", "\u25baWork");
		FoldersListFlat flat = Robolectric.buildActivity(FoldersListFlat.class, new Intent()).setup().get();
		// The flat style lists the fixed entries and the top-level folders.
		assertEquals(List.of("All notes", "Recycle bin", "Notes", "Work"), rows(flat));

		// The full style shows one level at a time: the current folder as a header with its own
		// note count, then its subfolders; the root holds no notes, since Memo is in Work.
		FoldersListFull full = Robolectric.buildActivity(FoldersListFull.class, new Intent()).setup().get();
		assertEquals(List.of("Notes (0)", "Work"), rows(full));
		// Position 1 is Work; selecting it starts an activity carrying that folder's path.
		full.onListItemSelected(1, 0);
		assertEquals("\u25baWork", shadowOf(full).getNextStartedActivity().getStringExtra("folder"));
		full.navigateTo("\u25baWork");
		// Inside Work the header counts Memo, and Plans is its only child.
		assertEquals(List.of("Work (1)", "Plans"), rows(full));
		full.upButton.performClick();
		assertEquals(List.of("Notes (0)", "Work"), rows(full));
	}

	@Test
	public void pickModeAnswersWithTheFolderAndTheCallersData()
	{
		makeWorkAndPlans();
		Uri noteUri = note("Memo", "\u25ba");
		// The note's uri rides along as data; hide_recycle_bin drops the "Recycle bin" row that
		// the plain flat list shows.
		Intent pick = new Intent(Intent.ACTION_PICK, noteUri).putExtra("hide_recycle_bin", true);
		FoldersListFlat flat = Robolectric.buildActivity(FoldersListFlat.class, pick).setup().get();
		assertEquals(List.of("All notes", "Notes", "Work"), rows(flat));
		// Position 2 of ["All notes", "Notes", "Work"] is Work.
		flat.listView.performItemClick(null, 2, flat.listView.getItemIdAtPosition(2));
		assertTrue(flat.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(flat).getResultCode());
		assertEquals("\u25baWork", shadowOf(flat).getResultIntent().getStringExtra("folder"));
		// The caller's data comes back unchanged in the result, next to the chosen folder path.
		assertEquals(noteUri, shadowOf(flat).getResultIntent().getData());
	}

	@Test
	public void deletingAFolderMovesItsNotesToTheTrash()
	{
		makeWorkAndPlans();
		Uri memo = note("Memo", "\u25baWork\u25baPlans");
		FoldersListFull full = Robolectric.buildActivity(FoldersListFull.class, new Intent()).setup().get();
		// Position 1 in the full list's root view is Work.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 1, 0);
		// The activity reads the target row from the item's menu info, which a bare RoboMenuItem
		// does not supply, hence the override.
		full.onContextItemSelected(new RoboMenuItem(R.string.delete)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return info;
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the deletion and the list refresh posted to the main looper finish before anything
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Both Work and its child Plans are gone; on failure the message lists the folders that
		// remain.
		assertTrue(folders().toString(), folders().stream().noneMatch(f -> f.startsWith("\u25baWork")));
		try (Cursor c = context.getContentResolver().query(memo, null, null, null, null))
		{
			c.moveToFirst();
			// Memo sat in Plans, below the deleted Work, so it ends up in the recycle bin rather
			// than being deleted.
			assertEquals(DBFolders.RECYCLE_BIN, c.getString(c.getColumnIndex(DBNotes.FOLDER)));
		}
		assertEquals(List.of("Notes (0)"), rows(full));
	}
}
