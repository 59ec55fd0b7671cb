/*
 * Records audio into a document URI and plays it back, tracking a byte state (0 idle, 1 recording,
 * 2 playing, 3 paused) and reporting state changes and error codes 1 or 2 to an optional listener.
 * A source document must be set through loadSource or restoreSample before startRecording or
 * startPlayback can work, and saveState needs one too. Each start first calls stopAll, so at most
 * one of recorder and player is live at a time. stopAll, reset and the MediaPlayer callbacks all
 * return the object to state 0, and durationSeconds holds the length of the current sample.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import de.lorleren.android.noteeverything.NEActivity;

import java.io.IOException;

public final class AudioRecorderPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioCallbacks {
    public final NEActivity activity;
    public int durationSeconds;
    public AudioRecorderListener listener;
    public MediaPlayer player;
    public MediaRecorder recorder;
    public DocumentFile source;
    /**
     * Only changed through setState, which skips duplicate values so the listener hears each
     * transition once.
     */
    public byte state;
    public long startTimeMillis;

    public AudioRecorderPlayer(NEActivity nEActivity) {
        this.activity = nEActivity;
        this.recorder = null;
        this.player = null;
        this.startTimeMillis = 0L;
        this.durationSeconds = 0;
        this.state = (byte) 0;
        this.listener = null;
        this.source = null;
    }

    /**
     * Unlike setState, this reports even when the state is unchanged, which lets loadSource, reset
     * and restoreSample announce a new sample while staying in state 0.
     */
    public final void notifyListener(int i) {
        AudioRecorderListener audioRecorderListener = this.listener;
        if (audioRecorderListener != null) {
            audioRecorderListener.onStateChanged(i);
        }
    }

    public final void setState(int i) {
        if (i == this.state) {
            return;
        }
        this.state = (byte) i;
        notifyListener(i);
    }

    public final void stopAll() {
        MediaRecorder mediaRecorder = this.recorder;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                AppLogger.instance.error(e);
            }
            try {
                this.recorder.release();
            } catch (Exception e2) {
                AppLogger.instance.error(e2);
            }
            this.recorder = null;
            // Integer division truncates: a recording started at 10,000 ms and stopped at 73,500
            // ms stores 63 seconds.
            this.durationSeconds = (int) ((System.currentTimeMillis() - this.startTimeMillis) / 1000);
            setState(0);
        }
        MediaPlayer mediaPlayer2 = this.player;
        if (mediaPlayer2 != null) {
            mediaPlayer2.stop();
            this.player.release();
            this.player = null;
            setState(0);
        }
    }

    public final int getElapsedSeconds() {
        MediaPlayer mediaPlayer = this.player;
        byte b = this.state;
        // While playing or paused, the player's position is used; while recording, wall-clock time
        // since start is used; otherwise 0, so after stopAll this always reads 0.
        return mediaPlayer != null ? this.player.getCurrentPosition() / 1000 : (b == 1 || b == 2) ? (int) ((System.currentTimeMillis() - this.startTimeMillis) / 1000) : 0;
    }

    public final void loadSource(Uri uri) {
        NEActivity activity = this.activity;
        this.source = DocumentFile.fromSingleUri(activity, uri);
        boolean exists = this.source.exists();
        // A missing or empty document is kept as the source without probing, so recording can
        // later fill it.
        if (exists && this.source.length() > 0L) {
            // A throwaway player is prepared only to read the duration in milliseconds, then
            // released.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(activity, uri);
                mediaPlayer.prepare();
                this.durationSeconds = mediaPlayer.getDuration() / 1000;
                mediaPlayer.release();
            } catch (Exception e) {
                // reset also deletes the source document, so a file that cannot be read as audio
                // is removed.
                reset();
            }
            notifyListener(0);
        }
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        stopAll();
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        stopAll();
        AudioRecorderListener audioRecorderListener = this.listener;
        if (audioRecorderListener != null) {
            audioRecorderListener.onError(1);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public final void reset() {
        stopAll();
        DocumentFile voiceNoteState = this.source;
        if (voiceNoteState != null) {
            // The document itself is deleted, not just forgotten.
            voiceNoteState.delete();
        }
        this.source = null;
        this.durationSeconds = 0;
        notifyListener(0);
    }

    public final void restoreSample(Bundle bundle) {
        String string = bundle.getString("sample_path");
        if (string != null) {
            int i = bundle.getInt("sample_length", -1);
            // Both keys must be present; a missing length yields -1 and nothing is restored.
            if (i != -1) {
                DocumentFile voiceNoteStateFromUri = DocumentFile.fromSingleUri(this.activity, Uri.parse(string));
                boolean exists = voiceNoteStateFromUri.exists();
                if (!exists) {
                    return;
                }
                DocumentFile voiceNoteState = this.source;
                // Restoring the same URI again leaves the current sample and duration untouched; a
                // different URI resets first, which deletes the old document.
                if (voiceNoteState == null || voiceNoteState.getUri().compareTo(voiceNoteStateFromUri.getUri()) != 0) {
                    reset();
                    this.source = voiceNoteStateFromUri;
                    this.durationSeconds = i;
                    notifyListener(0);
                }
            }
        }
    }

    /** Keeps the sample's place and length for restoreSample. */
    public final void saveState(Bundle bundle) {
        // Throws if no source is loaded, since source is read without a check.
        bundle.putString("sample_path", this.source.getUri().toString());
        bundle.putInt("sample_length", this.durationSeconds);
    }

    /** Pauses playing (state 3) or goes on from the pause (state 2). */
    public final void togglePausePlayback() {
        if (this.state == 2) {
            this.player.pause();
            setState(3);
        } else if (this.state == 3) {
            this.player.start();
            setState(2);
        }
    }

    /** Moves playback to that percentage of the sample. */
    public final void seekToPercent(int percent) {
        if (this.player != null) {
            // The long cast keeps duration times percent from overflowing int; a 200,000 ms sample
            // at 25 percent seeks to 50,000 ms.
            this.player.seekTo((int) ((long) this.player.getDuration() * percent / 100));
        }
    }

    public final void startPlayback() {
        stopAll();
        MediaPlayer mediaPlayer = new MediaPlayer();
        this.player = mediaPlayer;
        try {
            mediaPlayer.setDataSource(this.activity, this.source.getUri());
            this.player.setOnCompletionListener(this);
            this.player.setOnErrorListener(this);
            this.player.prepare();
            this.player.start();
        } catch (IllegalArgumentException e) {
            AudioRecorderListener audioRecorderListener = this.listener;
            if (audioRecorderListener != null) {
                audioRecorderListener.onError(2);
            }
            this.player = null;
            return;
        } catch (IOException e2) {
            AudioRecorderListener audioRecorderListener2 = this.listener;
            if (audioRecorderListener2 != null) {
                audioRecorderListener2.onError(1);
            }
            this.player = null;
            return;
        }
        // Set only after a successful start, so getElapsedSeconds never measures from a failed
        // attempt.
        this.startTimeMillis = System.currentTimeMillis();
        setState(2);
    }

    public final void startRecording() {
        stopAll();
        // Without a target document there is nowhere to write, so this reports code 1 and leaves
        // the state at 0.
        if (this.source == null) {
            AudioRecorderListener audioRecorderListener = this.listener;
            if (audioRecorderListener != null) {
                audioRecorderListener.onError(1);
                return;
            }
            return;
        }
        try {
            NEActivity nEActivity = this.activity;
            MediaRecorder mediaRecorder = new MediaRecorder();
            this.recorder = mediaRecorder;
            // Source 0 is AudioSource.DEFAULT, and the next two calls pick OutputFormat.THREE_GPP
            // and AudioEncoder.AMR_NB; MediaRecorder requires this order, with the output file set
            // before prepare.
            mediaRecorder.setAudioSource(0);
            this.recorder.setOutputFormat(1);
            this.recorder.setAudioEncoder(1);
            // The recorder takes its own copy of the descriptor in prepare, so this one is closed.
            try (ParcelFileDescriptor parcelFileDescriptorOpenFileDescriptor = nEActivity.getContentResolver().openFileDescriptor(this.source.getUri(), "w")) {
                this.recorder.setOutputFile(parcelFileDescriptorOpenFileDescriptor.getFileDescriptor());
                this.recorder.prepare();
            }
            this.recorder.start();
            this.startTimeMillis = System.currentTimeMillis();
            setState(1);
        } catch (Exception e) {
            AppLogger.instance.error(e);
            AudioRecorderListener audioRecorderListener2 = this.listener;
            if (audioRecorderListener2 != null) {
                audioRecorderListener2.onError(2);
            }
            this.recorder.reset();
            this.recorder.release();
            this.recorder = null;
        }
    }
}
