/*
 * Starts the launcher activity with preferences that mark a non-fresh install and an earlier
 * changelog version. It then checks that the changelog is among the activities the launcher
 * starts. The changelog activity, built from that intent, must show entries from its resource and
 * finish when Close is pressed. Teardown destroys the screen only if it is not already destroyed,
 * then idles the main looper for a second so delayed messages can run.
 */
package de.lorleren.android.noteeverything.ui.changelog;

import static de.lorleren.android.noteeverything.ComposeScreens.click;
import static de.lorleren.android.noteeverything.ComposeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import de.lorleren.android.noteeverything.NoteEverything;

import org.junit.After;
import de.lorleren.android.noteeverything.NoPlayStore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The changelog, shown by the start after an update with the entries of res/raw/changelog. */
@RunWith(RobolectricTestRunner.class)
public class ChangelogActivityTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();
	private ActivityController<ChangelogActivity> controller;

	@After
	public void closeScreen()
	{
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void afterAnUpdateTheStartShowsTheChangelogEntries()
	{
		// fresh_install false and a stored CHANGELOG_VERSION of 225 set up the update case that
		// the start reacts to.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fresh_install", false)
				.putBoolean("migrated_to_storage_framework", true).putInt("CHANGELOG_VERSION", 225).commit();
		NoteEverything launcher = Robolectric.buildActivity(NoteEverything.class).setup().get();
		// The last one started: the changelog, after the notes list.
		Intent changelog = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ChangelogActivity.class.getName(), changelog.getComponent().getClassName());

		controller = Robolectric.buildActivity(ChangelogActivity.class, changelog).setup();
		// Each waitFor must find its text on the changelog screen: the version heading, two
		// entries and the Pro mark.
		waitFor(controller.get(), "Version 2.1");
		waitFor(controller.get(), "Find and replace");
		waitFor(controller.get(), "Back up your notes to Google Drive automatically.");
		waitFor(controller.get(), "Pro");
		click(waitFor(controller.get(), "Close"));
		// The check uses isFinishing rather than isDestroyed, because Close only asks the activity
		// to finish.
		assertTrue(controller.get().isFinishing());
	}
}
