/*
 * Drives an AudioRecorderPlayer over the audio file of one note. onCreate finds or makes the note,
 * reads its data_uri column and loads that URI as the recorder's source, and the buttons then call
 * into the recorder. The recorder reports back through onStateChanged and onError, and state
 * changes end in updateUi, which reposts itself every second on the main-thread handler while the
 * state is 1. noteUri and launchMode are shared by the click handlers and the saved state, and
 * discard reads launchMode to decide whether the note is deleted.
 */
package de.lorleren.android.noteeverything;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import de.lorleren.android.noteeverything.provider.NoteEverythingAuthorities;
import de.lorleren.android.noteeverything.provider.ProviderHelper;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.util.FileUtil;

import unnamed.AudioRecorderListener;
import unnamed.AudioRecorderPlayer;
import unnamed.NotesProviderContract;

/**
 * Records a voice note. ACTION_INSERT makes a new voice note (type 1) in the intent's folder with
 * its audio in the app's voices folder; ACTION_EDIT records the note's file again. With
 * instant_start_record the recording starts at once. Accept opens the note in EditVoiceNote;
 * discard deletes a note this launch made.
 */
public class RecordVoiceNote extends NEActivity implements AudioRecorderListener, View.OnClickListener {
    public Uri noteUri;
    /** 1 for a note made by this launch, 0 for a note recorded again. */
    public int launchMode;
    public AudioRecorderPlayer recorder;
    public TextView timerView;
    public ImageButton recordButton;
    public ImageButton stopButton;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one Runnable object so that removeCallbacks finds the tick that was posted.
     */
    public final Runnable updateTimer = this::updateUi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_voice_record);
        recorder = new AudioRecorderPlayer(this);
        // Set before any recording starts, so every state change reaches updateUi.
        recorder.listener = this;
        ((VUMeter) findViewById(R.id.uvMeter)).setRecorder(recorder);
        timerView = findViewById(R.id.timerView);
        recordButton = findViewById(R.id.recordButton);
        stopButton = findViewById(R.id.stopButton);
        recordButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        findViewById(R.id.acceptButton).setOnClickListener(this);
        findViewById(R.id.discardButton).setOnClickListener(this);

        Intent intent = getIntent();
        // A restored instance goes on with its note instead of making another.
        if (savedInstanceState != null) {
            noteUri = savedInstanceState.getParcelable("note_uri");
            // launchMode is restored with the URI, so a discard after a rotation still deletes the
            // note that this launch made.
            launchMode = savedInstanceState.getInt("launch_mode");
        } else if (Intent.ACTION_INSERT.equals(intent.getAction())) {
            launchMode = 1;
            ContentValues values = new ContentValues();
            values.put("type", 1);
            values.put("folder", getFolderName(intent));
            // The returned URI's second path segment is the note id, which names the audio file
            // below.
            noteUri = getContentResolver().insert(NotesProviderContract.NOTES_URI, values);
            File dir = FileUtil.getAppDataDir(this, 1, true);
            if (dir == null) {
                // With no voices folder, the new note is deleted at once rather than sent to the
                // trash, and error 1 shows the storage toast.
                getContentResolver().delete(ProviderHelper.addDirectDeleteParameter(noteUri), null, null);
                onError(1);
                finish();
                return;
            }
            // The note's id names the file: note 42 records into voice42.3gp.
            File file = new File(dir, "voice" + noteUri.getPathSegments().get(1) + ".3gp");
            values.clear();
            // The stored value is a FileProvider content URI for the file, not a path, and the
            // query below reads it back.
            values.put("data_uri", FileProvider.getUriForFile(this, NoteEverythingAuthorities.FILES_AUTHORITY, file).toString());
            getContentResolver().update(noteUri, values, null, null);
            AnalyticsHelper.getInstance().logNoteCreated(1);
        } else if (Intent.ACTION_EDIT.equals(intent.getAction())) {
            noteUri = intent.getData();
        } else {
            finish();
            return;
        }

        // All three paths meet here: a new, edited or restored note. A missing row or a null
        // data_uri closes the screen before anything is loaded.
        try (Cursor cursor = getContentResolver().query(noteUri, new String[]{"data_uri"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                finish();
                return;
            }
            recorder.loadSource(Uri.parse(cursor.getString(0)));
        }
        updateUi();
        // Only a first launch starts at once, so a recreated screen does not begin a new
        // recording.
        if (savedInstanceState == null && intent.getBooleanExtra("instant_start_record", false)) {
            startRecording();
        }
    }

    /** Records once the microphone may be used; otherwise asks for it first. */
    public final void startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1. The answer arrives in onRequestPermissionsResult, which does not
            // check the code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        recorder.startRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, because one permission was asked for. A denial leaves the
        // recorder idle with no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recorder.startRecording();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.recordButton) {
            startRecording();
        } else if (id == R.id.stopButton) {
            recorder.stopAll();
        } else if (id == R.id.acceptButton) {
            // Recording stops before the note is handed to EditVoiceNote and this screen closes.
            recorder.stopAll();
            Intent intent = new Intent(Intent.ACTION_EDIT, noteUri);
            intent.setClass(this, EditVoiceNote.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.discardButton) {
            recorder.stopAll();
            // Only a note made by this launch is deleted. A note opened with ACTION_EDIT is kept.
            if (launchMode == 1) {
                getContentResolver().delete(ProviderHelper.addDirectDeleteParameter(noteUri), null, null);
            }
            finish();
        }
    }

    /** Buttons follow the state; the timer shows the time recorded and ticks while recording. */
    public final void updateUi() {
        boolean recording = recorder.state == 1;
        recordButton.setEnabled(!recording);
        stopButton.setEnabled(recording);
        // While recording the clock counts up. Otherwise it shows the recorder's stored duration.
        long time = recording ? recorder.getElapsedSeconds() : recorder.durationSeconds;
        // Minutes and seconds: 125 seconds gives 2 and 5 for the timer_format string.
        timerView.setText(String.format(getString(R.string.timer_format), time / 60, time % 60));
        // Removing the tick before posting keeps at most one pending, so repeated state changes do
        // not stack timers.
        handler.removeCallbacks(updateTimer);
        if (recording) {
            handler.postDelayed(updateTimer, 1000);
        }
    }

    @Override
    public void onStateChanged(int state) {
        updateUi();
    }

    @Override
    public void onError(int error) {
        // Code 1 means storage access. Any other code shows the internal error.
        Toast.makeText(this, error == 1 ? R.string.error_sdcard_access : R.string.error_app_internal, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("note_uri", noteUri);
        outState.putInt("launch_mode", launchMode);
    }

    @Override
    public void onPause() {
        // Leaving the screen ends the recording; what was recorded stays.
        recorder.stopAll();
        // Drops the pending tick so that updateUi does not run while the screen is paused.
        handler.removeCallbacks(updateTimer);
        super.onPause();
    }
}
