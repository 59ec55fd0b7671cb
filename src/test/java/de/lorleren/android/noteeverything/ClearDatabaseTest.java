package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorleren.android.noteeverything.provider.NoteEverythingProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import unnamed.NotesProviderContract;

/** Clear all data (J36): ClearDatabase deletes the database and ends the process. */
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

	@Test
	@SuppressWarnings("removal")
	public void clearDatabaseEmptiesTheNotes()
	{
		ContentValues values = new ContentValues();
		values.put("title", "Groceries");
		values.put("type", 0);
		Uri note = context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);

		ClearDatabase screen = Robolectric.buildActivity(ClearDatabase.class).setup().get();
		screen.findViewById(R.id.clearbase_button).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The clearing ends the process: here the exit is refused and reported instead
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try
		{
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		catch (SecurityException e)
		{
			exit = e.getMessage();
		}
		finally
		{
			System.setSecurityManager(previous);
		}
		assertEquals("exit 0", exit);
		assertFalse(context.getDatabasePath("notes.db").exists());

		// The restarted process opens a new, empty database
		try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(NotesProviderContract.CONTENT_URI))
		{
			((NoteEverythingProvider) client.getLocalContentProvider()).dbHelper.close();
		}
		try (Cursor c = context.getContentResolver().query(note, null, null, null, null))
		{
			assertEquals(0, c.getCount());
		}
		assertTrue(context.getDatabasePath("notes.db").exists());
	}
}
