/*
 * Drives the settings screens under Robolectric: it opens PreferencesActivity from the notes
 * list's menu or by deeplink intent, clicks preferences and dialog buttons, and checks both what
 * the screens show and what changes in other screens and in the notes provider. Every activity
 * controller a test builds goes into the opened list, so the @After method can close them all and
 * reset the night mode, which is process-wide. Tests that need Pro features write the subscription
 * flag themselves before opening a screen. The main looper is idled after clicks so that fragment
 * transactions, dialogs and loaders deliver before the assertions run.
 */
package de.lorleren.android.noteeverything.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.loader.app.LoaderManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import de.lorleren.android.noteeverything.NoPlayStore;
import de.lorleren.android.noteeverything.TestHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.TitleBarConfig;
import de.lorleren.android.noteeverything.ui.billing.BillingActivity;
import de.lorleren.android.noteeverything.ui.changelog.ChangelogActivity;
import de.lorleren.android.noteeverything.ui.noteslist.compose.NoteItem;
import de.lorleren.android.noteeverything.ui.noteslist.compose.NotesListBridge;
import de.lorleren.android.noteeverything.util.DeviceId;
import kotlinx.coroutines.flow.MutableStateFlow;
import unnamed.ColumnLabels;
import unnamed.NotesProviderContract;
import unnamed.PreferencesHelper;

/** Settings from the notes list's menu, and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	/**
	 * Application context shared by all helpers; the default preferences written through it are
	 * the ones the tests expect the screens to pick up.
	 */
	private final Context context = ApplicationProvider.getApplicationContext();
	/**
	 * Collects the controllers built during a test so that closeScreens can tear them down in one
	 * place.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp()
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// Runs before each test, so every screen starts with migrated_to_storage_framework set to
		// true.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
	}

	@After
	public void closeScreens()
	{
		TestHost.closeScreens(opened);
		// AppCompatDelegate's night mode is static, so without this reset the dark theme chosen in
		// darkThemeAppliesToTheNextScreen would carry over into later tests.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
	}

	/** The intent that the notes list's menu entry of this type starts. */
	private Intent fromListMenu(int type)
	{
		// Builds and sets up a full NotesList and fires one of its actions: type 4 picks
		// preferencesAction and any other value picks helpAboutAction. Callers pass 4 for Settings
		// and 3 for About.
		ActivityController<NotesList> controller = Robolectric.buildActivity(NotesList.class).setup();
		opened.add(controller);
		NotesList list = controller.get();
		(type == 4 ? list.preferencesAction : list.helpAboutAction).performAction();
		// getNextStartedActivity takes the intent the action queued. The assertion requires both
		// actions to target PreferencesActivity, so which screen appears depends on the intent's
		// contents, not on a different activity.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private PreferencesActivity open(Intent intent)
	{
		// setup runs create, start and resume. Idling the main looper afterwards lets pending
		// work, such as fragment transactions, finish before shown() looks up the container.
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
		opened.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static PreferenceFragmentCompat shown(PreferencesActivity settings)
	{
		// Returns whatever fragment currently occupies settings_container; the cast throws if a
		// non-preference fragment is shown there.
		return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
	}

	@Test
	public void settingsMenuOpensEachScreen()
	{
		// The test's own call makes the user Pro, so no entry is disabled.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PreferencesHelper.SUBSCRIPTION_KEY, true).commit();
		// Goes through the real menu path rather than a deeplink, so the main screen is the first
		// one shown.
		PreferencesActivity settings = open(fromListMenu(4));
		PreferenceScreen main = shown(settings).getPreferenceScreen();
		assertTrue(shown(settings) instanceof MainFragment);
		assertEquals("Settings", settings.getTitle().toString());
		// Counts only the entries whose fragment class could be loaded and opened.
		int screens = 0;
		for (int i = 0; i < main.getPreferenceCount(); i++)
		{
			Preference entry = main.getPreference(i);
			Class<?> screen;
			// String.valueOf turns a missing fragment name into "null", which Class.forName cannot
			// find, so entries without a fragment land in the catch like unknown classes.
			try { screen = Class.forName(String.valueOf(entry.getFragment())); }
			catch (ClassNotFoundException e) { continue; } // no fragment, or one not built yet
			entry.performClick();
			// Idling lets the fragment swap triggered by the click complete before the shown
			// fragment's class and the activity title are compared with the entry.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screen, shown(settings).getClass());
			assertEquals(entry.getTitle(), settings.getTitle());
			assertTrue(shown(settings).getPreferenceScreen().getPreferenceCount() > 0);
			// Back goes through the dispatcher to pop the sub screen; the idle that follows makes
			// the next iteration start from MainFragment again.
			settings.getOnBackPressedDispatcher().onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shown(settings) instanceof MainFragment);
			screens++;
		}
		// Exactly 12 entries must open a screen, so adding or removing a fragment-backed entry on
		// the main screen changes this count.
		assertEquals(12, screens);
		assertEquals("Settings", settings.getTitle().toString());
	}

	@Test
	public void proEntriesAreDisabledForAFreeUser()
	{
		// No subscription flag is written in this test, so every screen opens in the default,
		// non-Pro state.
		PreferencesActivity settings = open(PreferencesActivity.Companion.createDeeplinkIntent(context, NotesFragment.class));
		Preference addBox = shown(settings).findPreference("always_show_addbox");
		assertFalse(addBox.isEnabled());
		assertEquals(context.getString(R.string.preferences_only_pro), addBox.getSummary().toString());
		Preference markdown = shown(settings).findPreference("inline_markdown");
		assertFalse(markdown.isEnabled());
		// The two Pro entries show different disabled summaries, so each one is checked against
		// its own string resource.
		assertEquals(context.getString(R.string.pro_subscription_missing_message), markdown.getSummary().toString());

		// A plain intent with no deeplink opens the main screen, where the notification entry is
		// disabled and the Pro offer is visible.
		settings = open(new Intent(context, PreferencesActivity.class));
		assertFalse(shown(settings).findPreference("notification").isEnabled());
		assertTrue(shown(settings).findPreference("gotopro").isVisible());
	}

	@Test
	public void pushSettingsShowAFreeUserTheProHint()
	{
		PreferencesActivity settings = open(PreferencesActivity.Companion.createDeeplinkIntent(context, NEPushSettingsFragment.class));
		// For a free user the switch is hidden and the hint is shown in its place.
		assertFalse(shown(settings).findPreference("nepush_active").isVisible());
		Preference hint = shown(settings).findPreference("gotoprosubscription");
		assertTrue(hint.isVisible());
		hint.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's positive button deliver the BillingActivity start before the
		// queued intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BillingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsVersionAndDeviceIdAndOpensTheChangelog()
	{
		// Seeds one entry in help_screens so that the reset at the end has something to clear; the
		// final assertion requires the whole file to be empty.
		context.getSharedPreferences("help_screens", Context.MODE_PRIVATE).edit().putBoolean("help_text", true).commit();
		PreferencesActivity settings = open(fromListMenu(3));
		PreferenceFragmentCompat about = shown(settings);
		assertTrue(about instanceof AboutFragment);
		// The expected version title comes from the same helper the app uses, not from a literal,
		// so it follows whatever version the build reports.
		PreferencesHelper helper = new PreferencesHelper(context);
		assertEquals(helper.getHumanReadableVersion(), about.findPreference("versioninfo").getTitle().toString());
		assertEquals(DeviceId.getUniqueDeviceId(), about.findPreference("unique_device_id").getSummary().toString());

		about.findPreference("releasenotes").performClick();
		Intent changelog = shadowOf(settings).getNextStartedActivity();
		assertNotNull(changelog);
		assertEquals(ChangelogActivity.class.getName(), changelog.getComponent().getClassName());

		// Unlike the title bar reset, this click takes effect without any confirmation dialog.
		about.findPreference("reset_help_screens").performClick();
		assertTrue(context.getSharedPreferences("help_screens", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	/**
	 * Turns each row of a title bar view into "action@sort_order"; for example, a row with action
	 * actionNewNote and sort_order 17 becomes "actionNewNote@17". No sort argument is passed, so
	 * the list follows the provider's own row order.
	 */
	private List<String> actions(Uri view)
	{
		List<String> out = new ArrayList<>();
		try (Cursor c = context.getContentResolver().query(view, null, null, null, null))
		{
			while (c.moveToNext())
				out.add(c.getString(c.getColumnIndexOrThrow("action")) + "@" + c.getString(c.getColumnIndexOrThrow("sort_order")));
		}
		return out;
	}

	@Test
	public void titleBarResetRestoresTheDefaultsAfterConfirming()
	{
		// Pro flag set so the title bar settings are usable.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PreferencesHelper.SUBSCRIPTION_KEY, true).commit();
		Uri view = Uri.withAppendedPath(TitleBarConfig.CONTENT_URI_VIEW, "NotesList");
		// Snapshot of the default layout, taken before anything changes, for the comparison after
		// the reset.
		List<String> defaults = actions(view);
		ContentValues moved = new ContentValues();
		moved.put("sort_order", 17);
		// The update must hit exactly one row; the changed sort order then shows up in the
		// strings, so the lists differ.
		assertEquals(1, context.getContentResolver().update(view, moved, "action=?", new String[] {"actionNewNote"}));
		assertFalse(defaults.equals(actions(view)));

		PreferencesActivity settings = open(PreferencesActivity.Companion.createDeeplinkIntent(context, TitlebarFragment.class));
		// The click only opens a confirmation dialog. The check that follows confirms that nothing
		// is reset until the positive button is pressed.
		shown(settings).findPreference("reset_titlebarconfig").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(defaults.equals(actions(view)));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After confirming, every action and sort order matches the snapshot again.
		assertEquals(defaults, actions(view));
	}

	private Uri note(String title, int type, int priority)
	{
		// Inserts a note with the given title, type and priority into the folder ►Home and returns
		// the new note's URI.
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("type", type);
		values.put("priority", priority);
		values.put("folder", "\u25baHome");
		return context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
	}

	/** The titles the list shows, once its query has delivered. */
	@SuppressWarnings("unchecked")
	private static List<String> titles(NotesList list) throws ReflectiveOperationException
	{
		// Advances main-looper time in steps of 100 ms, up to 100 steps (10 seconds of simulated
		// time), and stops as soon as no loader is running. If the bound is hit, the titles are
		// read anyway.
		for (int i = 0; i < 100 && LoaderManager.getInstance(list).hasRunningLoaders(); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Reads the bridge's private notes field by reflection; getDeclaredField throws
		// NoSuchFieldException if that field is renamed.
		Field notes = NotesListBridge.class.getDeclaredField("notes");
		notes.setAccessible(true);
		List<String> out = new ArrayList<>();
		// The flow's current value is the last list delivered to the bridge, read in display
		// order.
		for (NoteItem row : ((MutableStateFlow<List<NoteItem>>) notes.get(list.bridge)).getValue())
			out.add(row.getTitle());
		return out;
	}

	/** A choice made in a list preference's dialog. */
	private static void choose(PreferenceFragmentCompat screen, String key, String value)
	{
		// callChangeListener runs the screen's change listener as the dialog would, and that
		// listener must accept the value. setValue then stores it, because calling the listener
		// alone does not persist anything.
		ListPreference preference = screen.findPreference(key);
		assertTrue(preference.callChangeListener(value));
		preference.setValue(value);
	}

	@Test
	public void sortOrderSetToTitleReordersTheList() throws Exception
	{
		// With sortorder 9 the list is expected to show Banana, which has priority 5, before
		// Apple, which has priority 1. After choosing 0 they appear in title order.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sortorder", "9").commit();
		note("Apple", 0, 1);
		note("Banana", 0, 5);
		// Opens the list on ►Home, the folder where note() puts both notes.
		ActivityController<NotesList> controller = Robolectric.buildActivity(NotesList.class,
				new Intent(context, NotesList.class).putExtra("folder", "\u25baHome")).setup();
		opened.add(controller);
		assertEquals(List.of("Banana", "Apple"), titles(controller.get()));
		choose(shown(open(PreferencesActivity.Companion.createDeeplinkIntent(context, SortOrdersFragment.class))), "sortorder", "0");
		// A pause-resume cycle is the only step between changing the preference and expecting the
		// new order.
		controller.pause().resume();
		assertEquals(List.of("Apple", "Banana"), titles(controller.get()));
	}

	@Test
	public void darkThemeAppliesToTheNextScreen()
	{
		// Choosing dark and then opening a fresh PreferencesActivity checks both the global night
		// mode and the new screen's configuration.
		choose(shown(open(PreferencesActivity.Companion.createDeeplinkIntent(context, AppearanceFragment.class))), "app_theme", "dark");
		PreferencesActivity next = open(new Intent(context, PreferencesActivity.class));
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		// Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, ignoring the
		// device-type bits.
		assertEquals(Configuration.UI_MODE_NIGHT_YES, next.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
	}

	/** Each pattern is previewed with December 31st of this year, which tells day from month. */
	@Test
	public void dateFormatPreviewShowsTheDateInEachFormat()
	{
		ListPreference format = shown(open(PreferencesActivity.Companion.createDeeplinkIntent(context, AppearanceFragment.class))).findPreference("dateformat");
		// The year is read at run time, so the expected strings follow the current year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// findIndexOfValue maps a stored pattern to its position among the entries, so each
		// assertion checks the label shown for that pattern. The system value shows a string
		// resource rather than a preview.
		assertEquals(context.getString(R.string.systemsetting), format.getEntries()[format.findIndexOfValue("system")].toString());
		assertEquals("31.12." + year, format.getEntries()[format.findIndexOfValue("dd.MM.yyyy")].toString());
		assertEquals(year + "-12-31", format.getEntries()[format.findIndexOfValue("yyyy-MM-dd")].toString());
	}

	/**
	 * Depth-first search that returns the first EditText in the view tree, or null; it reaches the
	 * rename dialog's text field through the dialog's decor view.
	 */
	private static EditText editText(View view)
	{
		if (view instanceof EditText)
			return (EditText) view;
		// The loop condition checks instanceof first, so a view that is not a ViewGroup ends at
		// once and returns null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (editText(((ViewGroup) view).getChildAt(i)) != null)
				return editText(((ViewGroup) view).getChildAt(i));
		return null;
	}

	/**
	 * Returns the position of the first adapter row whose cursor column equals text. A
	 * CursorAdapter's getItem returns its cursor moved to that row. When no row matches, the
	 * AssertionError names the missing text.
	 */
	private static int rowOf(ListView list, String column, String text)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text.equals(((Cursor) list.getAdapter().getItem(i)).getString(((Cursor) list.getAdapter().getItem(i)).getColumnIndexOrThrow(column))))
				return i;
		throw new AssertionError("no row " + text);
	}

	@Test
	public void renamedPriorityIsStoredAndOfferedForChecklistItems()
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PreferencesHelper.SUBSCRIPTION_KEY, true).commit();
		PreferencesActivity settings = open(PreferencesActivity.Companion.createDeeplinkIntent(context, NotesFragment.class));
		// The click starts PriorityConfigPreference, which the test then builds from the queued
		// intent.
		shown(settings).findPreference("priority_config").performClick();
		ActivityController<PriorityConfigPreference> controller = Robolectric.buildActivity(PriorityConfigPreference.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		opened.add(controller);
		ListView priorities = controller.get().listView;
		int high = rowOf(priorities, "item_text", "High");
		// An item click with the row's position and id opens the rename dialog for that priority.
		priorities.performItemClick(null, high, priorities.getAdapter().getItemId(high));
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		editText(rename.getWindow().getDecorView()).setText("Urgent");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The renamed priority keeps its row position: "Urgent" sits where "High" was.
		assertEquals(high, rowOf(priorities, "item_text", "Urgent"));

		// A type 4 note opened in EditChecklistNote, with one item inserted from empty values
		// under its checklistitems path.
		Uri checklist = note("Shopping", 4, 0);
		Uri item = context.getContentResolver().insert(Uri.withAppendedPath(checklist, "checklistitems"), new ContentValues());
		ActivityController<EditChecklistNote> editor = Robolectric.buildActivity(EditChecklistNote.class,
				new Intent(Intent.ACTION_EDIT, checklist).setClass(context, EditChecklistNote.class)).setup();
		opened.add(editor);
		// The item dialog's list must offer the new name at the same position as the settings list
		// does.
		ColumnLabels.showItemDialog(editor.get(), item);
		assertEquals(high, rowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "item_text", "Urgent"));
	}

	/** The editor's menu items by id, in the order the menu shows them. */
	private List<Integer> editorMenu()
	{
		// Builds a new EditTextNote for a new note in ►Home on every call, so the menu reflects
		// the title bar config at that moment. The menu is filled by calling onCreateOptionsMenu
		// on a bare MenuBuilder.
		ActivityController<EditTextNote> editor = Robolectric.buildActivity(EditTextNote.class,
				new Intent(Intent.ACTION_INSERT).setClass(context, EditTextNote.class).putExtra("folder", "\u25baHome")).setup();
		opened.add(editor);
		MenuBuilder menu = new MenuBuilder(editor.get());
		editor.get().onCreateOptionsMenu(menu);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			ids.add(menu.getItem(i).getItemId());
		return ids;
	}

	@Test
	public void movingATitleBarButtonReordersTheEditorsMenuAndResetRestoresIt()
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PreferencesHelper.SUBSCRIPTION_KEY, true).commit();
		List<Integer> before = editorMenu();
		// The two ids are compared only by their index in the menu; the list is passed as the
		// message so a failure shows the whole order.
		assertTrue(before.toString(), before.indexOf(2131755262) < before.indexOf(2131756004));
		PreferencesActivity settings = open(PreferencesActivity.Companion.createDeeplinkIntent(context, TitlebarFragment.class));
		// The textnote entry starts TitleBarConfigPreference, which is built from the queued
		// intent.
		shown(settings).findPreference("textnote").performClick();
		ActivityController<TitleBarConfigPreference> controller = Robolectric.buildActivity(TitleBarConfigPreference.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		opened.add(controller);
		ListView buttons = controller.get().listView;
		// Send goes up twice, past discard and delete.
		for (int i = 0; i < 2; i++)
		{
			// The row is looked up again on each round because every move changes positions.
			int send = rowOf(buttons, "action", "actionSend");
			// getView builds a row view bound to the adapter's data, and its up button is clicked
			// directly, without the list laying out the row.
			buttons.getAdapter().getView(send, null, buttons).findViewById(R.id.itemUpButton).performClick();
		}
		List<Integer> moved = editorMenu();
		// An editor built after the moves shows the same two ids in the opposite order.
		assertTrue(moved.toString(), moved.indexOf(2131756004) < moved.indexOf(2131755262));

		shown(settings).findPreference("reset_titlebarconfig").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the confirmed reset, the menu order equals the one taken before any change.
		assertEquals(before, editorMenu());
	}
}
