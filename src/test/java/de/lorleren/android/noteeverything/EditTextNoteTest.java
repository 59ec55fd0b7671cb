/*
 * Robolectric tests that open EditTextNote with the intents the app sends, change its fields and
 * trigger its actions, then check the stored note columns through the provider. Notes are inserted
 * directly with title, body, type and folder, opened with ACTION_EDIT, and left through leave,
 * which finishes the editor and runs pause, stop and destroy so whatever it does on leaving takes
 * place before columns are read. Dialogs are answered by tapping their positive button and idling
 * the main looper, where their listeners run. Several tests reach actions through the editor's
 * action fields and check the dialog each one opens.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.NotesProviderContract;

/**
 * The text note editor: write, edit, discard and delete, shared text, find and replace,
 * encryption up to the hidden cipher, rename and convert to a checklist.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTextNoteTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();

	@Before
	public void setUp()
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
	}

	private Uri note(String title, String body)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("body", body);
		values.put("type", 0);
		values.put("folder", "\u25baHome");
		return context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
	}

	private ActivityController<EditTextNote> open(Intent intent)
	{
		// setClass changes and returns the given intent, so every intent passed in is addressed to
		// EditTextNote.
		ActivityController<EditTextNote> controller = Robolectric.buildActivity(EditTextNote.class, intent.setClass(context, EditTextNote.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private ActivityController<EditTextNote> edit(Uri uri)
	{
		return open(new Intent(Intent.ACTION_EDIT, uri));
	}

	/** Leaves the editor the way Back does. */
	private static void leave(ActivityController<EditTextNote> controller)
	{
		// finish is called before pause, as Back does, so isFinishing is already true through
		// pause, stop and destroy.
		controller.get().finish();
		controller.pause().stop().destroy();
	}

	private String column(Uri uri, String column)
	{
		try (Cursor c = context.getContentResolver().query(uri, null, null, null, null))
		{
			// A URI with no row fails the test here rather than returning null.
			assertTrue(c.moveToFirst());
			return c.getString(c.getColumnIndexOrThrow(column));
		}
	}

	private static AlertDialog latestDialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the dialog's positive button; the dialog runs its listener from the main looper. */
	private static void confirm(AlertDialog dialog)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The password dialog as Activity.showDialog makes it. Robolectric's showDialog prepares a
	 * dialog before its views exist, so the test shows the one onCreateDialog builds.
	 */
	private static AlertDialog passwordDialog(EditTextNote editor, String password, String repeated)
	{
		// recipient_addr and recipient_carrier are the two password fields of this layout: the
		// password and its repetition.
		AlertDialog dialog = (AlertDialog) editor.onCreateDialog(0);
		dialog.show();
		((EditText) dialog.findViewById(R.id.recipient_addr)).setText(password);
		((EditText) dialog.findViewById(R.id.recipient_carrier)).setText(repeated);
		return dialog;
	}

	@Test
	public void aNewNoteIsSavedOnLeavingWithItsFirstLineAsTitleAndReopensWithItsBody()
	{
		// The intent the list's new-note dialog starts (NotesListTest).
		ActivityController<EditTextNote> controller = open(new Intent(Intent.ACTION_INSERT).putExtra("folder", "\u25baHome"));
		// noteUri is already set right after opening, before any text is typed, and the same URI
		// is reopened below.
		Uri uri = controller.get().noteUri;
		controller.get().bodyEditor.setText("Shopping\nmilk, eggs");
		leave(controller);

		assertEquals("Shopping", column(uri, "title"));
		assertEquals("Shopping\nmilk, eggs", column(uri, "body"));
		assertEquals("\u25baHome", column(uri, "folder"));
		EditTextNote reopened = edit(uri).get();
		assertEquals("Shopping\nmilk, eggs", reopened.bodyEditor.getText().toString());
		assertEquals("Shopping", reopened.titleEditor.getText().toString());
	}

	@Test
	public void editingUpdatesTheNoteAndDiscardPutsTheOriginalBack()
	{
		Uri uri = note("Shopping", "milk");
		ActivityController<EditTextNote> controller = edit(uri);
		controller.get().bodyEditor.setText("milk, eggs");
		leave(controller);
		assertEquals("milk, eggs", column(uri, "body"));

		controller = edit(uri);
		EditTextNote editor = controller.get();
		editor.bodyEditor.setText("nothing");
		editor.titleEditor.setText("Other");
		// This action opens a confirmation; confirming finishes the editor without writing the new
		// title and body, so the row keeps Shopping and milk, eggs from the first edit.
		editor.shareAction.performAction();
		confirm(latestDialog());
		assertTrue(editor.isFinishing());
		controller.pause().stop().destroy();
		assertEquals("milk, eggs", column(uri, "body"));
		assertEquals("Shopping", column(uri, "title"));
	}

	@Test
	public void anEmptyNewNoteGoesAndDeleteMovesANoteToTheTrash()
	{
		ActivityController<EditTextNote> controller = open(new Intent(Intent.ACTION_INSERT).putExtra("folder", "\u25baHome"));
		Uri empty = controller.get().noteUri;
		// With the title emptied, leaving moves the new note from the Home folder value to the
		// trash folder value.
		controller.get().titleEditor.setText("");
		leave(controller);
		assertEquals("\u25bc", column(empty, "folder"));

		Uri uri = note("Shopping", "milk");
		controller = edit(uri);
		// The action held in copyAction opens the delete confirmation; confirming finishes the
		// editor and moves the note to the same trash folder value.
		controller.get().copyAction.performAction();
		confirm(latestDialog());
		assertTrue(controller.get().isFinishing());
		assertEquals("\u25bc", column(uri, "folder"));
	}

	@Test
	public void sharedTextBecomesANote()
	{
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "Link").putExtra(Intent.EXTRA_TEXT, "https://example.org");
		ActivityController<EditTextNote> controller = open(send);
		Uri uri = controller.get().noteUri;
		// Once the note exists the editor's intent action reads ACTION_EDIT; on leaving, the
		// subject is stored as title and the extra text as body.
		assertEquals(Intent.ACTION_EDIT, controller.get().getIntent().getAction());
		leave(controller);
		assertEquals("Link", column(uri, "title"));
		assertEquals("https://example.org", column(uri, "body"));
	}

	@Test
	public void findMarksTheMatchAndReplaceChangesIt()
	{
		Uri uri = note("Shopping", "milk, eggs, more eggs");
		ActivityController<EditTextNote> controller = edit(uri);
		EditTextNote editor = controller.get();
		// showFindPanel assigns the panel again, as the later uses of findReplacePanel show.
		editor.findReplacePanel = null;
		editor.showFindPanel("eggs");
		assertEquals(2, editor.bodyEditor.getSearchMatchCount());
		// In milk, eggs, more eggs the first eggs starts at index 6 and ends before 10; the second
		// is the other of the two counted matches.
		assertEquals(6, editor.bodyEditor.getSelectionStart());
		assertEquals(10, editor.bodyEditor.getSelectionEnd());

		((EditText) editor.findReplacePanel.replaceText).setText("butter");
		// Replace changes only the selected match, so the second eggs is still there for Replace
		// all.
		editor.findReplacePanel.replaceButton.performClick();
		assertEquals("milk, butter, more eggs", editor.bodyEditor.getText().toString());
		// Replace all asks first.
		editor.findReplacePanel.replaceAllButton.performClick();
		confirm(latestDialog());
		assertEquals("milk, butter, more butter", editor.bodyEditor.getText().toString());
		leave(controller);
		assertEquals("milk, butter, more butter", column(uri, "body"));
	}

	@Test
	public void encryptingRunsUpToTheHiddenCipherAndKeepsTheTextPlain()
	{
		Uri uri = note("Secret", "pin 1234");
		EditTextNote editor = edit(uri).get();
		// The encrypt action asks for the password (dialog 0), typed twice.
		assertEquals(2131755281, editor.deleteAction.getId());
		confirm(passwordDialog(editor, "pw", "other"));
		assertFalse("a mismatch sets nothing", editor.encrypted);
		confirm(passwordDialog(editor, "pw", "pw"));
		assertTrue(editor.encrypted);
		// CryptoCodes' algorithm names are hidden: no key factory is found, and saving fails there.
		assertThrows(NullPointerException.class, editor::saveNote);
		// Because saving threw before writing, the row keeps the plain body and its encrypted
		// column is not 1.
		assertEquals("pin 1234", column(uri, "body"));
		assertFalse("1".equals(column(uri, "encrypted")));
	}

	@Test
	public void editTitleRenamesTheNote()
	{
		Uri uri = note("Shopping", "milk");
		// EditTitle is built directly with an ACTION_EDIT intent on the note; OK stores the typed
		// title and finishes.
		ActivityController<EditTitle> controller = Robolectric.buildActivity(EditTitle.class, new Intent(Intent.ACTION_EDIT, uri)).setup();
		EditTitle screen = controller.get();
		assertEquals("Shopping", screen.titleEdit.getText().toString());
		screen.titleEdit.setText("Groceries");
		((Button) screen.findViewById(R.id.okButton)).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("Groceries", column(uri, "title"));
	}

	@Test
	public void convertToChecklistMakesAnItemOfEachLine()
	{
		// The body holds an empty line and a line marked [X] with extra spaces: three items
		// result, the empty line adds none, and eggs is stored checked with the marker and spaces
		// gone.
		Uri uri = note("Shopping", "milk\n\n[X]  eggs\nbread");
		ActivityController<EditTextNote> controller = edit(uri);
		EditTextNote editor = controller.get();
		// Dialog 4 is shown while the user is not yet Pro, then removed so the next request builds
		// it again instead of reusing the cached one.
		editor.showDialog(4);
		// Checklist and durable checklist need Pro: a free user gets no entry.
		assertEquals(0, latestDialog().getListView().getCount());
		editor.removeDialog(4);
		// The test's own call makes the user Pro.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isprsu", true).commit();
		editor.checklistAction.performAction();
		AlertDialog dialog = latestDialog();
		assertEquals(2, dialog.getListView().getCount());
		// The first entry converts the note: its type column becomes 4 and each nonempty line
		// becomes a checklist item.
		dialog.getListView().performItemClick(null, 0, 0);
		assertEquals("4", column(uri, "type"));
		try (Cursor items = context.getContentResolver().query(Uri.withAppendedPath(uri, "checklistitems"), null, null, null, "_id"))
		{
			assertEquals(3, items.getCount());
			items.moveToFirst();
			assertEquals("milk", items.getString(items.getColumnIndexOrThrow("item_text")));
			items.moveToNext();
			assertEquals("eggs", items.getString(items.getColumnIndexOrThrow("item_text")));
			assertEquals(1, items.getInt(items.getColumnIndexOrThrow("checked")));
		}
		// After converting, the editor starts an edit of the same URI and finishes itself.
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, next.getAction());
		assertEquals(uri, next.getData());
		assertTrue(editor.isFinishing());
	}
}
