/*
 * Sets the notes count through AnalyticsHelper and reads back the "notes_count" user property from
 * the userProperties map of the FirebaseAnalytics instance. Three cases are checked: 150 falls in
 * 100-199, 12000 falls in the open top range ending at Integer.MAX_VALUE, and -1 falls in the
 * lowest range, 0-9.
 */
package de.lorleren.android.noteeverything.util;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.lorleren.android.noteeverything.NoPlayStore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Analytics report the notes count as a range, never the exact number. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	@Test
	public void notesCountIsReportedAsItsRange()
	{
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext());
		AnalyticsHelper.getInstance().setNotesCount(150);
		assertEquals("100-199", analytics.userProperties.get("notes_count"));
		AnalyticsHelper.getInstance().setNotesCount(12000);
		assertEquals("10000-2147483647", analytics.userProperties.get("notes_count"));
		AnalyticsHelper.getInstance().setNotesCount(-1);
		assertEquals("0-9", analytics.userProperties.get("notes_count"));
	}
}
