/*
 * Tests NotesList by reading its Compose screen through semantics nodes rather than views. nodes
 * walks the window's view tree down to each Compose root, texts collects the first text of every
 * node, and tap invokes the click action of the row whose child shows a given title. open starts
 * the activity with a given intent and waits, advancing the main looper, until the rows appear.
 * Three notes are inserted before each test, two in ►Home and one in ►Home►Sub. This lets the
 * tests check folder filtering, sort order, search across folders and what tapping a row starts.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.loader.app.LoaderManager;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.NotesProviderContract;

import static org.robolectric.Shadows.shadowOf;

/** The notes list: browse a folder in its sort order, open or pick a note, new note, search. */
@RunWith(RobolectricTestRunner.class)
public class NotesListTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();
	/**
	 * The Uri of Ideas, expected as the data of the edit intents that tapping it starts.
	 */
	private Uri ideas;
	private final List<ActivityController<NotesList>> opened = new ArrayList<>();

	@Before
	public void addNotes()
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// What the launcher's first run sets: nothing to migrate on a fresh install.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
		// Its body contains milk, so the search for milk finds it by the body, while Buy milk
		// matches by its title.
		note("Shopping", "milk, bread", "\u25baHome");
		ideas = note("Ideas", "write a song", "\u25baHome");
		// It lies in a subfolder of ►Home, so browsing ►Home must not list it, but a search does.
		note("Buy milk", "", "\u25baHome\u25baSub");
	}

	private Uri note(String title, String body, String folder)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("body", body);
		values.put("type", 0);
		values.put("folder", folder);
		return context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
	}

	/**
	 * Closes the screens and lets Compose finish its queued work: Compose's main dispatcher outlives
	 * the test, and work that Robolectric drops at the reset would stall it in the next test.
	 */
	@After
	public void closeScreens()
	{
		TestHost.closeScreens(opened);
	}

	/**
	 * Starts NotesList and waits until its notes query, which runs off the main thread, has
	 * delivered and Compose has shown it on a later frame, the folder bar's title first.
	 */
	private NotesList open(Intent intent)
	{
		// setClass keeps the action and extras of the given intent and only points it at
		// NotesList.
		ActivityController<NotesList> controller = Robolectric.buildActivity(NotesList.class, intent.setClass(context, NotesList.class)).setup();
		opened.add(controller);
		NotesList list = controller.get();
		// Allows up to ten seconds of real time. Each round advances looper time by 100 ms and
		// then sleeps 10 ms of real time for the off-thread query.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			List<String> texts = texts(list);
			// If the time runs out, the list is returned anyway, and the callers' asserts print
			// the texts they found.
			if (!LoaderManager.getInstance(list).hasRunningLoaders() && !texts.isEmpty() && !texts.get(0).isEmpty())
				break;
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		return list;
	}

	/** The Compose screen's semantics nodes, depth first. */
	private static List<SemanticsNode> nodes(View view, List<SemanticsNode> out)
	{
		// ViewRootForTest is the Compose host view; other views only matter for their children.
		if (view instanceof ViewRootForTest)
		{
			// Compose lays out again when it draws, which a test's window never does.
			((ViewRootForTest) view).measureAndLayoutForTest();
			// The unmerged tree keeps each text as its own child node instead of merging it into
			// the clickable row, which is how tap finds a row by its child's text.
			walk(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
		}
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				nodes(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	private static void walk(SemanticsNode node, List<SemanticsNode> out)
	{
		out.add(node);
		for (SemanticsNode child : node.getChildren())
			walk(child, out);
	}

	private static String text(SemanticsNode node)
	{
		// getOrElseNullable gives null for a node without a Text property. Of the node's texts,
		// only the first one counts.
		List<AnnotatedString> text = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
		return text == null || text.isEmpty() ? null : text.get(0).getText();
	}

	private static List<String> texts(NotesList list)
	{
		List<String> out = new ArrayList<>();
		for (SemanticsNode node : nodes(list.getWindow().getDecorView(), new ArrayList<>()))
			if (text(node) != null)
				out.add(text(node));
		return out;
	}

	/** Taps the list row that shows title and returns the activity it started. */
	private static Intent tap(NotesList list, String title)
	{
		for (SemanticsNode node : nodes(list.getWindow().getDecorView(), new ArrayList<>()))
			if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()))
				for (SemanticsNode child : node.getChildren())
					if (title.equals(text(child)))
						node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
		// Null when the tap started no activity, as in the shortcut case.
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void browseShowsTheNotesOfTheSavedFolder()
	{
		// With no folder extra, the list opens the folder saved under the folder preference.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("folder", "\u25baHome").commit();
		List<String> texts = texts(open(new Intent()));
		// Home is the folder bar's title for ►Home, the last part of the path.
		assertTrue(texts.toString(), texts.containsAll(List.of("Home", "Shopping", "Ideas")));
		assertFalse(texts.toString(), texts.contains("Buy milk"));
	}

	@Test
	public void tappingANoteEditsIt()
	{
		Intent started = tap(open(new Intent().putExtra("folder", "\u25baHome")), "Ideas");
		assertEquals(Intent.ACTION_EDIT, started.getAction());
		assertEquals(ideas, started.getData());
		// A plain tap adds no extras, unlike a tap on a search hit.
		assertNull(started.getExtras());
	}

	@Test
	public void sortOrderSettingOrdersTheRowsAndAnUnknownOneFallsBackToTitles()
	{
		// Sort order 1 puts Shopping before Ideas. The unknown value 42 below falls back to
		// sorting by title, which gives Ideas, then Shopping.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sortorder", "1").commit();
		List<String> texts = texts(open(new Intent().putExtra("folder", "\u25baHome")));
		assertTrue(texts.toString(), texts.indexOf("Shopping") < texts.indexOf("Ideas"));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sortorder", "42").commit();
		texts = texts(open(new Intent().putExtra("folder", "\u25baHome")));
		assertTrue(texts.toString(), texts.indexOf("Ideas") < texts.indexOf("Shopping"));
	}

	@Test
	public void pickingANoteForAShortcutReturnsItAndFinishes()
	{
		// ACTION_CREATE_SHORTCUT turns a tap into a result instead of starting an editor.
		NotesList list = open(new Intent(Intent.ACTION_CREATE_SHORTCUT).putExtra("folder", "\u25baHome"));
		assertNull(tap(list, "Ideas"));
		assertTrue(texts(list).toString(), list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("Ideas", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The shortcut's intent opens the note the same way a plain tap does.
		Intent opens = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_EDIT, opens.getAction());
		assertEquals(ideas, opens.getData());
	}

	@Test
	public void newNoteDialogStartsTheChosenEditorInTheFolder()
	{
		NotesList list = open(new Intent().putExtra("folder", "\u25baHome"));
		// Opens the options item that shows the dialog of note types.
		shadowOf(list).clickMenuItem(2131755661);
		ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Entry 4, the checklist, needs Pro: nothing starts. Entry 0 is the text note.
		types.performItemClick(null, 4, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		shadowOf(list).clickMenuItem(2131755661);
		types.performItemClick(null, 0, 0);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, started.getAction());
		assertEquals(EditTextNote.class.getName(), started.getComponent().getClassName());
		// The new note's editor gets the folder being shown.
		assertEquals("\u25baHome", started.getStringExtra("folder"));
	}

	@Test
	public void searchListsMatchingNotesAndHighlightsTheWord()
	{
		// The query is read from the query extra; no folder is given.
		NotesList list = open(new Intent(Intent.ACTION_SEARCH).putExtra("query", "milk"));
		List<String> texts = texts(list);
		// The bar reads Search results, and the hit from the subfolder is listed as well.
		assertTrue(texts.toString(), texts.containsAll(List.of("Search results", "Shopping", "Buy milk")));
		assertFalse(texts.toString(), texts.contains("Ideas"));
		// Tapping a hit passes the query along, so the editor can highlight it.
		assertEquals("milk", tap(list, "Shopping").getStringExtra("highlight_search"));
	}
}
