/*
 * Covers the note editors' print and send actions and the Flutter channel of the printing
 * activity. Notes and checklist items are inserted through the content provider. A free user's
 * print shows the Pro dialog and starts nothing; with "isprsu" set, it starts PrintingActivity
 * with the note's URI. The call helper sends a MethodCall over the activity engine's messenger and
 * captures the reply, so the test plays the Dart side for getPrintData, getPageTitle, share,
 * onPrinted and close. Each choice in the send dialog is clicked in turn, and its intent or the
 * clipboard is checked.
 */
package de.lorleren.android.noteeverything.ui.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.NoPlayStore;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.DBChecklistItem;
import unnamed.NotesProviderContract;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Sending and printing a note: the editor's send dialog; print, behind the Pro gate, and the print screen's channel. */
@RunWith(RobolectricTestRunner.class)
public class PrintAndSendTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();

	@Before
	public void setUp()
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// Marks the storage migration done before any editor or list starts.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
	}

	private Uri note(int type, String title, String body)
	{
		// Inserts a note with the given type in folder ►Home; the returned provider URI later
		// becomes the editor's data.
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("body", body);
		values.put("type", type);
		values.put("folder", "\u25baHome");
		return context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
	}

	private Uri checklist(String title, String... items)
	{
		// The note row is inserted with type 4 and an empty body, and each item is inserted under
		// DBChecklistItem's URI for that note.
		Uri uri = note(4, title, "");
		for (int i = 0; i < items.length; i++) {
			ContentValues item = new ContentValues();
			item.put("item_text", items[i]);
			// Only the first item is checked, and sort_order follows argument order, so ("milk",
			// "eggs") stores milk checked at 0 and eggs unchecked at 1.
			item.put("checked", i == 0 ? 1 : 0);
			item.put("sort_order", i);
			context.getContentResolver().insert(DBChecklistItem.getContentUri(uri), item);
		}
		return uri;
	}

	/** The answer of one call on the print screen's channel, as the Dart side gets it. */
	private static Object call(PrintingActivity activity, String method)
	{
		// A one-element array carries the reply out of the anonymous callback; it is read right
		// after call returns, so if no reply has arrived by then, null is returned.
		Object[] answer = new Object[1];
		activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().call(activity.channel, new MethodCall(method, null), new MethodChannel.Result() {
			@Override
			public void success(Object result)
			{
				answer[0] = result;
			}

			@Override
			public void error(String errorCode, String errorMessage, Object errorDetails)
			{
				// Errors and unhandled methods become fixed strings, so tests can assert on them
				// alongside success values.
				answer[0] = "error";
			}

			@Override
			public void notImplemented()
			{
				answer[0] = "notImplemented";
			}
		});
		return answer[0];
	}

	@Test
	public void printingAChecklistSendsItsTitleAndItemsAndFinishesWhenPrinted()
	{
		// A free user's print (action type 3) shows the Pro hint and no print screen.
		Uri memo = note(0, "Memo", "call");
		EditTextNote free = Robolectric.buildActivity(EditTextNote.class, new Intent(Intent.ACTION_EDIT, memo).setClass(context, EditTextNote.class)).setup().get();
		free.reminderAction.performAction();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertNull(shadowOf(free).getNextStartedActivity());

		// Setting "isprsu" makes the user Pro for the second editor.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isprsu", true).commit();
		Uri uri = checklist("Shopping", "milk", "eggs");
		EditChecklistNote editor = Robolectric.buildActivity(EditChecklistNote.class, new Intent(Intent.ACTION_EDIT, uri).setClass(context, EditChecklistNote.class)).setup().get();
		editor.reminderAction.performAction();
		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(PrintingActivity.class.getName(), started.getComponent().getClassName());
		// The started intent carries the checklist's URI as its data.
		assertEquals(uri, started.getData());

		PrintingActivity printing = Robolectric.buildActivity(PrintingActivity.class, started).setup().get();
		// getPrintData answers a map holding the title and listItems, with each item given as its
		// text and a status of 1 for checked or 0 for unchecked.
		Map<?, ?> data = (Map<?, ?>) call(printing, "getPrintData");
		assertEquals("Shopping", data.get("title"));
		// in the checklist's sort order: by text
		assertEquals(List.of(Map.of("text", "eggs", "status", 0), Map.of("text", "milk", "status", 1)), data.get("listItems"));
		assertEquals(context.getString(R.string.menu_noteitem_print), call(printing, "getPageTitle"));
		// share has no handler on this channel, so the answer is notImplemented.
		assertEquals("notImplemented", call(printing, "share"));
		call(printing, "onPrinted");
		assertTrue(printing.isFinishing());

		// A second activity built from the same intent shows that close finishes it as well.
		PrintingActivity closed = Robolectric.buildActivity(PrintingActivity.class, started).setup().get();
		call(closed, "close");
		assertTrue(closed.isFinishing());
	}

	@Test
	public void aNoteThatIsGoneAnswersAnErrorAndFinishes()
	{
		Uri uri = checklist("Gone");
		context.getContentResolver().delete(uri, null, null);
		context.getContentResolver().delete(uri, null, null);
		PrintingActivity printing = Robolectric.buildActivity(PrintingActivity.class, new Intent().setData(uri)).setup().get();
		// With no note behind the URI, getPrintData answers an error and the activity finishes.
		assertEquals("error", call(printing, "getPrintData"));
		assertTrue(printing.isFinishing());
	}

	@Test
	public void sendingATextNoteSharesCopiesOrPutsItIntoTheCalendar()
	{
		Uri uri = note(0, "Shopping", "milk");
		EditTextNote editor = Robolectric.buildActivity(EditTextNote.class, new Intent(Intent.ACTION_EDIT, uri).setClass(context, EditTextNote.class)).setup().get();
		// A calendar app with its event editor.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.calendar", "com.android.calendar.EditEvent"));

		// Action type 2 is send: its dialog offers share, PDF, calendar and clipboard.
		editor.moveAction.performAction();
		// The four choices must appear in this order; position 1, the PDF choice, is not clicked
		// in this test.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView choices = dialog.getListView();
		assertEquals(List.of("Send\u2026", "As PDF", "To calendar", "Copy to clipboard"),
				List.of(choices.getItemAtPosition(0), choices.getItemAtPosition(1), choices.getItemAtPosition(2), choices.getItemAtPosition(3)));

		// Position 0 starts ACTION_SEND with the title as subject and the body as text; the idle
		// lets the click handler run.
		choices.performItemClick(choices, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Shopping", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("milk", share.getStringExtra(Intent.EXTRA_TEXT));

		// The dialog is opened again for each choice, and the newest one is fetched.
		editor.moveAction.performAction();
		choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Position 2 starts the registered EditEvent activity, with the title and body as the
		// event's title and description.
		choices.performItemClick(choices, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent event = shadowOf(editor).getNextStartedActivity();
		assertEquals("com.android.calendar.EditEvent", event.getComponent().getClassName());
		assertEquals("Shopping", event.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("milk", event.getStringExtra(CalendarContract.Events.DESCRIPTION));

		editor.moveAction.performAction();
		choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Position 3 puts only the body, not the title, on the clipboard.
		choices.performItemClick(choices, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("milk", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
	}
}
