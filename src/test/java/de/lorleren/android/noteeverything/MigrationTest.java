package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract.Document;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorleren.android.noteeverything.migration.MigrationActivity;
import de.lorleren.android.noteeverything.migration.MigrationService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import unnamed.NotesProviderContract;

/**
 * Storage migration (J37): an install not yet migrated is sent to MigrationActivity; the old
 * NoteEverything folder, picked through the storage framework, is copied into the app's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	@Rule
	public final TemporaryFolder storage = new TemporaryFolder();

	private final Context context = ApplicationProvider.getApplicationContext();

	/** The shared storage as the storage framework serves it: document ids are paths below root. */
	public static final class SharedStorage extends ContentProvider
	{
		static File root;

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
		{
			List<String> segments = uri.getPathSegments();
			boolean children = "children".equals(uri.getLastPathSegment());
			String id = segments.get(segments.size() - (children ? 2 : 1));
			MatrixCursor cursor = new MatrixCursor(projection);
			String[] names = children ? new File(root, id).list() : new String[] {null};
			for (String name : names)
			{
				String docId = name == null ? id : id + "/" + name;
				File file = new File(root, docId);
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
				{
					switch (projection[i])
					{
						case Document.COLUMN_DOCUMENT_ID: row[i] = docId; break;
						case Document.COLUMN_DISPLAY_NAME: row[i] = file.getName(); break;
						case Document.COLUMN_MIME_TYPE: row[i] = file.isDirectory() ? Document.MIME_TYPE_DIR : "image/jpeg"; break;
						default: row[i] = 0;
					}
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
		{
			return ParcelFileDescriptor.open(new File(root, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception
	{
		// FileProvider keeps each authority's roots for the process; every test has its own folders
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fresh_install", false).commit();
	}

	@Test
	public void migrationCopiesOldFilesAndRewritesTheirUris() throws Exception
	{
		SharedStorage.root = storage.getRoot();
		File old = new File(storage.newFolder("noteeverything", "photos"), "a.jpg");
		byte[] photo = {1, 2, 3, 4};
		Files.write(old.toPath(), photo);
		Robolectric.setupContentProvider(SharedStorage.class, "test.storage");
		ContentValues values = new ContentValues();
		values.put("title", "Old photo");
		values.put("type", 3);
		values.put("data_uri", "/storage/emulated/0/noteeverything/photos/a.jpg");
		Uri note = context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);

		// Any screen sends the user to the migration first
		ClearDatabase screen = Robolectric.buildActivity(ClearDatabase.class).create().get();
		Intent start = shadowOf(screen).getNextStartedActivity();
		assertEquals(MigrationActivity.class.getName(), start.getComponent().getClassName());

		MigrationActivity migration = Robolectric.buildActivity(MigrationActivity.class, start).setup().get();
		migration.findViewById(R.id.storage_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(migration).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
		shadowOf(migration).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://test.storage/tree/noteeverything")));
		assertTrue(migration.findViewById(R.id.start_button).isEnabled());
		migration.findViewById(R.id.start_button).performClick();

		Intent work = shadowOf(migration).getNextStartedService();
		assertEquals(MigrationService.class.getName(), work.getComponent().getClassName());
		Robolectric.buildService(MigrationService.class, work).create().startCommand(0, 1);
		for (int i = 0; i < 200 && !migration.isFinishing(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(migration.isFinishing());

		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("migrated_to_storage_framework", false));
		try (Cursor c = context.getContentResolver().query(note, null, null, null, null))
		{
			assertTrue(c.moveToFirst());
			assertEquals("content://de.lorleren.android.noteeverything.files/external_files/photos/a.jpg",
					c.getString(c.getColumnIndexOrThrow("data_uri")));
		}
		assertArrayEquals(photo, Files.readAllBytes(new File(context.getExternalFilesDir(null), "photos/a.jpg").toPath()));
	}
}
