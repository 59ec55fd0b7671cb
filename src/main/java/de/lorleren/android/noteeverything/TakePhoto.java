/*
 * Creates a photo note and reserves a JPEG file for it in the app data directory. It stores a
 * FileProvider URI for that file on the note and starts a camera app with that URI as the output.
 * On an OK result it opens EditPhotoNote in insert mode for the note; on cancel it deletes the
 * note directly. The note URI, file path and start time are saved in the instance state, so a
 * recreated activity waits for the pending result instead of creating a second note.
 */
package de.lorleren.android.noteeverything;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.lorleren.android.noteeverything.provider.Notes;
import de.lorleren.android.noteeverything.provider.ProviderHelper;
import de.lorleren.android.noteeverything.util.CrashlyticsHelper;
import de.lorleren.android.noteeverything.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class TakePhoto extends NEActivity {

	private Uri mUri;
	/** File, that will contain the photo */
	private File mFile = null;
	private static final String CAPTURE_STARTED = "capture.started";
	private static final String CAPTURE_NOTE_URI = "capture.note_uri";
	private static final String CAPTURE_START_TIME = "capture.start_time";
	private static final String CAPTURE_FILE_NAME = "capture.filename";
	/**
	 * Set on every onCreate and replaced by the saved value when the activity is restored.
	 * Otherwise it is only written into the saved state.
	 */
	private long capture_start = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		
		capture_start = System.currentTimeMillis();
		
		// When restored, no note is inserted and no camera is started. The result of the earlier
		// launch still arrives in onActivityResult.
		if (savedInstanceState != null && savedInstanceState.getBoolean(CAPTURE_STARTED)) {
			mUri = savedInstanceState.getParcelable(CAPTURE_NOTE_URI);
			capture_start = savedInstanceState.getLong(CAPTURE_START_TIME);
			mFile = new File(savedInstanceState.getString(CAPTURE_FILE_NAME));			
		} else {
			
			// Create note
			ContentValues cvNewPhotoNoteItem = new ContentValues();
            cvNewPhotoNoteItem.put("type", Integer.valueOf(3));
            cvNewPhotoNoteItem.put("folder", getFolderName(i));
            // Only type and folder are set on insert; data_uri is added once the file name is
            // known.
            mUri = this.getContentResolver().insert(Notes.CONTENT_URI, cvNewPhotoNoteItem);
            
			try {
				// Generate name for file from note uri.
				File localDataDir = FileUtil.getAppDataDir(this, 3);
				// The name uses the second path segment of the note URI, so a path of /notes/42
				// gives photo42.jpg.
				mFile = new File(localDataDir, "photo" + mUri.getPathSegments().get(1) + ".jpg");
				
				// If exists, for some unknown reason: use a temp file name instead
				if (mFile.exists()) {
					// createTempFile makes a new empty file with a unique name in the same
					// directory.
					mFile = File.createTempFile("photo", ".jpg", localDataDir);
				}
				
				// The authority must match a FileProvider declared for the app, or no content URI
				// can be produced for the file.
				Uri fileUri = FileProvider.getUriForFile(this, "de.lorleren.android.noteeverything.files", mFile);

				// Save file to note.
				cvNewPhotoNoteItem.clear();
				cvNewPhotoNoteItem.put("data_uri", fileUri.toString());
				getContentResolver().update(mUri, cvNewPhotoNoteItem, null, null);

				// Request photo from camera app and hand over file uri.
				Intent takePhotoIntent = new Intent();
				takePhotoIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				takePhotoIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
				// Add uri with file
				takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				
				// A string resource id is used as the request code, and onActivityResult matches
				// the same value.
				startActivityForResult(takePhotoIntent, R.string.photo);
			} catch (ActivityNotFoundException | SecurityException e) {
				CrashlyticsHelper.getInstance().logNonFatal(e);
				Toast.makeText(this, R.string.no_camera, Toast.LENGTH_LONG).show();
				getContentResolver().delete(mUri, null, null);
				finish();
			} catch (IOException e) {
				CrashlyticsHelper.getInstance().logNonFatal(e);
				Toast.makeText(this, R.string.insert_sdcard, Toast.LENGTH_LONG).show();
				getContentResolver().delete(mUri, null, null);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == R.string.photo) {
			if (resultCode == RESULT_OK) {
				
				Intent i = new Intent();
				i.setClass(this, EditPhotoNote.class);
				i.setAction(Intent.ACTION_INSERT);
				i.setData(mUri);
				// After taking the photo, go to edit screen
				startActivity(i);
				this.finish();
			}
			// A result code that is neither OK nor cancelled leaves this activity open and the
			// note in place.
			if (resultCode == RESULT_CANCELED) {
				// User cancelled, so remove empty photo note
				deleteUnwantedPhotonote();
				this.finish();
			}
		}

	}
	
	/**
	 * Remove a photo note without user confirmation
	 */
	private void deleteUnwantedPhotonote() {
		getContentResolver().delete(ProviderHelper.addDirectDeleteParameter(mUri), null, null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always marks the capture as started, and this is the flag onCreate checks to skip
		// creating a new note.
		outState.putBoolean(CAPTURE_STARTED, true);
		outState.putParcelable(CAPTURE_NOTE_URI, mUri);
		outState.putLong(CAPTURE_START_TIME, capture_start);
		outState.putString(CAPTURE_FILE_NAME, mFile.getAbsolutePath());
	}
}
