/*
 * Checks the first-visit help flow of the flat folder list: opening the list starts HelpScreen
 * with that screen's raw help resource, and HelpScreen fills its title and body. After it has been
 * shown, HelpScreen stores 0 under the help's name in the "help_screens" preferences. A second
 * visit then starts no help. Progress is read from the progress bar, and the main looper is pumped
 * while the body loads.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Help screens: a screen's help opens once, shows its raw text and records its version. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest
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
	public void folderHelpShowsTitleAndTextOnce() throws Exception
	{
		FoldersListFlat flat = Robolectric.buildActivity(FoldersListFlat.class, new Intent()).setup().get();
		// The help is started only after a delay, so one second of looper time is run before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent help = shadowOf(flat).getNextStartedActivity();
		assertEquals(HelpScreen.class.getName(), help.getComponent().getClassName());
		assertEquals(R.raw.help_folders_flat, help.getIntExtra("help_id", -1));

		HelpScreen screen = Robolectric.buildActivity(HelpScreen.class, help).setup().get();
		// Polls up to 100 times at 50 ms (about 5 s of real time) until the progress bar is gone,
		// idling the looper each round so that results posted to the main thread are delivered.
		for (int i = 0; i < 100 && screen.progressBar.getVisibility() != View.GONE; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Browsing folders", screen.titleText.getText().toString());
		assertTrue(screen.bodyText.getText().toString().startsWith("All folders are listed here."));
		// -1 is only the default for a missing key, so reading 0 proves the entry was written.
		assertEquals(0, context.getSharedPreferences("help_screens", 0).getInt("help_folders_flat", -1));

		screen.closeButton.performClick();
		assertTrue(screen.isFinishing());
		// Shown once: the next visit opens no help
		FoldersListFlat again = Robolectric.buildActivity(FoldersListFlat.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
