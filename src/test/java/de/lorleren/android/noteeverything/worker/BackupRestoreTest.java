/*
 * Tests backup and restore by enqueueing the workers as the app does and waiting on the test
 * WorkManager. Notes go in through the notes provider, including a paint note that points at a PNG
 * served by the app's FileProvider. A manual backup must produce one timestamped zip in the app
 * data folder holding the database, the preferences, a version marker and the painting. Restoring
 * that zip rebuilds the deleted notes and file, and restoring a missing file fails. Daily
 * automatic backups prune old files to the kept count, and the background snapshot writes
 * .bgbackup.
 */
package de.lorleren.android.noteeverything.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.RadioButton;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorleren.android.noteeverything.AutomaticBackups;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.DBNotes;
import de.lorleren.android.noteeverything.provider.NoteEverythingAuthorities;
import de.lorleren.android.noteeverything.util.FileUtil;

import org.junit.Before;
import de.lorleren.android.noteeverything.NoPlayStore;
import de.lorleren.android.noteeverything.TestHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Backup and restore through the workers as the app enqueues them, with the app's own backup
 * folder (no document tree chosen) as the backup location.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();
	private final ContentResolver cr = context.getContentResolver();

	@Before
	public void startWorkManager()
	{
		// Must run before any enqueue so the workers go to the test WorkManager.
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// as on a device, where a document's MIME type gives its file extension
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
	}

	/** FileProvider keeps each authority's roots for the process; every test has its own folders. */
	@Before
	public void forgetFileProviderRoots() throws Exception
	{
		TestHost.forgetFileProviderRoots();
	}

	private Uri insertNote(int type, String title, String dataUri)
	{
		// Only type, title and, when given, data_uri are set; other columns keep the provider's
		// defaults.
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("title", title);
		if (dataUri != null) v.put("data_uri", dataUri);
		return cr.insert(DBNotes.CONTENT_URI, v);
	}

	private List<String> titles()
	{
		List<String> out = new ArrayList<>();
		// Titles come back sorted by the title column, so the restore check can compare against a
		// fixed list.
		try (Cursor c = cr.query(DBNotes.CONTENT_URI, new String[]{"title"}, null, null, "title"))
		{
			while (c.moveToNext()) out.add(c.getString(0));
		}
		return out;
	}

	/** Waits for work that runs on the coroutine dispatchers. */
	private WorkInfo await(UUID id) throws Exception
	{
		return TestHost.awaitWork(context, id);
	}

	private WorkInfo awaitUnique(String name) throws Exception
	{
		// Takes the first entry under the unique name and waits for it.
		return await(WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().get(0).getId());
	}

	private File[] backups(String prefix)
	{
		// listFiles returns null when the folder cannot be listed; an empty array keeps callers'
		// length checks simple.
		File[] files = FileUtil.getAppDataDir(context, -1).listFiles((d, n) -> n.startsWith(prefix));
		return files == null ? new File[0] : files;
	}

	private List<String> entries(File zip) throws Exception
	{
		List<String> names = new ArrayList<>();
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip)))
		{
			// Collects each entry name in stream order, as written in the zip.
			for (ZipEntry e; (e = zis.getNextEntry()) != null; ) names.add(e.getName());
		}
		return names;
	}

	/** Three notes, one of them a paint note with its PNG in the app's paintings folder. */
	private File threeNotes() throws Exception
	{
		File png = new File(FileUtil.getAppDataDir(context, 2), "p.png");
		// The painting gets a few bytes so that it exists with content; its FileProvider URI is
		// what the paint note stores in data_uri.
		try (FileOutputStream out = new FileOutputStream(png)) { out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'}); }
		Uri pngUri = FileProvider.getUriForFile(context, NoteEverythingAuthorities.FILES_AUTHORITY, png);
		insertNote(DBNotes.Types.TEXT, "a", null);
		insertNote(DBNotes.Types.TEXT, "b", null);
		insertNote(DBNotes.Types.PAINT, "c", pngUri.toString());
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("marker", "kept").commit();
		return png;
	}

	private File manualBackup() throws Exception
	{
		// The manual backup's work is found by BackupWorker's class-name tag; the first entry must
		// succeed, and exactly one manualbackup_ zip must result.
		BackupWorker.Companion.enqueueManualBackup(context);
		List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(BackupWorker.class.getName()).get();
		assertEquals(WorkInfo.State.SUCCEEDED, await(infos.get(0).getId()).getState());
		File[] zips = backups("manualbackup_");
		assertEquals(1, zips.length);
		return zips[0];
	}

	@Test
	public void manualBackupWritesZip() throws Exception
	{
		threeNotes();
		File zip = manualBackup();
		// The name must be manualbackup_ followed by 8 digits, an underscore, 6 digits and .zip.
		assertTrue(zip.getName().matches("manualbackup_\\d{8}_\\d{6}\\.zip"));
		List<String> names = entries(zip);
		// containsAll allows other entries as well; the entry list is printed if the check fails.
		assertTrue(names.toString(), names.containsAll(List.of("version226.code", "notes.db", "prefs.xml", "/paintings/p.png")));
	}

	@Test
	public void restoreBringsNotesBackAndDeleteRemovesBackup() throws Exception
	{
		File png = threeNotes();
		File zip = manualBackup();
		List<Long> ids = new ArrayList<>();
		try (Cursor c = cr.query(DBNotes.CONTENT_URI, new String[]{"_id"}, null, null, null))
		{
			while (c.moveToNext()) ids.add(c.getLong(0));
		}
		// The ids are collected first and deleted after the cursor is closed; each delete passes
		// direct_delete=true, and the PNG is removed so the restore has to bring it back.
		for (long id : ids)
			cr.delete(ContentUris.withAppendedId(DBNotes.CONTENT_URI, id).buildUpon().appendQueryParameter("direct_delete", "true").build(), null, null);
		png.delete();
		assertTrue(titles().isEmpty());

		// the backups the restore and delete dialogs offer
		List<DocumentFile> offered = RestoreWorker.Companion.getRestoreFilesFromAppDataDir(context);
		// Only the one manual zip exists, so exactly one backup is offered.
		assertEquals(1, offered.size());
		RestoreWorker.Companion.enqueue(context, offered.get(0));
		assertEquals(WorkInfo.State.SUCCEEDED, awaitUnique(RestoreWorker.WORK_NAME).getState());
		assertEquals(List.of("a", "b", "c"), titles());
		assertTrue(png.exists());
		// A successful restore also sets run_setup_after_boot.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("run_setup_after_boot", false));

		// delete a chosen backup the way BackupRestoreFragment does for the app's own files
		cr.delete(offered.get(0).getUri(), null, null);
		assertFalse(zip.exists());
	}

	@Test
	public void restoreOfAMissingFileFails() throws Exception
	{
		// The file is never created, yet its URI can still be built, and the restore must end
		// FAILED.
		File missing = new File(FileUtil.getAppDataDir(context, -1), "manualbackup_gone.zip");
		RestoreWorker.Companion.enqueue(context, DocumentFile.fromSingleUri(context, FileProvider.getUriForFile(context, NoteEverythingAuthorities.FILES_AUTHORITY, missing)));
		assertEquals(WorkInfo.State.FAILED, awaitUnique(RestoreWorker.WORK_NAME).getState());
	}

	@Test
	public void dailyAutomaticBackupsScheduledRunAndKeepNewest() throws Exception
	{
		// Checking the daily radio and pausing the screen must leave one enqueued entry of the
		// unique periodic work named autoBackup.
		ActivityController<AutomaticBackups> screen = Robolectric.buildActivity(AutomaticBackups.class).setup();
		((RadioButton) screen.get().findViewById(R.id.radDaily)).setChecked(true);
		screen.pause();
		List<WorkInfo> auto = WorkManager.getInstance(context).getWorkInfosForUniqueWork("autoBackup").get();
		assertEquals(1, auto.size());
		assertEquals(WorkInfo.State.ENQUEUED, auto.get(0).getState());

		File dir = FileUtil.getAppDataDir(context, -1);
		for (int i = 0; i < 3; i++)
		{
			// i from 0 to 2 gives three names that differ in the digit before the time part, with
			// modified times 1000 ms apart, so the file for i = 2 is the newest.
			File old = new File(dir, "autobackup_2001010" + i + "_000000.zip");
			old.createNewFile();
			old.setLastModified(1000000000000L + i * 1000L);
		}
		// The keep count is stored as a string; setPeriodDelayMet then releases the periodic run.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("auto_backup_keepbackups", "2").commit();
		WorkManagerTestInitHelper.getTestDriver(context).setPeriodDelayMet(auto.get(0).getId());
		// Polls up to 600 times at 50 ms, about 30 seconds, until exactly two auto backups remain;
		// the assertions that follow report a timeout.
		for (int i = 0; i < 600 && backups("autobackup_").length != 2; i++)
			Thread.sleep(50);
		// the new backup and the newest old one are kept
		List<String> names = new ArrayList<>();
		for (File f : backups("autobackup_")) names.add(f.getName());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong("last_autobackup_success", 0) > 0);
		assertEquals(names.toString(), 2, names.size());
		assertTrue(names.toString(), names.contains("autobackup_20010102_000000.zip"));
	}

	@Test
	public void backgroundSnapshotWritesBgbackup() throws Exception
	{
		insertNote(DBNotes.Types.TEXT, "a", null);
		BgBackupWorker.Companion.enqueue(context);
		assertEquals(WorkInfo.State.SUCCEEDED, awaitUnique("bgBackup").getState());
		// The snapshot file .bgbackup in the app data folder must be non-empty, and
		// last_bgbackup_success must be set above 0.
		File snapshot = new File(FileUtil.getAppDataDir(context, -1), ".bgbackup");
		assertTrue(snapshot.length() > 0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong("last_bgbackup_success", 0) > 0);
	}
}
