package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.lorleren.android.noteeverything.provider.DBFolders;
import de.lorleren.android.noteeverything.provider.WidgetMapping;
import de.lorleren.android.noteeverything.util.PinShortcutSupport;
import de.lorleren.android.noteeverything.widget.NoteWidget;
import de.lorleren.android.noteeverything.widget.NoteWidgetConfig;
import de.lorleren.android.noteeverything.widget.QuickNoteConfig;
import de.lorleren.android.noteeverything.widget.QuickNoteWidget;
import unnamed.NotesProviderContract;

/** The note widget, the quick-note widget and the launcher shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
	/**
	 * Every controller built by open(), in order, so closeScreens can shut each one down after the
	 * test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp()
	{
		// Initialised before any screen or widget runs, so work the app enqueues goes to the
		// test's WorkManager.
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// Written with commit() rather than apply(), so the flag is stored before any screen reads
		// the preferences.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
		ContentValues work = new ContentValues();
		// The folder's stored value; pickFolder matches its row by the shown title "Work", while
		// the tests assert this full string as the picked folder.
		work.put("folder", "\u25baWork");
		context.getContentResolver().insert(DBFolders.CONTENT_URI, work);
	}

	/** Closes the screens and lets Compose finish its queued work (see NotesListTest). */
	@After
	public void closeScreens()
	{
		TestHost.closeScreens(opened);
	}

	/**
	 * Sets the intent's component to type and runs the activity through setup(). It then drains
	 * the main looper so posted work, such as Compose layout, has run before the test reads the
	 * screen. The controller is recorded for closeScreens.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent)
	{
		ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(context, type)).setup();
		opened.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * Inserts a note of the given type into the Work folder through the provider. The returned URI
	 * ends in the new row's id, which the pinned shortcut's id is checked against later.
	 */
	private Uri note(String title, int type)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("type", type);
		values.put("folder", "\u25baWork");
		return context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
	}

	/** The caller's request answered by the screen it started, which the test drives. */
	private static void answer(Activity caller, ShadowActivity.IntentForResult request, Activity callee)
	{
		// The callee must already have finished with its result set; its shadow's result code and
		// intent are then delivered to the caller as Android would, matched by the original
		// request intent.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Picks the note with this title in the notes list the caller started for a shortcut. */
	private void pickNote(Activity caller, String title)
	{
		// Takes the oldest pending startActivityForResult request and removes it, so each pick
		// answers one request in order.
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		// A copy, so open() setting its class leaves the recorded request intent as it was.
		NotesList list = open(NotesList.class, new Intent(request.intent));
		ComposeScreens.click(ComposeScreens.waitFor(list, title));
		answer(caller, request, list);
	}

	/** Picks the folder of this name in the folder list the caller started. */
	private void pickFolder(Activity caller, String name)
	{
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		// The request names FoldersList, yet the test opens FoldersListFlat with the same intent;
		// this check pins which screen the caller asked for.
		assertEquals(FoldersList.class.getName(), request.intent.getComponent().getClassName());
		FoldersListFlat folders = open(FoldersListFlat.class, new Intent(request.intent));
		// Each row's view is built from the adapter to read its title, and the row whose title
		// equals name is clicked. That click must set the result and finish the screen. If no row
		// matches, nothing is clicked and answer's isFinishing check fails.
		ListAdapter rows = folders.listView.getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (name.equals(((TextView) rows.getView(i, null, folders.listView).findViewById(R.id.tvFolderTitle)).getText().toString()))
				folders.listView.performItemClick(null, i, rows.getItemId(i));
		answer(caller, request, folders);
	}

	private String text(int widgetId, int viewId)
	{
		// Reads one view from the RemoteViews that Robolectric last applied for this widget, so it
		// reflects the widget's latest update.
		return ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	@Test
	public void noteWidgetShowsThePickedNoteFollowsItsEditsAndForgetsItWhenDeleted()
	{
		// Type 4 is the note type given checklist items; three items with checked values 0, 1, 0
		// are added under the note's checklistitems path.
		Uri list = note("Groceries", 4);
		for (int checked : new int[] {0, 1, 0})
		{
			ContentValues item = new ContentValues();
			item.put("item_text", "item");
			item.put("checked", checked);
			context.getContentResolver().insert(Uri.withAppendedPath(list, "checklistitems"), item);
		}
		// Before configuration the widget shows the "no note" string.
		int widgetId = shadowOf(widgets).createWidget(NoteWidget.class, R.layout.widget_display);
		assertEquals(context.getString(R.string.widget_display_no_note), text(widgetId, R.id.note_title));

		NoteWidgetConfig config = open(NoteWidgetConfig.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		// Picking the note must finish the config screen with RESULT_OK and update the widget at
		// once. The items' checked values 0, 1, 0 yield the progress text "2".
		pickNote(config, "Groceries");
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals("Groceries", text(widgetId, R.id.note_title));
		assertEquals("2", text(widgetId, R.id.checklist_progress));

		ContentValues title = new ContentValues();
		title.put("title", "Market");
		// Only the provider update happens here, with no widget refresh from the test, so the
		// widget must follow the note's change by itself.
		context.getContentResolver().update(list, title, null, null);
		assertEquals("Market", text(widgetId, R.id.note_title));

		// Delivers the delete broadcast straight to the widget's provider; the mapping table must
		// then hold no row for any widget.
		shadowOf(widgets).getAppWidgetProviderFor(widgetId).onReceive(context,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		try (Cursor mapping = context.getContentResolver().query(WidgetMapping.CONTENT_URI, null, null, null, null))
		{
			assertEquals(0, mapping.getCount());
		}
	}

	/**
	 * A PendingIntent keeps a copy of its intent, as on a device; Robolectric's keeps the caller's
	 * object, which QuickNoteHelper goes on to change for the next button.
	 */
	@Implements(PendingIntent.class)
	public static class CopyingPendingIntent extends ShadowPendingIntent
	{
		/**
		 * Copies the intent before passing it to Robolectric's getActivity, so each PendingIntent
		 * keeps the extras the caller had when creating it, even if the caller later changes its
		 * Intent object.
		 */
		@Implementation
		protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags)
		{
			return ShadowPendingIntent.getActivity(context, requestCode, new Intent(intent), flags);
		}
	}

	@Test
	@Config(shadows = CopyingPendingIntent.class)
	public void quickNoteWidgetOpensANewTextNoteInTheConfiguredFolder()
	{
		int widgetId = shadowOf(widgets).createWidget(QuickNoteWidget.class, R.layout.widget_quicknote);
		QuickNoteConfig config = open(QuickNoteConfig.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		pickFolder(config, "Work");
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

		// Clicking btnOK in the widget's RemoteViews fires its PendingIntent, which starts from
		// the application context; the start is therefore read from the application's shadow.
		shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.btnOK).performClick();
		Intent started = shadowOf((android.app.Application) context).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, started.getAction());
		assertEquals(EditTextNote.class.getName(), started.getComponent().getClassName());
		// Opening the editor with the ACTION_INSERT intent creates the note, and its row must name
		// the configured folder.
		EditTextNote editor = open(EditTextNote.class, started);
		try (Cursor c = context.getContentResolver().query(editor.noteUri, null, null, null, null))
		{
			assertTrue(c.moveToFirst());
			assertEquals("\u25baWork", c.getString(c.getColumnIndexOrThrow("folder")));
		}
	}

	@Test
	public void shortcutsOpenANewNoteOfTheChosenTypeOrThePickedNoteAndTheEditorPinsOne()
	{
		// A new paint note in Work: the third entry of the free user's four.
		GetNewNoteShortcuts types = open(GetNewNoteShortcuts.class, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		// The list holds four entries; position 2, clicked with id 2, is the paint note.
		assertEquals(4, types.listView.getCount());
		assertEquals(context.getString(R.string.new_paintnote), types.listView.getItemAtPosition(2));
		types.listView.performItemClick(null, 2, 2);
		pickFolder(types, "Work");
		// After the folder pick the screen finishes with a result that names the shortcut and
		// carries the intent the launcher will start.
		assertTrue(types.isFinishing());
		Intent made = shadowOf(types).getResultIntent();
		assertEquals(context.getString(R.string.new_paintnote), made.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = made.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_INSERT, opens.getAction());
		assertEquals(EditPaintNote.class.getName(), opens.getComponent().getClassName());
		assertEquals("\u25baWork", opens.getStringExtra("folder"));

		// The launcher's other entry makes it at once, with no folder.
		GetHomeShortcuts home = open(GetHomeShortcuts.class, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		// Position 2 is the paint note here too; the result is set on the click without a folder
		// pick.
		home.listView.performItemClick(null, 2, 2);
		opens = shadowOf(home).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(EditPaintNote.class.getName(), opens.getComponent().getClassName());

		// A shortcut to a note: GetNoteShortcuts hands the request to the notes list.
		Uri ideas = note("Ideas", 0);
		// GetNoteShortcuts finishes at once and starts NotesList with
		// FLAG_ACTIVITY_FORWARD_RESULT, so the list's result goes to whoever started
		// GetNoteShortcuts.
		GetNoteShortcuts forward = open(GetNoteShortcuts.class, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		assertTrue(forward.isFinishing());
		Intent toList = shadowOf(forward).getNextStartedActivity();
		assertTrue((toList.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		NotesList list = open(NotesList.class, toList);
		ComposeScreens.click(ComposeScreens.waitFor(list, "Ideas"));
		// Clicking the note sets a result whose shortcut intent edits that note's URI.
		opens = shadowOf(list).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_EDIT, opens.getAction());
		assertEquals(ideas, opens.getData());

		// The editor's menu offers the pin once the launcher's support is known, and pins the note.
		EditTextNote editor = open(EditTextNote.class, new Intent(Intent.ACTION_EDIT, ideas));
		// getCached() stays null until the pin support check has finished. The loop advances the
		// main looper's clock 50 ms at a time for up to 10 seconds of wall time, then drains it
		// once more.
		for (long end = System.currentTimeMillis() + 10000; PinShortcutSupport.getCached() == null && System.currentTimeMillis() < end; )
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		shadowOf(Looper.getMainLooper()).idle();
		// A fresh RoboMenu filled by the editor's own onCreateOptionsMenu; the pin item is looked
		// up with R.string.create_shortcut as its item id.
		RoboMenu menu = new RoboMenu(editor);
		editor.onCreateOptionsMenu(menu);
		MenuItem pin = menu.findItem(R.string.create_shortcut);
		assertNotNull(pin);
		editor.onOptionsItemSelected(pin);
		// Each pinned shortcut becomes "id label". Exactly one must exist, its id "note_" plus the
		// note's row id and its label "Ideas".
		List<String> pinned = new ArrayList<>();
		for (android.content.pm.ShortcutInfo shortcut : context.getSystemService(ShortcutManager.class).getPinnedShortcuts())
			pinned.add(shortcut.getId() + " " + shortcut.getShortLabel());
		assertEquals(List.of("note_" + ideas.getLastPathSegment() + " Ideas"), pinned);
		// Pinning leaves the editor open.
		assertFalse(editor.isFinishing());
	}

	@Test
	public void aVoiceShortcutAsksWhetherToRecordAtOnce()
	{
		GetNewNoteShortcuts types = open(GetNewNoteShortcuts.class, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		// Position 3 is the fourth entry. After the folder pick the screen stays open and shows a
		// dialog instead of finishing.
		types.listView.performItemClick(null, 3, 3);
		pickFolder(types, "Work");
		assertFalse(types.isFinishing());
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive answer is handled on the main looper. After the idle, the result's intent
		// starts RecordVoiceNote with instant_start_record set to true.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opens = shadowOf(types).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("de.lorleren.android.noteeverything.RecordVoiceNote", opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("instant_start_record", false));
	}

	@Test
	public void theListsMenuPinsANewNoteShortcut()
	{
		NotesList list = open(NotesList.class, new Intent());
		// Opens a list dialog of note types; the click below picks position 2.
		shadowOf(list).clickMenuItem(R.string.create_shortcut_to);
		// The third entry is the paint note.
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
		pickFolder(list, "Work");
		// Unlike the launcher flows, the list screen stays open and pins the shortcut itself.
		assertFalse(list.isFinishing());
		List<android.content.pm.ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(1, pinned.size());
		// The id joins "new_note_", the picked position 2 and the stored folder value.
		assertEquals("new_note_2_\u25baWork", pinned.get(0).getId());
		assertEquals("\u25baWork", pinned.get(0).getIntent().getStringExtra("folder"));
	}
}
