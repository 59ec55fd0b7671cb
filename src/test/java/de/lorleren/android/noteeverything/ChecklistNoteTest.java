/*
 * Robolectric tests that drive the checklist editors through their own input field, list rows,
 * context and options menus and dialogs, then read the stored items back through the content
 * provider. Each test that needs the editor sets the Pro flag in default preferences first;
 * without it the activity shows a hint and finishes in onCreate. newNote opens an editor with the
 * same ACTION_INSERT intent and folder extra for every test. The helpers add, tap and idOf find
 * rows by their item text and act on the first row with that text.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorleren.android.noteeverything.view.TouchInterceptor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Checklist notes and durable checklists, opened as the list's new-note intent opens
 * them, behind the Pro gate.
 */
@RunWith(RobolectricTestRunner.class)
public class ChecklistNoteTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();

	@Before
	public void setUp()
	{
		// WorkManager is set up as a test instance so that WorkManager calls made during the test
		// resolve, and migrated_to_storage_framework is preset to true so each test starts with
		// that flag already set.
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
	}

	private void becomePro()
	{
		// commit, unlike apply, writes synchronously, so an editor opened on the next line already
		// sees the flag.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isprsu", true).commit();
	}

	private <T extends EditChecklistNote> T newNote(Class<T> editor)
	{
		Intent intent = new Intent(Intent.ACTION_INSERT).setClass(context, editor).putExtra("folder", "\u25baHome");
		// setup runs the activity through create, start, resume and visible; idling the main
		// looper then runs whatever the editor posted while starting.
		T note = Robolectric.buildActivity(editor, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return note;
	}

	private static void add(EditChecklistNote note, String text)
	{
		// Items are added along the user's path, field text plus the add button, and checked later
		// only through the provider, not the field.
		note.inputField.setText(text);
		note.addButton.performClick();
	}

	private List<String> items(Uri noteUri, String where)
	{
		List<String> texts = new ArrayList<>();
		// Items live under the note's URI plus checklistitems; ordering by _id gives insertion
		// order, and each entry reads text:checked, for example eggs:1 once eggs is tapped.
		try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(noteUri, "checklistitems"), null, where, null, "_id ASC"))
		{
			while (c.moveToNext())
			{
				texts.add(c.getString(c.getColumnIndexOrThrow("item_text")) + ":" + c.getInt(c.getColumnIndexOrThrow("checked")));
			}
		}
		return texts;
	}

	/** Taps the row that shows the given text, on its checkbox side. */
	private static void tap(EditChecklistNote note, String text)
	{
		// Rows are matched by reading item_text from the adapter's cursor at each position, so the
		// adapter must reflect the latest inserts; a text that is not listed fails the test.
		ListView list = note.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Cursor c = (Cursor) list.getAdapter().getItem(i);
			if (text.equals(c.getString(c.getColumnIndexOrThrow("item_text"))))
			{
				// getView builds a fresh row for the position, and performItemClick passes it with
				// the adapter's row id, as a real tap on the row would.
				View row = list.getAdapter().getView(i, null, list);
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static long idOf(EditChecklistNote note, String text)
	{
		ListView list = note.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Cursor c = (Cursor) list.getAdapter().getItem(i);
			if (text.equals(c.getString(c.getColumnIndexOrThrow("item_text"))))
			{
				// The adapter's item id is the row id that the context menu info below carries.
				return list.getAdapter().getItemId(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A context menu item as the list hands it over for a long-pressed row. */
	private static RoboMenuItem contextItem(int id, long rowId)
	{
		// No target view is given and the position is 0, so only the row id identifies the item to
		// the editor's handler.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
		return new RoboMenuItem(id)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return info;
			}
		};
	}

	@Test
	public void checklistAddToggleEditDelete()
	{
		becomePro();
		EditChecklistNote note = newNote(EditChecklistNote.class);
		add(note, "milk");
		add(note, "eggs");
		add(note, "bread");
		assertEquals(List.of("milk:0", "eggs:0", "bread:0"), items(note.noteUri, null));
		// Idling lets the adapter pick up the three inserts before its row count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, note.listView.getAdapter().getCount());

		tap(note, "eggs");
		assertEquals(List.of("milk:0", "eggs:1", "bread:0"), items(note.noteUri, null));

		// Edit item opens EditChecklistItem on the row, which saves the new text.
		note.onContextItemSelected(contextItem(R.string.edit_item, idOf(note, "bread")));
		// The started intent is captured and reused to build the item editor, so whatever it
		// carries about the row reaches EditChecklistItem unchanged.
		Intent edit = shadowOf(note).getNextStartedActivity();
		assertEquals(EditChecklistItem.class.getName(), edit.getComponent().getClassName());
		EditChecklistItem item = Robolectric.buildActivity(EditChecklistItem.class, edit).setup().get();
		assertEquals("bread", item.itemText.getText().toString());
		item.itemText.setText("rye bread");
		item.findViewById(R.id.btn_save).performClick();
		assertTrue(item.isFinishing());

		note.onContextItemSelected(contextItem(R.string.delete_item, idOf(note, "milk")));
		// Ordered by _id, rye bread still comes last: the edit changed the existing row's text
		// instead of adding a new row, and its checked value stayed 0.
		assertEquals(List.of("eggs:1", "rye bread:0"), items(note.noteUri, null));
	}

	/** Typing in the input field selects the first item that starts with the typed text, case ignored. */
	@Test
	public void typingSelectsTheFirstItemStartingWithIt()
	{
		becomePro();
		EditChecklistNote note = newNote(EditChecklistNote.class);
		add(note, "apples");
		add(note, "milk");
		add(note, "bread");
		shadowOf(Looper.getMainLooper()).idle();
		// Setting the text fires the field's listener at once; BR matches bread despite the case
		// difference, while apples and milk do not start with it.
		note.inputField.setText("BR");
		Cursor selected = (Cursor) note.listView.getItemAtPosition(note.listView.getSelectedItemPosition());
		assertEquals("bread", selected.getString(selected.getColumnIndexOrThrow("item_text")));
	}

	/** In the custom sort order a row dragged from the top and dropped at the last slot goes after the others. */
	@Test
	public void draggingAnItemStoresTheNewOrder()
	{
		becomePro();
		// The sort order preference is stored as a string, so the custom order is written as the
		// string 10.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("checklist_sortorder", "10").commit();
		EditChecklistNote note = newNote(EditChecklistNote.class);
		add(note, "milk");
		add(note, "eggs");
		add(note, "bread");
		shadowOf(Looper.getMainLooper()).idle();
		TouchInterceptor list = (TouchInterceptor) note.listView;
		// What a drag leaves when the finger lifts: the floating row, where it came from and the slot it is over.
		list.dragView = new ImageView(note);
		// The floating view is attached to the activity's window, as a live drag would have it,
		// before the drop is simulated.
		note.getWindowManager().addView(list.dragView, new WindowManager.LayoutParams());
		list.itemHeight = 50;
		list.dragPosition = 0;
		// With these fields set, the ACTION_UP below completes the drop; the expected order shows
		// milk, added first, moved behind eggs and bread.
		list.srcPosition = 2;
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		List<String> order = new ArrayList<>();
		// Reading by sort_order ASC rather than _id shows the order the drop stored, not the
		// insertion order.
		try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(note.noteUri, "checklistitems"), null, null, null, "sort_order ASC"))
		{
			while (c.moveToNext())
				order.add(c.getString(c.getColumnIndexOrThrow("item_text")));
		}
		assertEquals(List.of("eggs", "bread", "milk"), order);
	}

	@Test
	public void durableChecklistCyclesStatesAndFiltersByTab()
	{
		becomePro();
		EditDurableChecklistNote note = newNote(EditDurableChecklistNote.class);
		add(note, "milk");
		add(note, "eggs");
		note.selectTab(note.tabAll);

		// A durable item cycles through states: the first tap stores 1 for milk, the second -1;
		// the All tab is selected again between taps so milk stays listed whatever its state.
		tap(note, "milk");
		assertEquals(List.of("milk:1", "eggs:0"), items(note.noteUri, null));
		note.selectTab(note.tabAll);
		tap(note, "milk");
		assertEquals(List.of("milk:-1", "eggs:0"), items(note.noteUri, null));

		// The tabs filter on checked: with milk at -1 and eggs at 0, tab index 1 lists one row,
		// the done tab none and All both.
		note.tabOpen.performClick();
		assertEquals(1, note.getSelectedTab());
		assertEquals(1, note.listView.getAdapter().getCount());
		note.tabDone.performClick();
		assertEquals(0, note.listView.getAdapter().getCount());
		note.tabAll.performClick();
		assertEquals(2, note.listView.getAdapter().getCount());

		// Set all: on the All tab, "mark done" sets every item done.
		AlertDialog dialog = (AlertDialog) note.onCreateDialog(3);
		dialog.show();
		note.onPrepareDialog(3, dialog);
		ListView choices = dialog.getListView();
		int done = -1;
		for (int i = 0; i < choices.getAdapter().getCount(); i++)
		{
			if (note.getString(R.string.general_mark_done).equals(choices.getAdapter().getItem(i))) done = i;
		}
		// Clicking that index runs the dialog's item listener; after idling, both rows read 1,
		// milk included although it was -1.
		choices.performItemClick(null, done, done);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("milk:1", "eggs:1"), items(note.noteUri, null));
	}

	/** In portrait without always_show_addbox the All tab hides the field; the menu's Add item shows it and adds. */
	@Test
	public void addItemMenuShowsTheFieldOnTheAllTab()
	{
		becomePro();
		EditDurableChecklistNote note = newNote(EditDurableChecklistNote.class);
		note.selectTab(note.tabAll);
		// GONE means the field takes no space at all until the Add item menu entry shows it.
		assertEquals(View.GONE, note.inputField.getVisibility());
		note.onOptionsItemSelected(new RoboMenuItem(R.string.add_item));
		// isShown is true only when the view and every ancestor are visible, so this checks the
		// whole add box, not just the two views.
		assertTrue(note.inputField.isShown() && note.addButton.isShown());
		add(note, "milk");
		assertEquals(List.of("milk:0"), items(note.noteUri, null));
	}

	@Test
	public void freeUserGetsTheProHint()
	{
		// An activity that finishes in onCreate goes no further.
		Intent intent = new Intent(Intent.ACTION_INSERT).setClass(context, EditChecklistNote.class).putExtra("folder", "\u25baHome");
		// becomePro is not called, so the Pro flag stays unset; the hint is the latest dialog
		// Robolectric recorded.
		EditChecklistNote note = Robolectric.buildActivity(EditChecklistNote.class, intent).create().get();
		assertTrue(note.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
