/*
 * Runs speech input on a new checklist note under Robolectric. setUp registers a recogniser
 * activity, and the test feeds that recogniser's result to the note by hand. It then builds
 * RecognitionSelection from the intent the note starts and returns the selection's result code and
 * intent to the note. Finally it adds the item and reads the checklist items back from the
 * provider.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorleren.android.noteeverything.speech.RecognitionSelection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Speech input on a checklist: the recogniser's candidates, one picked, become an item. */
@RunWith(RobolectricTestRunner.class)
public class SpeechInputTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();

	@Before
	public void setUp()
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// Both flags are committed before any activity is built.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true)
				.putBoolean("isprsu", true).commit();
		// A speech recogniser is installed
		ComponentName recogniser = new ComponentName("com.example.speech", "com.example.speech.Recognize");
		// Registers an activity that answers ACTION_RECOGNIZE_SPEECH, so a package manager query
		// for a recogniser finds one.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(recogniser);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(recogniser, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
	}

	@Test
	public void speechAddsThePickedCandidateAsItem()
	{
		Intent intent = new Intent(Intent.ACTION_INSERT).setClass(context, EditChecklistNote.class).putExtra("folder", "\u25baHome");
		EditChecklistNote note = Robolectric.buildActivity(EditChecklistNote.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The voice button is checked visible, with the recogniser registered in setUp.
		assertEquals(View.VISIBLE, note.voiceButton.getVisibility());
		note.voiceButton.performClick();
		ShadowActivity.IntentForResult recognise = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognise.intent.getAction());

		// The candidates come best first, which is why "milk" is the one shown.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("milk", "mild")));
		// receiveResult matches the intent the note started and calls its onActivityResult.
		shadowOf(note).receiveResult(recognise.intent, Activity.RESULT_OK, heard);
		ShadowActivity.IntentForResult select = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(RecognitionSelection.class.getName(), select.intent.getComponent().getClassName());

		// The best candidate is shown; the button offers the others, and one is picked
		RecognitionSelection selection = Robolectric.buildActivity(RecognitionSelection.class, select.intent).setup().get();
		assertEquals("milk", selection.resultText.getText().toString());
		selection.actionButton.performClick();
		// Position 1 in the list of candidates is "mild". A null view is enough for the click
		// listener here.
		selection.resultList.performItemClick(null, 1, 1);
		assertTrue(selection.isFinishing());
		// Passes the selection's own result code and intent back, as Android would when the
		// selection finishes.
		shadowOf(note).receiveResult(select.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());

		note.addButton.performClick();
		// Lets the insert finish before the provider is queried.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> items = new ArrayList<>();
		try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(note.noteUri, "checklistitems"), null, null, null, null))
		{
			while (c.moveToNext())
				items.add(c.getString(c.getColumnIndexOrThrow("item_text")));
		}
		// Only the picked candidate is stored, not the best one shown first.
		assertEquals(Arrays.asList("mild"), items);
	}
}
