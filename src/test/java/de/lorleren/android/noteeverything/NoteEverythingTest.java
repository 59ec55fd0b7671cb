/*
 * Launches the NoteEverything activity with different stored preferences and checks which screens
 * it starts, in order, and what it writes back. On first run it writes the settings defaults, the
 * changelog version and a cleared fresh_install flag. Launching twice in one test shows the
 * changelog only on the first launch, because the stored version then matches. The other tests
 * preset fresh_install and migrated_to_storage_framework to reach the folder lists or the
 * migration screen.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.lorleren.android.noteeverything.migration.MigrationActivity;
import de.lorleren.android.noteeverything.ui.changelog.ChangelogActivity;

import unnamed.PreferencesHelper;

import static org.robolectric.Shadows.shadowOf;

/** The launcher: first-run defaults, Pro check, changelog once per version, forward and finish. */
@RunWith(RobolectricTestRunner.class)
public class NoteEverythingTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final NoteEverythingApp app = ApplicationProvider.getApplicationContext();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * The launcher from the latest launch, kept so that a test can check isFinishing.
	 */
	private NoteEverything launcher;

	/** Launches NoteEverything; the class names of the activities it started, in order. */
	private List<String> launch()
	{
		launcher = Robolectric.buildActivity(NoteEverything.class).setup().get();
		List<String> started = new ArrayList<>();
		// Robolectric returns the most recently started activity first, so inserting each one at
		// index 0 puts the list back in start order.
		for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; )
			started.add(0, next.getComponent().getClassName());
		return started;
	}

	@Test
	public void freshInstallForwardsToNotesListAndShowsChangelogOnce()
	{
		// NotesList is started before the changelog, and the launcher finishes itself.
		assertEquals(Arrays.asList(NotesList.class.getName(), ChangelogActivity.class.getName()), launch());
		assertTrue(launcher.isFinishing());
		// defaults of the settings screens are there (prefs_common's show_back_button)
		assertFalse(prefs.getBoolean("fresh_install", true));
		assertTrue(prefs.contains("show_back_button"));
		assertEquals(226, prefs.getInt("CHANGELOG_VERSION", 0));
		// unpaid: no Pro app, no subscription
		assertFalse(new PreferencesHelper(app).isPro());

		// CHANGELOG_VERSION now equals 226, so the second launch starts only NotesList.
		assertEquals(Arrays.asList(NotesList.class.getName()), launch());
	}

	@Test
	public void startWithFoldersForwardsToAFoldersList()
	{
		prefs.edit().putBoolean("fresh_install", false).putBoolean("migrated_to_storage_framework", true)
				.putBoolean("start_with_folders", true).commit();
		// start_with_folders without use_subfolders opens the flat list; get(0) is the first
		// screen started.
		assertEquals(FoldersListFlat.class.getName(), launch().get(0));
		prefs.edit().putBoolean("use_subfolders", true).commit();
		assertEquals(FoldersListFull.class.getName(), launch().get(0));
	}

	@Test
	public void notMigratedStartsTheStorageMigration()
	{
		// With fresh_install false and migrated_to_storage_framework unset, only the migration
		// screen starts.
		prefs.edit().putBoolean("fresh_install", false).commit();
		assertEquals(Arrays.asList(MigrationActivity.class.getName()), launch());
	}
}
