/*
 * Exercises voice notes end to end under Robolectric. NotesList starts RecordVoiceNote, which
 * saves a type 1 note whose data_uri points through a FileProvider uri to voices/voice<id>.3gp
 * under the external files folder, then opens EditVoiceNote. The helpers read provider columns,
 * map data_uri to that file, write bytes into it and register a 125 s duration with
 * ShadowMediaPlayer. With that in place the editor can play, pause, seek and stop. The other tests
 * record over a note, convert it to a text note, and start a quick voice note from a key press
 * before and after the microphone permission is granted.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.PreferenceNames;

/** Voice notes: recorded from the list, played in EditVoiceNote, recorded again, made a text note. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();

	@Before
	public void setUp() throws Exception
	{
		// Runs before any FileProvider uri is built in this test.
		TestHost.forgetFileProviderRoots();
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
		// The mounted state is set so the code under test sees external storage as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private void grantMicrophone()
	{
		// Most tests grant the permission before recording. The quick-note test grants it only
		// after the recorder has asked.
		shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/**
	 * Returns one column of the first row. getString gives null for an SQL NULL, which the
	 * conversion test relies on.
	 */
	private String column(Uri note, String name)
	{
		try (Cursor c = context.getContentResolver().query(note, new String[]{name}, null, null, null))
		{
			c.moveToFirst();
			return c.getString(0);
		}
	}

	private int noteCount()
	{
		try (Cursor c = context.getContentResolver().query(unnamed.NotesProviderContract.NOTES_URI, null, null, null, null))
		{
			return c.getCount();
		}
	}

	private File audioFile(Uri note)
	{
		// Maps data_uri to the file by its last segment: ".../voices/voice7.3gp" becomes
		// voices/voice7.3gp under the external files folder.
		return new File(context.getExternalFilesDir(null), "voices/" + Uri.parse(column(note, "data_uri")).getLastPathSegment());
	}

	/** Records a second in the recorder and accepts; returns the editor's intent. */
	private Intent recordAndAccept(RecordVoiceNote rec)
	{
		// State 1 is recording. A recorder that started by itself is not clicked, because a click
		// could toggle it off.
		if (rec.recorder.state != 1)
			rec.recordButton.performClick();
		assertEquals(1, rec.recorder.state);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec.recorder.recorder).getState());
		// The recorder counts by the wall clock.
		try
		{
			// 1100 ms is a little over a second, so the timer reads 00:01 once the looper runs its
			// update.
			Thread.sleep(1100);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		// Runs the timer update that the real second has made due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:01", rec.timerView.getText().toString());
		rec.stopButton.performClick();
		assertEquals(0, rec.recorder.state);
		assertEquals(1, rec.recorder.durationSeconds);
		// Accepting finishes the recorder and opens the editor for the saved note.
		rec.findViewById(R.id.acceptButton).performClick();
		assertTrue(rec.isFinishing());
		Intent edit = shadowOf(rec).getNextStartedActivity();
		assertEquals(EditVoiceNote.class.getName(), edit.getComponent().getClassName());
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		return edit;
	}

	/** What the microphone would have written: some bytes that the player reads as 2:05 of sound. */
	private void speak(Uri note, String bytes) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(audioFile(note)))
		{
			// The content does not matter, only that the file is no longer empty.
			out.write(bytes.getBytes());
		}
		// MediaInfo(125000, 0) gives a 125000 ms duration, which shows as 02:05, with no
		// preparation delay. It is keyed by the note's data_uri.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(column(note, "data_uri"))),
				new ShadowMediaPlayer.MediaInfo(125000, 0));
	}

	private Intent newVoiceNoteFromList()
	{
		// Built without setup: only its fields and the action are used.
		NotesList list = Robolectric.buildActivity(NotesList.class).get();
		// The new note is saved in this folder, as the folder column check shows.
		list.curfolder = "\u25baHome";
		list.newVoiceNoteAction.performAction();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(RecordVoiceNote.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_INSERT, started.getAction());
		return started;
	}

	@Test
	public void aVoiceNoteFromTheListIsRecordedSavedAndPlayedWithPauseSeekAndTime() throws Exception
	{
		grantMicrophone();
		RecordVoiceNote rec = Robolectric.buildActivity(RecordVoiceNote.class, newVoiceNoteFromList()).setup().get();
		assertEquals(0, rec.recorder.state);
		Intent edit = recordAndAccept(rec);
		Uri note = edit.getData();
		assertEquals("1", column(note, "type"));
		assertEquals("\u25baHome", column(note, "folder"));
		assertEquals("content://de.lorleren.android.noteeverything.files/external_files/voices/voice" + note.getLastPathSegment() + ".3gp",
				column(note, "data_uri"));
		assertTrue(audioFile(note).exists());
		// the recorder holds its own copy of the file's descriptor: none stays open here
		String recorded = audioFile(note).getCanonicalPath();
		// Compares every open descriptor of this process with the recorded file. Reading
		// /proc/self/fd works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(recorded, fd.getCanonicalPath());

		speak(note, "sound");
		EditVoiceNote editor = Robolectric.buildActivity(EditVoiceNote.class, edit).setup().get();
		// Before playing, the timer shows the total length.
		assertEquals("02:05", editor.mTimerView.getText().toString());
		assertTrue(editor.mPlayButton.isEnabled());
		assertFalse(editor.mStopButton.isEnabled());
		// While stopped, the stop button shows a GradientDrawable, the square.
		assertTrue(editor.mStopButton.getDrawable() instanceof android.graphics.drawable.GradientDrawable); // the stop square, not pause

		editor.mPlayButton.performClick();
		// State 2 is playing.
		assertEquals(2, editor.mRecorder.state);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500));
		assertEquals("00:30", editor.mTimerView.getText().toString());
		// 30 s of 125 s is 24 %, so the bar reads 24 after 30500 ms.
		assertEquals(24, editor.mStateProgressBar.getProgress());

		editor.mPlayButton.performClick();
		// A second click pauses (state 3). The timer then stays at 00:30 while 10 s pass.
		assertEquals(3, editor.mRecorder.state);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("00:30", editor.mTimerView.getText().toString());

		// A drag on the bar to its middle seeks to half the sample.
		shadowOf(editor.mStateProgressBar).getOnSeekBarChangeListener().onProgressChanged(editor.mStateProgressBar, 50, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(62500, editor.mRecorder.player.getCurrentPosition());
		editor.mPlayButton.performClick();
		assertEquals(2, editor.mRecorder.state);
		// Playing resumes from the seek point, 62 s in.
		assertEquals("01:02", editor.mTimerView.getText().toString());
		assertEquals(49, editor.mStateProgressBar.getProgress());

		editor.mStopButton.performClick();
		// Stopping returns to state 0 and shows the full length again.
		assertEquals(0, editor.mRecorder.state);
		assertEquals("02:05", editor.mTimerView.getText().toString());

		// Opened read-only, the note plays but can't be recorded over, also once playing stops.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("open_readonly", true).commit();
		EditVoiceNote locked = Robolectric.buildActivity(EditVoiceNote.class, new Intent(Intent.ACTION_EDIT, note).setClass(context, EditVoiceNote.class)).setup().get();
		assertFalse(locked.mRecordButton.isEnabled());
		locked.mPlayButton.performClick();
		locked.mStopButton.performClick();
		assertEquals(0, locked.mRecorder.state);
		// The record button stays disabled after stop as well.
		assertFalse(locked.mRecordButton.isEnabled());
	}

	@Test
	public void recordingAgainReplacesTheFileAndConvertingDeletesItForATextNote() throws Exception
	{
		grantMicrophone();
		Uri note = recordAndAccept(Robolectric.buildActivity(RecordVoiceNote.class, newVoiceNoteFromList()).setup().get()).getData();
		String dataUri = column(note, "data_uri");
		speak(note, "first take");
		EditVoiceNote editor = Robolectric.buildActivity(EditVoiceNote.class, new Intent(Intent.ACTION_EDIT, note)).setup().get();
		// Recording again from the editor finishes the editor and hands the same note to
		// RecordVoiceNote with ACTION_EDIT.
		editor.mRecordButton.performClick();
		assertTrue(editor.isFinishing());
		Intent again = shadowOf(editor).getNextStartedActivity();
		assertEquals(RecordVoiceNote.class.getName(), again.getComponent().getClassName());
		assertEquals(Intent.ACTION_EDIT, again.getAction());

		int notes = noteCount();
		recordAndAccept(Robolectric.buildActivity(RecordVoiceNote.class, again).setup().get());
		// Recording again reuses the note: no row is added and data_uri stays the same.
		assertEquals(notes, noteCount());
		assertEquals(dataUri, column(note, "data_uri"));
		// The shadow recorder writes nothing: the first take is gone from the same file.
		assertTrue(audioFile(note).exists());
		assertEquals(0, audioFile(note).length());

		speak(note, "second take");
		File audio = audioFile(note);
		editor = Robolectric.buildActivity(EditVoiceNote.class, new Intent(Intent.ACTION_EDIT, note)).setup().get();
		// Conversion asks for confirmation in an AlertDialog, and the positive button goes ahead.
		editor.convertTo(R.string.single_sort_undo_items);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the conversion finish before the file and columns are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.exists());
		assertEquals("0", column(note, "type"));
		// The converted note is type 0 and has no data_uri.
		assertNull(column(note, "data_uri"));
		assertTrue(editor.isFinishing());
		Intent text = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, text.getAction());
		// The text editor opens the same note uri.
		assertEquals(note, text.getData());
	}

	@Test
	public void theQuickVoiceNoteRecordsAtOnceOnceTheMicrophoneIsAllowed()
	{
		NotesList list = Robolectric.buildActivity(NotesList.class).get();
		list.curfolder = "\u25baHome";
		// onKeyDown returns true because it handles KEYCODE_FOCUS. It starts the recorder with
		// instant_start_record set.
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_FOCUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS)));
		Intent quick = shadowOf(list).getNextStartedActivity();
		assertEquals(RecordVoiceNote.class.getName(), quick.getComponent().getClassName());
		assertTrue(quick.getBooleanExtra("instant_start_record", false));

		// Without the microphone permission the recorder asks for it first.
		RecordVoiceNote rec = Robolectric.buildActivity(RecordVoiceNote.class, quick).setup().get();
		assertEquals(0, rec.recorder.state);
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(rec).getLastRequestedPermission().requestedPermissions[0]);
		grantMicrophone();
		// Request code 1 and a granted result, after which recording starts at once.
		rec.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(1, rec.recorder.state);

		// Discarding the new note deletes it with its file.
		int notes = noteCount();
		// The file is located before the discard, since discarding deletes the row that names it.
		File audio = audioFile(rec.noteUri);
		rec.findViewById(R.id.discardButton).performClick();
		assertEquals(notes - 1, noteCount());
		assertFalse(audio.exists());

		// With the permission now held, a new recorder from the same intent records at once.
		assertEquals(1, Robolectric.buildActivity(RecordVoiceNote.class, quick).setup().get().recorder.state);

		// With quick_voicenote off the key starts nothing.
		shadowOf(list).clearNextStartedActivities();
		// Turns quick_voicenote off in the preference file that PreferenceNames names.
		context.getSharedPreferences(PreferenceNames.getPreferencesName(context), 0).edit().putBoolean("quick_voicenote", false).commit();
		list.onKeyDown(KeyEvent.KEYCODE_FOCUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
