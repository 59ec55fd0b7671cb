package unnamed;

import android.net.Uri;

/** A file another app hands over to be kept as a note: where it is, its name and its type. */
public final class VoiceNoteState {
    public final Uri uri;
    public final String name;
    public final String mimeType;

    public VoiceNoteState(Uri uri, String name, String mimeType) {
        this.uri = uri;
        this.name = name;
        this.mimeType = mimeType;
    }

    public String getDisplayName() {
        return name;
    }
}
