/*
 * Starts a free-form speech recognizer and handles its two-step result. The recognizer's output is
 * passed on to RecognitionSelection, and the text chosen there is returned to the caller. Callers
 * must route each onActivityResult through parseActivityResult.
 */
package de.lorleren.android.noteeverything.speech;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

public class VoiceRecognition {
	/**
	 * These two codes tell the recognizer's result apart from the selection screen's result.
	 */
	public static final int REQUEST_CODE = 79156446;
	public static final int REQUEST_CODE_SELECTION = 4387437;
	
	public static final String EXTRA_RESULT = "voicerecognition.result";
	private static final boolean DEBUG = false;
	public static final int MILLISECONDS_TO_AUTO_ACCEPT = 2000;

	public static void startVoiceRecognition(Activity activity) {
		Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); 
		activity.startActivityForResult(i, REQUEST_CODE);
	}
	
	public static String parseActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// recognizer result is forwarded to the selection screen
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The recognizer's own result intent is reused, so its extras go to the selection
			// screen unchanged.
			data.setClass(activity, RecognitionSelection.class);
			activity.startActivityForResult(data, REQUEST_CODE_SELECTION);
		}
		
		if (requestCode == REQUEST_CODE_SELECTION && resultCode == Activity.RESULT_OK) {
			return data.getStringExtra(EXTRA_RESULT);
		}
		
		// Null is returned after the recognizer step, on cancellation, or for unrelated request
		// codes.
		return null;
	}	
}
