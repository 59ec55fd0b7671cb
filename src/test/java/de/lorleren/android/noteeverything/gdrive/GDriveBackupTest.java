/*
 * Robolectric tests of Google Drive backup and restore that run the app's real workers against a
 * DriveStandInServer on loopback. Backups are enqueued as the app does, and backupAndUpload awaits
 * every BackupWorker and then every GDriveUploadWorker before returning the newest local zip.
 * waitFor polls by draining the main looper and sleeping, giving background threads real time to
 * finish. Tests then check the server's stored files, chunk counts and folder metadata, the
 * settings and restore screens, and the preferences the workers write. setUp must run before each
 * test; tearDown closes opened screens and stops the server.
 */
package de.lorleren.android.noteeverything.gdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorleren.android.noteeverything.NoPlayStore;
import de.lorleren.android.noteeverything.TestHost;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.preferences.BackupRestoreFragment;
import de.lorleren.android.noteeverything.preferences.BackupSettingsFragment;
import de.lorleren.android.noteeverything.preferences.PreferencesActivity;
import de.lorleren.android.noteeverything.provider.DBNotes;
import de.lorleren.android.noteeverything.util.DeviceId;
import de.lorleren.android.noteeverything.util.FileUtil;
import de.lorleren.android.noteeverything.worker.BackupWorker;
import de.lorleren.android.noteeverything.worker.GDriveUploadWorker;
import de.lorleren.android.noteeverything.worker.RestoreWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import unnamed.PreferencesHelper;

/**
 * Google Drive backup and restore against the stand-in Drive server (DriveStandInServer) on
 * loopback, which the setting gdrive_root_url points the Drive client at.
 */
@RunWith(RobolectricTestRunner.class)
public class GDriveBackupTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	/**
	 * The one Google account added to the AccountManager in setUp and stored by signedIn and the
	 * chooser test.
	 */
	private static final String ACCOUNT = "user@example.com";

	private final Context context = ApplicationProvider.getApplicationContext();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * A new server for each test, created in setUp and stopped in tearDown.
	 */
	private DriveStandInServer drive;

	@Before
	public void setUp() throws Exception
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// Registers the zip extension's MIME type in Robolectric's MimeTypeMap, so code that looks
		// types up by extension finds it.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
		TestHost.forgetFileProviderRoots();
		// a validated network, as the upload worker asks for
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		// The validated capability is set on the active network's shadow, so the upload worker's
		// network requirement is met.
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		shadowOf(AccountManager.get(context)).addAccount(new Account(ACCOUNT, "com.google"));
		drive = new DriveStandInServer();
		// The test's own call makes the user a Pro subscriber, so the Drive settings show.
		prefs.edit().putString("gdrive_root_url", drive.getRootUrl())
				.putBoolean(PreferencesHelper.SUBSCRIPTION_KEY, true).commit();
	}

	@After
	public void tearDown()
	{
		TestHost.closeScreens(opened);
		drive.stop();
	}

	/**
	 * Turns Drive backup on and stores the account, as a finished sign-in would. Tests that expect
	 * uploads call this first.
	 */
	private void signedIn()
	{
		prefs.edit().putBoolean("gdrive_backup", true).putString("gdrive_account", ACCOUNT).commit();
	}

	/**
	 * Polls at most 600 rounds, each draining the main looper and then sleeping 50 ms, so about 30
	 * seconds. Background threads run during the sleeps, and the condition is checked after every
	 * drain. On timeout the AssertionError carries what.
	 */
	private void waitFor(BooleanSupplier condition, String what) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError(what);
	}

	/**
	 * The one-element array carries the latest WorkInfo out of the lambda. Checked exceptions from
	 * the future are rethrown unchecked. The method returns once the state is finished, whether
	 * succeeded, failed or cancelled.
	 */
	private WorkInfo await(UUID id) throws Exception
	{
		WorkInfo[] info = new WorkInfo[1];
		waitFor(() -> {
			try
			{
				info[0] = WorkManager.getInstance(context).getWorkInfoById(id).get();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			return info[0].getState().isFinished();
		}, "work did not finish");
		return info[0];
	}

	/** Runs a backup as the app enqueues it and waits for it and the Drive upload it starts. */
	private File backupAndUpload(boolean automatic) throws Exception
	{
		// The request is built in both cases but enqueued only for an automatic backup; a manual
		// one goes through enqueueManualBackup, as in the app.
		OneTimeWorkRequest backup = new OneTimeWorkRequest.Builder(BackupWorker.class)
				.setInputData(new Data.Builder().putBoolean(BackupWorker.PARAM_AUTOMATIC_BACKUP, automatic).build()).build();
		if (automatic) WorkManager.getInstance(context).enqueue(backup);
		else BackupWorker.Companion.enqueueManualBackup(context);
		// The lists are in no set order, so every backup and then every upload is awaited.
		for (WorkInfo work : WorkManager.getInstance(context).getWorkInfosByTag(BackupWorker.class.getName()).get())
			await(work.getId());
		// Uploads are listed only after every backup has finished, so uploads those backups
		// enqueued are included. Each must succeed.
		for (WorkInfo upload : WorkManager.getInstance(context).getWorkInfosByTag(GDriveUploadWorker.class.getName()).get())
			assertEquals(WorkInfo.State.SUCCEEDED, await(upload.getId()).getState());
		// At least one zip with the matching prefix is expected in the app data directory. The one
		// with the latest lastModified is returned.
		File[] zips = FileUtil.getAppDataDir(context, -1).listFiles((d, n) -> n.startsWith(automatic ? "autobackup_" : "manualbackup_"));
		File newest = zips[0];
		for (File f : zips) if (f.lastModified() > newest.lastModified()) newest = f;
		return newest;
	}

	/**
	 * Starts PreferencesActivity from its deep-link intent for this fragment and returns the
	 * fragment shown in settings_container.
	 */
	private PreferenceFragmentCompat open(Class<? extends androidx.fragment.app.Fragment> fragment)
	{
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class,
				PreferencesActivity.Companion.createDeeplinkIntent(context, fragment)).setup();
		opened.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
	}

	/**
	 * All note titles, sorted by title so assertions compare in a fixed order.
	 */
	private List<String> titles()
	{
		List<String> out = new ArrayList<>();
		try (Cursor c = context.getContentResolver().query(DBNotes.CONTENT_URI, new String[]{"title"}, null, null, "title"))
		{
			while (c.moveToNext()) out.add(c.getString(0));
		}
		return out;
	}

	@Test
	public void choosingAnAccountStoresIt() throws Exception
	{
		PreferenceFragmentCompat settings = open(BackupSettingsFragment.class);
		// The click starts an account chooser for result. The test answers it with the account's
		// name and type, as the chooser would.
		settings.findPreference("gdrive_account").performClick();
		Activity activity = settings.requireActivity();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
		// The account is stored and then shown asynchronously, so both checks poll.
		waitFor(() -> ACCOUNT.equals(prefs.getString("gdrive_account", null)), "account not stored");
		// the account's access is checked against the Drive stand-in and the account is shown
		waitFor(() -> ACCOUNT.contentEquals(String.valueOf(settings.findPreference("gdrive_account").getSummary())), "account not shown");
	}

	@Test
	public void manualBackupUploadsInChunksIntoTheBackupFolder() throws Exception
	{
		signedIn();
		// Caps each PUT at 4096 bytes, so the zip goes up in several chunks; chunkPuts counts them
		// per file id.
		drive.maxBytesPerPut = 4096;
		ContentValues v = new ContentValues();
		v.put("type", DBNotes.Types.TEXT);
		v.put("title", "a");
		context.getContentResolver().insert(DBNotes.CONTENT_URI, v);
		File zip = backupAndUpload(false);

		List<DriveStandInServer.StoredFile> uploaded = drive.filesNamed(".zip");
		assertEquals(1, uploaded.size());
		DriveStandInServer.StoredFile file = uploaded.get(0);
		// The Drive name is the human device id, an underscore, then the local file name.
		assertEquals(DeviceId.getHumanDeviceId() + "_" + zip.getName(), file.name());
		assertArrayEquals(Files.readAllBytes(zip.toPath()), file.content.toByteArray());
		assertTrue(drive.chunkPuts.get(file.id) > 1);
		// The zip's first parent must be the folder marked by the PROP_IS_BACKUP_DIR app property
		// set to "true".
		DriveStandInServer.StoredFile folder = drive.files.get(file.meta.getJSONArray("parents").getString(0));
		assertEquals("true", folder.meta.getJSONObject("appProperties").getString(GDriveService.PROP_IS_BACKUP_DIR));
		// the size was verified and the finished upload session dropped
		assertTrue(context.getSharedPreferences("gdrive_upload_sessions", Context.MODE_PRIVATE).getAll().isEmpty());

		// a backup folder that the user moved to the trash gets no more backups
		folder.meta.put("trashed", true);
		// Spacing the backups by over a second makes the second zip's lastModified later, so
		// backupAndUpload returns it as the newest.
		Thread.sleep(1100);
		backupAndUpload(false);
		// Every zip other than the first must lie outside the trashed folder, and there must be
		// exactly two.
		for (DriveStandInServer.StoredFile zipFile : drive.filesNamed(".zip"))
			if (!zipFile.id.equals(file.id)) assertNotEquals(folder.id, zipFile.meta.getJSONArray("parents").getString(0));
		assertEquals(2, drive.filesNamed(".zip").size());
	}

	@Test
	public void automaticBackupsKeepOnlyTheSetNumberOnDrive() throws Exception
	{
		signedIn();
		// Keeps two backups on Drive; three automatic backups run below, each a little over a
		// second apart.
		prefs.edit().putString("gdrive_backup_keepbackups", "2").commit();
		for (int i = 0; i < 3; i++)
		{
			backupAndUpload(true);
			Thread.sleep(1100);
		}
		List<DriveStandInServer.StoredFile> kept = drive.filesNamed(".zip");
		assertEquals(2, kept.size());
		// the oldest upload, f2 (f1 is the folder), is the one deleted
		assertEquals(List.of("f3", "f4"), List.of(kept.get(0).id, kept.get(1).id));
		// A successful upload stores a nonzero last_cloudbackup_success time.
		assertTrue(prefs.getLong("last_cloudbackup_success", 0) > 0);
	}

	@Test
	public void restoreFromDriveDownloadsAndRestoresThePickedBackup() throws Exception
	{
		signedIn();
		ContentValues v = new ContentValues();
		v.put("type", DBNotes.Types.TEXT);
		v.put("title", "kept");
		android.net.Uri note = context.getContentResolver().insert(DBNotes.CONTENT_URI, v);
		backupAndUpload(false);
		// Deleted with direct_delete set to true, after which no note title remains.
		context.getContentResolver().delete(note.buildUpon().appendQueryParameter("direct_delete", "true").build(), null, null);
		assertTrue(titles().isEmpty());

		PreferenceFragmentCompat restore = open(BackupRestoreFragment.class);
		restore.findPreference("restore_from_gdrive").performClick();
		// The Drive list arrives in the background; the wait ends once the latest dialog is an
		// AlertDialog with a list, which must hold the one uploaded backup.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, "no list of Drive backups");
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, list.getListView().getAdapter().getCount());
		list.getListView().performItemClick(null, 0, 0);
		// Picking a backup downloads it to gdrive_recovery.zip before the confirmation dialog
		// appears; its bytes must match the file on the server.
		waitFor(() -> ShadowDialog.getLatestDialog() != list, "no confirmation");
		File recovery = new File(FileUtil.getAppDataDir(context, -1), "gdrive_recovery.zip");
		assertArrayEquals(drive.filesNamed(".zip").get(0).content.toByteArray(), Files.readAllBytes(recovery.toPath()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming enqueues the unique RestoreWorker work; once it finishes, the deleted note is
		// back.
		shadowOf(Looper.getMainLooper()).idle();
		await(WorkManager.getInstance(context).getWorkInfosForUniqueWork(RestoreWorker.WORK_NAME).get().get(0).getId());
		assertEquals(List.of("kept"), titles());
	}

	@Test
	public void aStoppedServerIsStoredAsTheLastFailure() throws Exception
	{
		signedIn();
		// With the server stopped before the automatic backup runs, the Drive calls fail. The
		// worker must then store a failure time and a reason.
		drive.stop();
		WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(BackupWorker.class)
				.setInputData(new Data.Builder().putBoolean(BackupWorker.PARAM_AUTOMATIC_BACKUP, true).build()).build());
		waitFor(() -> prefs.getLong("last_gdrive_backup_failure", 0) > 0, "no failure stored");
		assertNotNull(prefs.getString("last_gdrive_backup_failure_reason", null));
	}
}
