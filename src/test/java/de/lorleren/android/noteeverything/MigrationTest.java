/*
 * Drives the storage migration from start to finish under Robolectric. The first test inserts a
 * note that points at an old file path and opens an ordinary screen, which forwards to
 * MigrationActivity. It then feeds a picked folder back to that activity, runs MigrationService by
 * hand, and waits until the activity finishes before checking the rewritten Uri and the copied
 * bytes. The second test does not run the service: it posts MigrationProgressEvents on the default
 * EventBus and checks what the screen shows. setUp marks each install as not fresh, so with no
 * migrated flag the app treats it as needing migration.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertArrayEquals;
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
import android.widget.ProgressBar;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorleren.android.noteeverything.migration.MigrationActivity;
import de.lorleren.android.noteeverything.migration.MigrationProgressEvent;
import de.lorleren.android.noteeverything.migration.MigrationService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import unnamed.NotesProviderContract;

/**
 * Storage migration: an install not yet migrated is sent to MigrationActivity; the old
 * NoteEverything folder, picked through the storage framework, is copied into the app's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	/**
	 * Holds the noteeverything folder that the test builds; JUnit deletes it after each test.
	 */
	@Rule
	public final TemporaryFolder storage = new TemporaryFolder();

	private final Context context = ApplicationProvider.getApplicationContext();

	@Before
	public void setUp() throws Exception
	{
		TestHost.forgetFileProviderRoots();
		// Sets up WorkManager's test configuration, so that work enqueued by the app has an
		// initialized WorkManager to run on.
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// commit rather than apply, so the flag is already written when the first activity reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fresh_install", false).commit();
	}

	@Test
	public void migrationCopiesOldFilesAndRewritesTheirUris() throws Exception
	{
		// Creates noteeverything/photos/a.jpg with four bytes, which are compared byte for byte at
		// the new place at the end.
		File old = new File(storage.newFolder("noteeverything", "photos"), "a.jpg");
		byte[] photo = {1, 2, 3, 4};
		Files.write(old.toPath(), photo);
		// This tree Uri is handed back below as the result of the folder picker.
		Uri tree = FolderDocumentsProvider.tree(new File(storage.getRoot(), "noteeverything"));
		ContentValues values = new ContentValues();
		values.put("title", "Old photo");
		values.put("type", 3);
		// The path in the old layout. The migration must turn it into a content Uri in which the
		// part after noteeverything/ is kept: photos/a.jpg becomes
		// .../external_files/photos/a.jpg.
		values.put("data_uri", "/storage/emulated/0/noteeverything/photos/a.jpg");
		Uri note = context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);

		// Any screen sends the user to the migration first
		ClearDatabase screen = Robolectric.buildActivity(ClearDatabase.class).create().get();
		// Robolectric only records started activities, so the forward is taken from the shadow's
		// queue instead of being run.
		Intent start = shadowOf(screen).getNextStartedActivity();
		assertEquals(MigrationActivity.class.getName(), start.getComponent().getClassName());

		// Built with the recorded intent, so MigrationActivity receives whatever extras the
		// forwarding screen put in it.
		MigrationActivity migration = Robolectric.buildActivity(MigrationActivity.class, start).setup().get();
		migration.findViewById(R.id.storage_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(migration).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
		// receiveResult calls onActivityResult with the request code of the recorded pick, as if
		// the user had chosen the tree.
		shadowOf(migration).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(tree));
		assertTrue(migration.findViewById(R.id.start_button).isEnabled());
		migration.findViewById(R.id.start_button).performClick();

		// A started service is only recorded, so the test fetches the intent and creates and
		// starts the service itself.
		Intent work = shadowOf(migration).getNextStartedService();
		assertEquals(MigrationService.class.getName(), work.getComponent().getClassName());
		// Flags 0 and start id 1, as for a first plain start.
		Robolectric.buildService(MigrationService.class, work).create().startCommand(0, 1);
		// Sleeping gives time to any work running off the main thread, and idling runs what it
		// posted to the main looper. The limit of 200 rounds of 50 ms, about ten seconds, makes
		// the assert below fail instead of letting the test hang.
		for (int i = 0; i < 200 && !migration.isFinishing(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(migration.isFinishing());

		// This is the flag the launcher checks; once it is set, later starts no longer forward to
		// the migration.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("migrated_to_storage_framework", false));
		try (Cursor c = context.getContentResolver().query(note, null, null, null, null))
		{
			assertTrue(c.moveToFirst());
			assertEquals("content://de.lorleren.android.noteeverything.files/external_files/photos/a.jpg",
					c.getString(c.getColumnIndexOrThrow("data_uri")));
		}
		// getExternalFilesDir(null) is the app's own external folder, the place the external_files
		// part of the rewritten Uri refers to.
		assertArrayEquals(photo, Files.readAllBytes(new File(context.getExternalFilesDir(null), "photos/a.jpg").toPath()));
	}

	/** The service's progress shows its true fraction also above 100; a failed run gives the folder button back. */
	@Test
	public void progressAndAFailedRunShowOnTheScreen() throws Exception
	{
		Uri tree = FolderDocumentsProvider.tree(storage.newFolder("noteeverything"));
		// Built without an intent, which opens the screen directly rather than through a forward.
		MigrationActivity migration = Robolectric.buildActivity(MigrationActivity.class).setup().get();
		migration.findViewById(R.id.storage_button).performClick();
		shadowOf(migration).receiveResult(shadowOf(migration).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(tree));
		migration.findViewById(R.id.start_button).performClick();
		// While a run is going, the folder can't be changed.
		assertFalse(migration.findViewById(R.id.storage_button).isEnabled());

		EventBus.getDefault().post(new MigrationProgressEvent(10, 100, "Copying", false, false));
		// Progress 150 of 200 would be 75 as a percentage. The bar shows 150, so it takes the
		// event's own count and maximum, and the maximum can grow past the earlier 100.
		EventBus.getDefault().post(new MigrationProgressEvent(150, 200, "Copying", false, false));
		assertEquals(150, ((ProgressBar) migration.findViewById(R.id.progress_bar)).getProgress());
		// An event with both flags set and no counts ends the run on the screen, and the folder
		// button works again.
		EventBus.getDefault().post(new MigrationProgressEvent(0, 0, "Failed", true, true));
		assertTrue(migration.findViewById(R.id.storage_button).isEnabled());
	}
}
