/*
 * Imports an image into a note, either from an image shared to the app or by launching a gallery
 * picker and waiting for its result. Users without pro get the pro hint dialog and the activity
 * closes. The chosen image URI is written into a new note in the target folder, or into an
 * existing note when the reassign extra is present, then handed to ImageImportTask while the
 * loading view is shown. isPicking and targetFolder survive recreation so the share import or
 * picker launch happens only once.
 */
package de.lorleren.android.noteeverything;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import unnamed.NotesProviderContract;
import unnamed.ImageImportTask;

public class PickGalleryImage extends NEActivity {
	private static final int PICK_IMAGE = R.string.gallerynote;
	/**
	 * Set once a share is handled or the picker is launched; restored from saved state so a
	 * recreated activity does not repeat either step.
	 */
	public boolean isPicking = false;
	/**
	 * Folder for newly inserted notes: taken from the default preferences for shares, from the
	 * launching intent otherwise.
	 */
	public String targetFolder;
	public View loadingView;
	
	/** Called when the activity is first created. */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Check license
		if(licenseChecker.isPro()==false)
		{
			ProHintDialog.showProHintDialog(this);
			finish();
			return;
		}
		
		setContentView(R.layout.activity_loading);
		loadingView = findViewById(R.id.loadingLayout);
		final Button bAsEmbed = (Button) findViewById(R.id.bAsEmbed);
		final Button bAsLink = (Button) findViewById(R.id.bAsLink);

		// Stays hidden until saveImageToNote begins the import.
		loadingView.setVisibility(View.INVISIBLE);
	
		if (savedInstanceState != null) {
			isPicking = savedInstanceState.getBoolean("is_picking", false);
			targetFolder = savedInstanceState.getString("target_folder");
		}
		
		final Intent intent = getIntent();
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			// isPicking is true after recreation, so the shared image is only imported once.
			if (isPicking) {
				return;
			}
			isPicking = true;
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			targetFolder = prefs.getString("folder", "\u25ba");

			final Bundle extras = intent.getExtras();
			// Only image MIME types with a non-null stream extra are imported; any other share
			// leaves the activity open with nothing started.
			if ((extras!=null)&&(intent.getType().startsWith("image/"))) {
				if (extras.containsKey(Intent.EXTRA_STREAM)) {
					final Uri uri = (Uri)extras.getParcelable(Intent.EXTRA_STREAM);
					if (uri != null) {
						saveImageToNote(uri);
					}
				}
			}		
		} else {
			// Skipped after recreation so a second picker is not launched while the first result
			// is still pending.
			if (!isPicking) {
				isPicking = true;
				targetFolder = getFolderName(intent);
				// Check if there is even an image picker at all
				final Intent in = new Intent();
				in.setAction(Intent.ACTION_PICK);
				in.addCategory(Intent.CATEGORY_DEFAULT);
				in.setType("image/*");
				try {
					// Throws when no app handles ACTION_PICK for images; the catch turns that into
					// a toast and closes the activity.
					startActivityForResult(in, PICK_IMAGE);
				} catch (Exception e) {
					Toast.makeText(this, "No valid image picker found", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or failed pick closes the activity; an OK result with any other request code
		// is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
	        case PICK_IMAGE:
	            if (data != null) {
	            	Uri imageUri = data.getData();
	            	if (imageUri != null) {
	            		saveImageToNote(imageUri);
	            	}
	            }
	            break;
	        }
		} else { 
			finish();
		}
	}
	

	
	public final void saveImageToNote(final Uri imageUri) {
		loadingView.setVisibility(View.VISIBLE);
		
		final Intent pepsi = getIntent();
		final Uri currentNoteUri = (Uri)pepsi.getParcelableExtra("note_uri_to_reassign");

		// Get target URI - new or existing note?
		ContentValues values = new ContentValues();
		Uri noteUri = null;
		// With the reassign extra, only the type and data URI of the existing note change and its
		// folder is kept; otherwise a new note is inserted into targetFolder.
		if (currentNoteUri != null) {
			// change content of existing note
			noteUri = currentNoteUri;
			values.put("type", 6);
			values.put("data_uri", imageUri.toString());
			getContentResolver().update(noteUri, values, null, null);
		} else {
			values.put("type", 6);
			values.put("folder", targetFolder);
			values.put("data_uri", imageUri.toString());
			noteUri = getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
		}

		// Send the target uri to the worker AsyncTask for this activity
		new ImageImportTask(this, noteUri, imageUri, values, currentNoteUri).execute((Void)null);
	}
 
	@Override
	public final Dialog onCreateDialog(int id) {
		switch (id) {
		case 53255:
			final ProgressDialog pg = new ProgressDialog(this);
			pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pg.setMessage(getText(R.string.working));
			pg.setIndeterminate(true);
			return pg;
			
		default:
			return super.onCreateDialog(id);
		}
	}	
	
	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		// Custom
		outState.putBoolean("is_picking", isPicking);
		outState.putString("target_folder", targetFolder);
		// Base
		super.onSaveInstanceState(outState);
	}
}
