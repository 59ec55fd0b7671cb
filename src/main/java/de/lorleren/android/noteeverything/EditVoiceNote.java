/*
 * Shows a stored voice note's recording with play, pause and stop controls, a seek bar and a
 * timer, while title and body editing comes from EditTextNote. onCursorLoaded hands the note's
 * data_uri to the AudioRecorderPlayer. The player reports back through onStateChanged and onError,
 * and onStateChanged re-runs updateUi, which sets the buttons for the player's state and then
 * calls updateTimerView. In state 2, updateTimerView reposts itself through mHandler every second,
 * so the timer and seek bar follow the player. The record button does not record here; it finishes
 * this activity and opens RecordVoiceNote on the same note URI.
 */
package de.lorleren.android.noteeverything;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.lorleren.android.noteeverything.provider.NoteEverythingProvider;
import de.lorleren.android.noteeverything.view.EdgeToEdgeHelper;

import unnamed.AudioRecorderListener;
import unnamed.AudioRecorderPlayer;

/**
 * Voice note editor. It plays back the note's recording through AudioRecorderPlayer and mirrors its
 * state in the buttons, timer and seek bar. New recordings are made in RecordVoiceNote.
 */
public class EditVoiceNote extends EditTextNote implements AudioRecorderListener, View.OnClickListener {
    public static final String INSTANT_START_RECORD = "instant_start_record";
    
    static final String STATE_FILE_NAME = "soundrecorder.state";
    static final String RECORDER_STATE_KEY = "recorder_state";
    
    static final String MAX_FILE_SIZE_KEY = "max_file_size";
    
    String mErrorUiMessage = null;
    AudioRecorderPlayer mRecorder;
    RemainingTimeCalculator mRemainingTimeCalculator;
    
    SeekBar mStateProgressBar;
    TextView mTimerView;
    
    ImageButton mRecordButton;
    ImageButton mPlayButton;
    ImageButton mStopButton;
    
    String mTimerFormat;
    
    /**
     * Time of the last seek accepted from the seek bar, in elapsedRealtime milliseconds. It is
     * reset to 0 when a touch drag starts, so the first move of a drag always seeks.
     */
    private long mLastSeekEventTime;
    /**
     * True while the user drags the seek bar by touch. During a drag updateUi is skipped after
     * each seek, and only the timer and seek bar are refreshed.
     */
    private boolean mFromTouch = false;
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Edge-to-edge inset handling is set up only when the running class is exactly
		// EditVoiceNote, not for subclasses that reuse this onCreate.
		if(this.getClass() == EditVoiceNote.class) {
			EdgeToEdgeHelper.Companion.applyEdgeToEdge(this, R.id.edgeInsets, (view, insets) -> {
				if (!EdgeToEdgeHelper.Companion.usesTopToolbar(this)) {
					// Only margin top because we dont know how much space is used for the keyboard
					EdgeToEdgeHelper.Companion.applyMargins(view, null, insets.top, null, null);
				}
			});
			EdgeToEdgeHelper.Companion.applyEdgeToEdge(this, R.id.textScrollView, (view, insets) -> {
				if (EdgeToEdgeHelper.Companion.usesTopToolbar(this)) {
					if (findReplacePanel != null && findReplacePanel.isVisible()) {
						// We do have TopToolbar and we have a search bar. The search bar overlays, non content
						EdgeToEdgeHelper.Companion.applyMargins(view, null, null, null, 0);
					} else {
						// We do have TopToolbar and no search bar
						EdgeToEdgeHelper.Companion.applyMargins(view, null, null, null , insets.bottom);
					}
				}
			});
		}
		
	    mRecordButton = findViewById(R.id.recordButton);
        mPlayButton = (ImageButton) findViewById(R.id.playButton);
        mStopButton = (ImageButton) findViewById(R.id.stopButton);
        
        mStateProgressBar = (SeekBar) findViewById(R.id.stateProgressBar);
        mTimerView = (TextView) findViewById(R.id.timerView);

        // Each key press moves the seek bar by 5 progress units, which seekToPercent treats as
        // percent of the recording.
        mStateProgressBar.setKeyProgressIncrement(5);
        mStateProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                mFromTouch = false;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                mLastSeekEventTime = 0;
                mFromTouch = true;
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }

                long now = SystemClock.elapsedRealtime();
                // Seeks are throttled: a change is applied only if more than 250 ms have passed
                // since the last accepted one. For example, moves at 100 ms and 200 ms after a
                // seek are dropped, and one at 300 ms seeks.
                if ((now - mLastSeekEventTime) > 250) {
                    mLastSeekEventTime = now;
                    seekToPercent(progress);

                    // Changes that do not come from a touch drag, such as key presses, also
                    // refresh the buttons through updateUi. seekToPercent has already updated the
                    // timer in both cases.
                    if (!mFromTouch) {
                        updateUi();
                    }
                }
            }
        });
        
        mRecordButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);

        mTimerFormat = getResources().getString(R.string.timer_format);

        // Registering this activity as listener routes the player's state changes and errors into
        // onStateChanged and onError.
        mRecorder = new AudioRecorderPlayer(this);
        mRecorder.listener = this;
        mRemainingTimeCalculator = new RemainingTimeCalculator();
        
        // After recreation the player's saved sample is restored. onSaveInstanceState writes this
        // bundle only when the recording has a non-zero duration.
        if (savedInstanceState != null) {
            Bundle recorderState = savedInstanceState.getBundle(RECORDER_STATE_KEY);
            if (recorderState != null) {
                mRecorder.restoreSample(recorderState);
            }
        }
        
        // Brings the buttons, timer and seek bar in line with the player's state before any note
        // is loaded.
        updateUi();
	}

	@Override
	public boolean processIntent(Intent intent, String action) {
		// Only edit and view intents are accepted; any other action closes the activity and
		// reports false.
		if(!Intent.ACTION_EDIT.equals(action) && !Intent.ACTION_VIEW.equals(action)) {
			finish();
			return false;
		}
		noteUri = intent.getData();
		return true;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.edit_voice;
	}
	
	@Override
	public void onCursorLoaded(Cursor cursor) {
		// The note's data_uri column holds the recording's location, which is parsed and handed to
		// the player as its source.
		Uri uri = Uri.parse(cursor.getString(noteCursor.getColumnIndex("data_uri")));
        mRecorder.loadSource(uri);
	}
	
	@Override
	public void enableReadOnly() {
		super.enableReadOnly();
		// Recording stays disabled in read-only mode. setRecordButtonEnabled also keeps it off
		// whenever external storage is not mounted.
		setRecordButtonEnabled(false);
	}
	
	@Override
	public void enableEditing() {
		super.enableEditing();
		setRecordButtonEnabled(true);
	}
	
	/**
	 * Saves the text first and deletes the attached recording file if the player has a source. It
	 * then rewrites the row as type 0 with a null data_uri, reopens the note through openAndClose
	 * and finishes.
	 */
	protected void doConvertToTextNote() {		
		saveNote();
		if(mRecorder.source != null) {
			NoteEverythingProvider.deleteAttachedFile(this, mRecorder.source.getUri());
		}
		
		// Turn the database entry into a text note without attachment
		ContentValues values = new ContentValues();
		values.put("type", 0);
		values.putNull("data_uri");
		getContentResolver().update(noteUri, values, null, null);
		
		openAndClose();
		finish();
	}
	
	@Override
	public void convertChecklistToText() {
		// Asks for confirmation before converting, because doConvertToTextNote deletes the
		// recording file.
		new MaterialAlertDialogBuilder(this)
		.setMessage(R.string.really_convert_to_textnote)
		.setPositiveButton(R.string.convert_to_textnote, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doConvertToTextNote();
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}
	
	@Override
	public void onPause() {
		// Stops the player before the activity leaves the foreground; onStop stops it again.
		mRecorder.stopAll();
		super.onPause();
	}
	
	@Override
	public boolean isEmptyNote(String title, String bodyText) {
		// If the title or body has content, the note is never empty, whatever the recording holds.
		if (!super.isEmptyNote(title, bodyText)) {
			return false;
		}
		// An empty title and body count as empty only when external storage is mounted and the
		// recording has zero length.
		String state = android.os.Environment.getExternalStorageState();
		if (!android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			return false;
		}
		
		if(mRecorder.durationSeconds == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Moves the player to the given percent and refreshes the timer text and seek bar right away.
	 */
	private void seekToPercent(int value) {
		mRecorder.seekToPercent(value);
		updateTimerView();
	}

	@Override
	public void onClick(View button) {
		// Ignores clicks from buttons that updateUi or setRecordButtonEnabled have disabled.
		if(!button.isEnabled()) {
			return;
		}
		int buttonId = button.getId();
		
		if(buttonId == R.id.recordButton) {
			Intent intent = new Intent();
			intent.setClass(this, RecordVoiceNote.class);
			intent.setAction(Intent.ACTION_EDIT);
			intent.setData(noteUri);
			// This activity finishes before RecordVoiceNote starts. The recorder then edits the
			// same note URI, and this screen does not stay on the back stack.
			finish();
			startActivity(intent);
		} else if(buttonId == R.id.playButton) {
			int state = mRecorder.state;
			// In state 0 the play button starts playback, and in states 2 and 3 it toggles pause.
			// Any other state ignores the press.
			if(state == 0) {
				mRecorder.startPlayback();
			} else if (state == 2 || state == 3){
				mRecorder.togglePausePlayback();
			}
		} else if (buttonId == R.id.stopButton) {
			mRecorder.stopAll();
		}		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved when the recording has zero length, so onCreate finds no recorder
		// bundle and leaves the player unrestored.
		if(mRecorder.durationSeconds == 0) {
			return;
		}
		Bundle recorderState = new Bundle();
		mRecorder.saveState(recorderState);
		outState.putBundle(RECORDER_STATE_KEY, recorderState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mRecorder.stopAll();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in state 2 stops the player and consumes the key instead of leaving. In any other
		// state the key gets the normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mRecorder.state == 2) {
			mRecorder.stopAll();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void updateTimerView() {
		int state = mRecorder.state;

		// States 2 and 3 count as ongoing: the timer shows the elapsed position and the seek bar
		// is enabled. Otherwise the timer shows the total duration and the bar sits at 0.
		boolean ongoing = state == 3 || state == 2;

		long time = ongoing ? mRecorder.getElapsedSeconds() : mRecorder.durationSeconds;
		// mTimerFormat takes minutes then seconds; for example, 125 seconds is passed as 2 and 5.
		String timeStr = String.format(mTimerFormat, time / 60, time % 60);
		mTimerView.setText(timeStr);

		if (ongoing) {
			// Position as a percentage of the duration; for example, 30 of 120 seconds gives 25.
			mStateProgressBar.setProgress((int) (100 * time / mRecorder.durationSeconds));
		} else {
			mStateProgressBar.setProgress(0);
		}
		
		mStateProgressBar.setEnabled(ongoing);

		// Keep the timer ticking while in state 2
		if (state == 2) {
			// Each call in state 2 schedules one more call a second later, so the repeating loop
			// ends once a call finds a state other than 2.
			mHandler.postDelayed(mUpdateTimer, 1000);
		}
	}
	
	/**
	 * Created on the activity's main thread, so mUpdateTimer runs there and may touch the views.
	 */
	final Handler mHandler = new Handler();
	Runnable mUpdateTimer = new Runnable() {
		public void run() {
			updateTimerView();
		}
	};
	
	private void updateUi() {
		// States other than 0, 2 and 3 leave the buttons unchanged, but the timer is still
		// refreshed afterwards.
		switch(mRecorder.state) {
		case 0:
			// With a zero-length recording only recording is offered, and focus moves to the
			// record button. With a recording, play is enabled as well.
			if(mRecorder.durationSeconds == 0) {
				setRecordButtonEnabled(!readOnly);
				mRecordButton.setFocusable(true);
				mPlayButton.setEnabled(false);
				mPlayButton.setFocusable(false);
				mPlayButton.setImageResource(R.drawable.ic_26_btn_play);
				mStopButton.setEnabled(false);
				mStopButton.setFocusable(false);
				mRecordButton.requestFocus();
			} else {
				setRecordButtonEnabled(!readOnly);
				mRecordButton.setFocusable(true);
				mPlayButton.setEnabled(true);
				mPlayButton.setFocusable(true);
				mPlayButton.setImageResource(R.drawable.ic_26_btn_play);
				mStopButton.setEnabled(false);
				mStopButton.setFocusable(false);
			}
			break;
		// State 3 shows the play icon with play and stop enabled and recording off.
		case 3:
			setRecordButtonEnabled(false);
			mRecordButton.setFocusable(false);
			mPlayButton.setEnabled(true);
			mPlayButton.setFocusable(true);
			mPlayButton.setImageResource(R.drawable.ic_26_btn_play);
			mStopButton.setEnabled(true);
			mStopButton.setFocusable(true);
			break;
		// State 2 differs from state 3 only in the pause icon on the play button.
		case 2:
			setRecordButtonEnabled(false);
			mRecordButton.setFocusable(false);
			mPlayButton.setEnabled(true);
			mPlayButton.setFocusable(true);
			mPlayButton.setImageResource(R.drawable.ic_26_btn_pause);
			mStopButton.setEnabled(true);
			mStopButton.setFocusable(true);
			break;
		default:
			break;
		}
		
		updateTimerView();
	}
	
	private void setRecordButtonEnabled(boolean enabled) {
		// External storage must be mounted for recording. Otherwise the button stays disabled,
		// whatever the caller asks.
		String state = android.os.Environment.getExternalStorageState();
		boolean ext_available = android.os.Environment.MEDIA_MOUNTED.equals(state);
		
		if(!ext_available) {
			mRecordButton.setEnabled(false);
		} else {
			mRecordButton.setEnabled(enabled);
		}
	}
	

	@Override
	public void onStateChanged(int state) {
		// The screen is kept on only while the player is in state 2, and the flag is cleared on
		// any other state.
		if (state == 2) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		updateUi();
	}

	@Override
	public void onError(int error) {
		Resources res = getResources();

		String message = null;
		// Error 1 maps to the SD card access message and error 2 to the internal error message;
		// other codes show no dialog.
		switch (error) {
		case 1:
			message = res.getString(R.string.error_sdcard_access);
			break;
		case 2:
			message = res.getString(R.string.error_app_internal);
			break;
		}
		if (message != null) {
			// The dialog is not cancelable, so back or an outside touch does not close it; only OK
			// does.
			new MaterialAlertDialogBuilder(this)
			        .setTitle(R.string.app_name)
			        .setMessage(message)
			        .setPositiveButton(R.string.ok, null)
			        .setCancelable(false)
			        .show();
		}
	}

}
