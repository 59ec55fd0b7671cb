/*
 * Exercises the app's backup content provider through a ContentResolver, with a
 * Robolectric-registered stub standing in for the backup app's authorisation provider. The test
 * seeds one preference and one image file, reads the entry list, then opens the database stream
 * twice: once with the stub answering 1 and once with 0. The static answer field must therefore be
 * set before each openFileDescriptor call. It ends by checking that a restore query for the images
 * folder returns null and leaves the seeded file in place.
 */
package de.lorleren.android.noteeverything.mybackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.lorleren.android.noteeverything.NoPlayStore;
import de.lorleren.android.noteeverything.util.FileUtil;

/**
 * MyBackupPro as the MyBackup app calls it: the entry list, and a file stream that the app's own
 * MyBackupAuth answer allows or refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBackupProTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	/**
	 * Base URI of the provider under test; each request appends a path to it, such as
	 * MyBackupQuery or getfile0/100.
	 */
	private static final String AUTH = "content://de.lorleren.android.noteeverything.MyBackupPro/";

	/** The MyBackup app's side: answers MyBackupAuth with the test's value. */
	public static class MyBackupAuthProvider extends ContentProvider
	{
		/**
		 * Static so the test can change the reply after Robolectric has created the provider
		 * instance; each query reads it at call time, and it starts at 0.
		 */
		static int answer;

		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores every argument and returns one row in one column named AUTH, so the provider
		 * under test sees exactly the value the test set.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { "AUTH" });
			cursor.addRow(new Object[] { answer });
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void listsEntriesAndStreamsDatabaseOnlyWhenAuthorised() throws Exception
	{
		Context context = ApplicationProvider.getApplicationContext();
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		ContentResolver cr = context.getContentResolver();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("k", "v").commit();
		// A one-byte file makes the images folder non-empty, which the listing below needs because
		// empty folders are left out.
		try (FileOutputStream out = new FileOutputStream(new File(FileUtil.getAppDataDir(context, 0, true), "a.jpg")))
		{
			out.write(1);
		}
		// Registered after seeding but before any request, under the authority that the provider
		// under test queries for its authorisation answer.
		Robolectric.setupContentProvider(MyBackupAuthProvider.class, "com.rerware.android.MyBackupPro");

		List<String> names = new ArrayList<>();
		// Column 0 of each row carries an entry name, read in cursor order.
		try (Cursor c = cr.query(Uri.parse(AUTH + "MyBackupQuery"), null, null, null, null))
		{
			while (c.moveToNext()) names.add(c.getString(0));
		}
		// the database, the preferences and the images folder; help screens and empty folders are left out
		assertEquals(Arrays.asList("file0", "file1", "file3"), names);

		MyBackupAuthProvider.answer = 1;
		ParcelFileDescriptor pfd = cr.openFileDescriptor(Uri.parse(AUTH + "getfile0/100"), "r");
		assertNotNull(pfd);
		// Fifteen bytes is the length of the text "SQLite format 3" at the start of every SQLite
		// file, so matching it shows that file0 streams the database.
		byte[] header = new byte[15];
		try (FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfd))
		{
			assertEquals(15, in.read(header));
		}
		assertEquals("SQLite format 3", new String(header, "US-ASCII"));

		MyBackupAuthProvider.answer = 0;
		// The same request with answer 0 yields no descriptor at all, rather than an empty stream.
		assertNull(cr.openFileDescriptor(Uri.parse(AUTH + "getfile0/100"), "r"));

		// a restore of the images folder asked by another app than MyBackup leaves the folder
		assertNull(cr.query(Uri.parse(AUTH + "MyBackupQueryInflate/3"), null, null, null, null));
		// The seeded file must survive the refused restore.
		assertTrue(new File(FileUtil.getAppDataDir(context, 0, true), "a.jpg").exists());
	}
}
