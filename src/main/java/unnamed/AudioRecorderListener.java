package unnamed;

/**
 * Told when AudioRecorderPlayer changes state (0 idle, 1 recording, 2 playing, 3 paused) and of
 * its errors (1 the file can't be reached, 2 the recorder or player failed).
 */
public interface AudioRecorderListener {
    void onStateChanged(int state);

    void onError(int error);
}
