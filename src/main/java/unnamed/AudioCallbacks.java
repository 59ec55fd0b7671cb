package unnamed;

/** The recorder as VUMeter is handed it (an AudioRecorderPlayer). */
public interface AudioCallbacks {
}
