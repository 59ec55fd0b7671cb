/*
 * Robolectric tests of wiping and of restoring the notes database, both of which end the process.
 * exitOf runs an action under a SecurityManager that turns System.exit into a SecurityException
 * and records the requested status, so the test keeps running. restart then closes the provider's
 * database helper so the next query opens the file anew, as a new process would. Notes are
 * inserted and counted straight through the content provider.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorleren.android.noteeverything.provider.DBBackup;
import de.lorleren.android.noteeverything.provider.NoteEverythingProvider;
import de.lorleren.android.noteeverything.util.FileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;

import unnamed.NotesProviderContract;
import unnamed.PreferencesHelper;

/** Clear all data: ClearDatabase deletes the database and ends the process. */
@RunWith(RobolectricTestRunner.class)
public class ClearDatabaseTest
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

	/** Runs the action with the process's end refused: the exit it asked for, else null. */
	@SuppressWarnings("removal")
	private static String exitOf(Runnable action)
	{
		// A one-slot array lets the anonymous SecurityManager record the status, which it could
		// not assign to a local variable.
		String[] exit = {null};
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			// checkPermission allows everything, so only exit is refused, and restoring the
			// previous manager in finally is not blocked.
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				exit[0] = "exit " + status;
				throw new SecurityException(exit[0]);
			}
		});
		try
		{
			action.run();
			// Idling runs work the action posted to the main looper, where the exit may be
			// requested.
			shadowOf(Looper.getMainLooper()).idle();
		}
		catch (SecurityException e)
		{
			// the refused exit
		}
		finally
		{
			System.setSecurityManager(previous);
		}
		// null means the action and the looper work completed without asking to exit.
		return exit[0];
	}

	/** What the next process sees: the provider opens the database anew. */
	private void restart()
	{
		// The provider runs in the test process, so its helper can be reached through the local
		// provider and closed directly.
		try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(NotesProviderContract.CONTENT_URI))
		{
			((NoteEverythingProvider) client.getLocalContentProvider()).dbHelper.close();
		}
	}

	private Uri note(String title)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("type", 0);
		return context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
	}

	private int notes()
	{
		try (Cursor c = context.getContentResolver().query(NotesProviderContract.CONTENT_URI, null, null, null, null))
		{
			return c.getCount();
		}
	}

	@Test
	public void clearDatabaseEmptiesTheNotes()
	{
		Uri note = note("Groceries");

		ClearDatabase screen = Robolectric.buildActivity(ClearDatabase.class).setup().get();
		screen.findViewById(R.id.clearbase_button).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming deletes notes.db and asks for exit status 0, which exitOf refuses, so the
		// assertions below still run.
		assertEquals("exit 0", exitOf(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertFalse(context.getDatabasePath("notes.db").exists());

		// The restarted process opens a new, empty database
		restart();
		// After restart the old note's URI finds no row, and that query itself creates a new
		// notes.db.
		try (Cursor c = context.getContentResolver().query(note, null, null, null, null))
		{
			assertEquals(0, c.getCount());
		}
		assertTrue(context.getDatabasePath("notes.db").exists());
	}

	/** Maintenance's restore: confirmed, the file picked; the exit it asked for, else null. */
	private static String restore(DatabaseMaintainer screen, File picked)
	{
		screen.restoreButton.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picker intent is taken from the record of activities started for a result, and the
		// result handed back carries the chosen file's URI.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		return exitOf(() -> shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))));
	}

	/** Database maintenance restores a dump, and refuses any other file before it touches the notes. */
	@Test
	public void restoreTakesADumpAndRefusesAFileThatIsNoDatabase() throws Exception
	{
		// The subscription key is set before maintenance opens, and one note exists when the dump
		// is taken.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PreferencesHelper.SUBSCRIPTION_KEY, true).commit();
		note("Groceries");
		File dump = File.createTempFile("notes", ".db");
		// The dump is a byte copy of the database with one note; Later is added afterwards, so a
		// successful restore shows up as the count dropping from 2 to 1.
		FileUtil.copy(context.getContentResolver().openInputStream(DBBackup.CONTENT_URI_NOTESDB), new FileOutputStream(dump), true, true);
		note("Later");
		File text = File.createTempFile("notes", ".txt");
		Files.writeString(text.toPath(), "Groceries, later");

		DatabaseMaintainer screen = Robolectric.buildActivity(DatabaseMaintainer.class).setup().get();
		// The text file is turned away with a toast and no exit, and both notes remain.
		assertNull(restore(screen, text));
		assertEquals(context.getString(R.string.doesnt_seem_to_be_a_database), ShadowToast.getTextOfLatestToast());
		assertEquals(2, notes());

		// Restoring the dump asks for exit 0; after restart the provider reads the restored file,
		// which holds only Groceries.
		assertEquals("exit 0", restore(screen, dump));
		restart();
		assertEquals(1, notes());
	}
}
