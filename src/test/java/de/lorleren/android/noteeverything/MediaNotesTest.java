/*
 * Exercises each media note type end to end under Robolectric with native graphics. NotesList's
 * new-note actions supply the starting intent. The capture activities TakePhoto, TakeVideo and
 * PickGalleryImage then get simulated camera or gallery results, and the editors show, save, send
 * or refuse the note. Helpers write real image bytes to the uri the capture asks for and poll the
 * main looper while the editors load on other threads. The photo, video and gallery tests set the
 * subscription preference first; without it the photo editor finishes and shows a pro hint
 * instead.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;

import de.lorleren.android.noteeverything.compose.ContextMenuItem;
import de.lorleren.android.noteeverything.ui.noteslist.compose.NoteItem;
import de.lorleren.android.noteeverything.ui.noteslist.compose.NoteItemPreviewProvider;
import de.lorleren.android.noteeverything.view.PaintingView;

import unnamed.NotesProviderContract;
import unnamed.PreferencesHelper;

/** Paint, photo, video and gallery notes, started from the notes list's new-note menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaNotesTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();

	@Before
	public void setUp() throws Exception
	{
		TestHost.forgetFileProviderRoots();
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
	}

	/** The intent that the list's new-note menu entry starts for the folder Home. */
	private Intent newNoteFromList(byte type)
	{
		// The list is only constructed, without running its lifecycle, and its folder is set
		// directly; the ternary maps 17 to paint, 14 to photo, 15 to video and any other value to
		// the gallery action (the tests pass 11).
		NotesList list = Robolectric.buildActivity(NotesList.class).get();
		list.curfolder = "\u25baHome";
		(type == 17 ? list.newPaintNoteAction : type == 14 ? list.newPhotoNoteAction : type == 15 ? list.newVideoNoteAction : list.newGalleryNoteAction).performAction();
		return shadowOf(list).getNextStartedActivity();
	}

	private static void stroke(View view, float x0, float y0, float x1, float y1)
	{
		// Sends down, a move to the midpoint, a move to the end and up, 10 ms apart. For example,
		// stroke(view, 20, 20, 100, 20) passes through (60, 20), the pixel read back after saving.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static void clickInLatestDialog(int viewId)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(viewId).performClick();
		// Idling lets the click's effect settle before the next menu item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String column(Uri uri, String column)
	{
		try (Cursor c = context.getContentResolver().query(uri, null, null, null, null))
		{
			c.moveToFirst();
			// getColumnIndexOrThrow fails on a missing column instead of passing -1 to getString.
			return c.getString(c.getColumnIndexOrThrow(column));
		}
	}

	@Test
	public void aPaintNoteSavesItsStrokesWithTheChosenColourAndWidthAndUndoRemovesTheLast() throws Exception
	{
		Intent started = newNoteFromList((byte) 17);
		assertEquals(EditPaintNote.class.getName(), started.getComponent().getClassName());
		ActivityController<EditPaintNote> controller = Robolectric.buildActivity(EditPaintNote.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		EditPaintNote editor = controller.get();
		PaintingView view = editor.paintingView;
		Uri uri = editor.noteUri;

		// The first stroke uses the starting paint (black, width 12); preset 4 for colour and
		// preset 3 for width give red and 30 to the second stroke.
		stroke(view, 20, 20, 100, 20);
		shadowOf(editor).clickMenuItem(R.string.color);
		clickInLatestDialog(R.id.btnPreset4);
		shadowOf(editor).clickMenuItem(R.string.strokewidth);
		clickInLatestDialog(R.id.btnPreset3);
		stroke(view, 20, 100, 100, 100);
		assertEquals(Color.BLACK, view.undoPaints.get(0).getColor());
		assertEquals(12f, view.undoPaints.get(0).getStrokeWidth(), 0f);
		assertEquals(Color.RED, view.undoPaints.get(1).getColor());
		assertEquals(30f, view.undoPaints.get(1).getStrokeWidth(), 0f);
		stroke(view, 20, 200, 100, 200);
		// Undo removes the third stroke, so two paths remain.
		shadowOf(editor).clickMenuItem(R.string.menu_paint_undo);
		assertEquals(2, view.undoPaths.size());

		editor.finish();
		// Finishing and then pausing, stopping and destroying the editor saves the note, after
		// which its data_uri column holds the image's uri.
		controller.pause().stop().destroy();
		String dataUri = column(uri, "data_uri");
		assertNotNull(dataUri);
		Bitmap saved;
		try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(dataUri)))
		{
			saved = BitmapFactory.decodeStream(in);
		}
		// Each sampled pixel is the midpoint of one stroke; the transparent one at y 200 shows
		// that the undone stroke was not saved.
		assertEquals(Color.BLACK, saved.getPixel(60, 20));
		assertEquals(Color.RED, saved.getPixel(60, 100));
		assertEquals(Color.TRANSPARENT, saved.getPixel(60, 200));

		// Reopening the note by uri loads the saved picture into the view's bitmap.
		ActivityController<EditPaintNote> again = Robolectric.buildActivity(EditPaintNote.class, new Intent(Intent.ACTION_EDIT, uri).setClass(context, EditPaintNote.class)).setup();
		assertEquals(Color.RED, again.get().paintingView.bitmap.getPixel(60, 100));
	}

	private void setPro()
	{
		// The subscription flag in the default preferences is what these editors check before
		// accepting photo, video and gallery notes.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PreferencesHelper.SUBSCRIPTION_KEY, true).commit();
	}

	private int noteCount()
	{
		try (Cursor c = context.getContentResolver().query(NotesProviderContract.CONTENT_URI, null, null, null, null))
		{
			// The total row count shows whether a capture added a note.
			return c.getCount();
		}
	}

	/** Answers the capture the way a camera app does: a w x h JPEG written to EXTRA_OUTPUT. */
	private void answerCapture(Activity capturing, int resultCode, int w, int h) throws Exception
	{
		// Takes the latest startActivityForResult request. On success it writes a blank w x h JPEG
		// at quality 90 to the uri in EXTRA_OUTPUT, then returns a null data intent, so the
		// activity has to read the file. A cancel writes nothing.
		ShadowActivity.IntentForResult request = shadowOf(capturing).getNextStartedActivityForResult();
		if (resultCode == Activity.RESULT_OK)
			try (OutputStream out = context.getContentResolver().openOutputStream(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))
			{
				Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		shadowOf(capturing).receiveResult(request.intent, resultCode, null);
	}

	/** Waits until the photo editor's loader thread has shown an image w x h. */
	private static void waitForImage(EditPhotoNote editor, int w, int h) throws Exception
	{
		// Polls for up to 10 s of real time, running 100 ms of looper time and sleeping 20 ms per
		// round; the size tells the images apart, 40 x 20 before the rotation and 20 x 40 after
		// it.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			BitmapDrawable shown = (BitmapDrawable) editor.imageView.getDrawable();
			if (shown != null && shown.getBitmap().getWidth() == w && shown.getBitmap().getHeight() == h)
				return;
		}
		throw new AssertionError("no " + w + "x" + h + " image shown");
	}

	@Test
	public void aTakenPhotoMakesANoteThatShowsAndRotatesItAndACancelledOneLeavesNone() throws Exception
	{
		setPro();
		Intent started = newNoteFromList((byte) 14);
		assertEquals(TakePhoto.class.getName(), started.getComponent().getClassName());
		int before = noteCount();
		TakePhoto take = Robolectric.buildActivity(TakePhoto.class, started).setup().get();
		answerCapture(take, Activity.RESULT_OK, 40, 20);
		// By now TakePhoto has inserted the note and started EditPhotoNote with its uri.
		Intent edit = shadowOf(take).getNextStartedActivity();
		assertEquals(EditPhotoNote.class.getName(), edit.getComponent().getClassName());
		assertEquals(before + 1, noteCount());

		EditPhotoNote editor = Robolectric.buildActivity(EditPhotoNote.class, edit).setup().get();
		waitForImage(editor, 40, 20);
		shadowOf(editor).clickMenuItem(R.string.rotate);
		// Rotating swaps width and height.
		waitForImage(editor, 20, 40);

		// The same starting intent with a cancelled capture must add no note and finish the
		// activity.
		TakePhoto cancelled = Robolectric.buildActivity(TakePhoto.class, started).setup().get();
		answerCapture(cancelled, Activity.RESULT_CANCELED, 0, 0);
		assertEquals(before + 1, noteCount());
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void aFreeUserGetsTheProHintInsteadOfThePhoto() throws Exception
	{
		TakePhoto take = Robolectric.buildActivity(TakePhoto.class, newNoteFromList((byte) 14)).setup().get();
		answerCapture(take, Activity.RESULT_OK, 4, 4);
		// Only create() runs: without the subscription flag the editor finishes at once and shows
		// a dialog titled with pro_version_needed.
		EditPhotoNote editor = Robolectric.buildActivity(EditPhotoNote.class, shadowOf(take).getNextStartedActivity()).create().get();
		assertTrue(editor.isFinishing());
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.pro_version_needed), ((android.widget.TextView) hint.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
	}

	@Test
	public void aRecordedVideoMakesANoteThatTheEditorOpensAndACancelledOneLeavesNone() throws Exception
	{
		setPro();
		Intent started = newNoteFromList((byte) 15);
		assertEquals(TakeVideo.class.getName(), started.getComponent().getClassName());
		int before = noteCount();
		TakeVideo take = Robolectric.buildActivity(TakeVideo.class, started).setup().get();
		answerCapture(take, Activity.RESULT_OK, 8, 8);
		Intent edit = shadowOf(take).getNextStartedActivity();
		assertEquals(EditVideoNote.class.getName(), edit.getComponent().getClassName());
		// The stored type column reads back as the string "8" for this note.
		assertEquals("8", column(edit.getData(), "type"));

		EditVideoNote editor = Robolectric.buildActivity(EditVideoNote.class, edit).setup().get();
		// The editor plays from the same uri that the note stores.
		assertEquals(column(edit.getData(), "data_uri"), editor.videoPath);
		// No frame can be read from the recording here: the loader hides the preview.
		for (long end = System.currentTimeMillis() + 10000; editor.progressBar.getVisibility() != View.GONE && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(View.GONE, editor.progressBar.getVisibility());

		TakeVideo cancelled = Robolectric.buildActivity(TakeVideo.class, started).setup().get();
		answerCapture(cancelled, Activity.RESULT_CANCELED, 0, 0);
		assertEquals(before + 1, noteCount());
		assertTrue(cancelled.isFinishing());
	}

	/** The media editors draw as controls only the views that act: the video's Play opens the player. */
	@Test
	public void theMediaEditorsDrawOnlyTheButtonsThatAct() throws Exception
	{
		setPro();
		TakeVideo take = Robolectric.buildActivity(TakeVideo.class, newNoteFromList((byte) 15)).setup().get();
		answerCapture(take, Activity.RESULT_OK, 8, 8);
		EditVideoNote video = Robolectric.buildActivity(EditVideoNote.class, shadowOf(take).getNextStartedActivity()).setup().get();
		View play = video.findViewById(R.id.clear_button);
		assertEquals("Play", play.getContentDescription());
		play.performClick();
		assertEquals("video/*", shadowOf(video).getNextStartedActivity().getType());
		TakePhoto photo = Robolectric.buildActivity(TakePhoto.class, newNoteFromList((byte) 14)).setup().get();
		answerCapture(photo, Activity.RESULT_OK, 4, 4);
		// For each editor, any of the three ids that it has must not be clickable; ids missing
		// from its layout are skipped.
		for (Activity editor : new Activity[] {video, Robolectric.buildActivity(EditPhotoNote.class, shadowOf(photo).getNextStartedActivity()).setup().get(),
				Robolectric.buildActivity(EditPaintNote.class, newNoteFromList((byte) 17)).setup().get()})
			for (int id : new int[] {R.id.play, R.id.edit, R.id.paint_done})
				if (editor.findViewById(id) != null)
					assertFalse(editor.findViewById(id).isClickable());
	}

	@Test
	public void aPickedGalleryImageMakesANoteThatShowsItAndSendsItAsItsType() throws Exception
	{
		setPro();
		// Adds the png-to-image/png mapping to MimeTypeMap, which MediaNotesTest reads back at the
		// end as the sent type.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
		Intent started = newNoteFromList((byte) 11);
		assertEquals(PickGalleryImage.class.getName(), started.getComponent().getClassName());
		PickGalleryImage pick = Robolectric.buildActivity(PickGalleryImage.class, started).setup().get();
		ShadowActivity.IntentForResult request = shadowOf(pick).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// The gallery answers with a content uri of an image of its own.
		java.io.File picked = new java.io.File(context.getFilesDir(), "picked.png");
		try (OutputStream out = new java.io.FileOutputStream(picked))
		{
			Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked file is exposed through the FileProvider authority, so the result carries a
		// content uri rather than a file path.
		shadowOf(pick).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(androidx.core.content.FileProvider.getUriForFile(context, "de.lorleren.android.noteeverything.files", picked)));
		Intent edit = null;
		// Polls up to 10 s until the started intent names EditGalleryNote, discarding other
		// started intents; an intent without a component counts as a miss.
		for (long end = System.currentTimeMillis() + 10000; edit == null && System.currentTimeMillis() < end; Thread.sleep(20))
		{
			shadowOf(Looper.getMainLooper()).idle();
			edit = shadowOf(pick).getNextStartedActivity();
			if (edit != null && !EditGalleryNote.class.getName().equals(edit.getComponent() == null ? null : edit.getComponent().getClassName()))
				edit = null;
		}
		assertNotNull(edit);
		assertEquals("6", column(edit.getData(), "type"));

		EditGalleryNote editor = Robolectric.buildActivity(EditGalleryNote.class, edit).setup().get();
		// The gallery editor shows the 30-pixel-wide picture that was picked.
		BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) editor.findViewById(R.id.edit_image_screen_imageview)).getDrawable();
		assertEquals(30, shown.getBitmap().getWidth());

		// Sent from the list's context menu (on a sample row with the note's id), it goes out as a PNG.
		NotesList list = Robolectric.buildActivity(NotesList.class).setup().get();
		// The note's id is the last segment of its uri; the preview provider's row with that id is
		// passed with a Send item to the list's context-menu callback.
		long id = Long.parseLong(edit.getData().getLastPathSegment());
		NoteItem row = kotlin.sequences.SequencesKt.first(new NoteItemPreviewProvider().getValues(), n -> n.getId() == id);
		list.bridge.getOnContextMenuItemSelected().invoke(new ContextMenuItem(2131756004, "Send", true), row);
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Choosing the first entry of the dialog sends the note; the outgoing intent's type comes
		// from the mapping added at the start.
		choices.performItemClick(choices, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("image/png", shadowOf(list).getNextStartedActivity().getType());
	}
}
